/*
 * Computes a running average: addData adds each value's numeric worth to a sum and bumps a count,
 * and getResult divides the two. Nulls and Primitive.NULL are skipped and true adds 1. False, and
 * text that does not parse as a double, add 0 but still count, so adding 4, "x" and true gives 5 /
 * 3.
 */
package com.fr.data.util.function;

import com.fr.data.impl.Group;
import com.fr.data.impl.GroupList;
import com.fr.general.script.FunctionHelper;
import com.fr.stable.Primitive;

public class AverageFunction extends AbstractDataFunction {
  private double sumResult;

  private double countResult;

  public AverageFunction() {
    reset();
  }

  public void reset() {
    sumResult = 0.0D;
    countResult = 0.0D;
  }

  public void addData(Object newVale) {
    if (newVale == null || newVale == Primitive.NULL) {
      return;
    }

    if (newVale instanceof Number) {
      Number num = (Number) newVale;
      sumResult += num.doubleValue();
    } else if (newVale instanceof Boolean) {
      Boolean b = (Boolean) newVale;
      if(b.booleanValue()) {
        sumResult += 1;
      } 
    } else {
      try {
        sumResult += Double.parseDouble(newVale.toString());
      } catch (NumberFormatException nfe) {        
      }
    }
    countResult++;
  }

  public Object getResult() {
    double ret;

    // With nothing counted the result is 0 instead of a division by zero.
    if (countResult == 0.0f) {
      ret = 0;
    } else {
      ret = sumResult / countResult;
    }

    return FunctionHelper.asNumber(ret);
  }

  //Engine
  public String getFormula() {
    return "average";
  }

  public void cal_after_traverse_result(GroupList g) {
    // In grouped traversal the average comes from the GroupList's own sum and counter and is
    // appended as a new Group.
    g.getG().add(new Group(new Double(g.getSum()/g.getCounter())));
  }
}
