/*
 * Tracks the smallest value seen, ordered by a pluggable FComparator that defaults to
 * DefaultComparator, and mirrors MaxFunction's grouped path with a single running-minimum Group.
 * Unlike MaxFunction, it skips values equal to Primitive.NULL as well as null.
 */
package com.fr.data.util.function;

import com.fr.base.FComparator;
import com.fr.data.impl.Group;
import com.fr.data.impl.GroupList;
import com.fr.data.util.DefaultComparator;
import com.fr.general.ComparatorUtils;
import com.fr.stable.Primitive;

import java.util.ArrayList;

public class MinFunction extends AbstractDataFunction {
  private FComparator comparator = null;

  private Object minResult = new Double(Double.MAX_VALUE);

  public MinFunction() {
    this(null);
  }

  public MinFunction(FComparator fcomparator) {
    if (fcomparator == null) {
      fcomparator = new DefaultComparator();
    }

    setComparator(fcomparator);
    reset();
  }

  public FComparator getComparator() {
    return comparator;
  }

  public void setComparator(FComparator fcomparator) {
    comparator = fcomparator;
  }

  public void reset() {
    minResult = null;
  }

  public void addData(Object newVale) {
    if (newVale == null || ComparatorUtils.equals(Primitive.NULL, newVale)) {
      return;
    }

    // The first accepted value becomes the starting minimum; later ones replace it only when
    // strictly smaller, so ties keep the earlier value.
    if (minResult == null) {
      minResult = newVale;
      return;
    }

    if (comparator.compare(minResult, newVale) > 0) {
      minResult = newVale;
    }
  }

  public Object getResult() {
    return minResult;
  }

  //Engine
  public String getFormula() {
    return "min";
  }

  /**
   * The first value is stored unchanged, and each later one is compared as a double, e.g. 5, 2, 8
   * leave 5, then 2.0, then 2.0. Non-Number values throw ClassCastException once the group exists.
   */
  public void cal_when_traverse_result(GroupList g, Object v) {
    g.getV_list();
    ArrayList group = g.getG();
    if (group.size() > 0) {
      Group gp = (Group) group.get(0);
      double gp_v = ((Number) gp.getValue()).doubleValue();
      double v_v = ((Number) v).doubleValue();
      gp.setValue(new Double(Math.min(gp_v, v_v)));
    } else {
      group.add(new Group(v));
    }
  }
}
