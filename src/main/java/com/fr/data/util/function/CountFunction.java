/*
 * Counts calls to addData whatever the value, nulls included, so adding null and "x" gives 2; the
 * grouped path instead appends a Group holding the GroupList's counter.
 */
package com.fr.data.util.function;

import com.fr.data.impl.Group;
import com.fr.data.impl.GroupList;

public class CountFunction extends AbstractDataFunction {
  private int countResult;

  public CountFunction() {
    reset();
  }

  public void reset() {
    countResult = 0;
  }

  public void addData(Object newVale) {
    countResult++;
  }

  public Object getResult() {
    return new Integer(countResult);
  }

  //Engine
  public String getFormula() {
    return "count";
  }

  public void cal_after_traverse_result(GroupList g) {
    g.getG().add(new Group(new Integer(g.getCounter())));
  }
}
