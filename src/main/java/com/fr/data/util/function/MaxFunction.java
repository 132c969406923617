/*
 * Tracks the largest value seen, ordered by a pluggable FComparator that defaults to
 * DefaultComparator. Nulls are skipped, and the first non-null value becomes the starting maximum.
 * In grouped traversal it keeps a single Group at index 0 holding the running maximum.
 */
package com.fr.data.util.function;

import com.fr.base.FComparator;
import com.fr.data.impl.Group;
import com.fr.data.impl.GroupList;
import com.fr.data.util.DefaultComparator;

import java.util.ArrayList;

public class MaxFunction extends AbstractDataFunction {
  private FComparator comparator = null;

  private Object maxResult = new Double(Double.MIN_VALUE);

  public MaxFunction() {
    this(null);
  }

  public MaxFunction(FComparator fcomparator) {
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
    maxResult = null;
  }

  public void addData(Object newVale) {
    if (newVale == null) {
      return;
    }

    if (maxResult == null) {
      maxResult = newVale;
      return;
    }

    // Replaced only when strictly greater by the comparator, so among equal values the earliest is
    // kept.
    if (comparator.compare(maxResult, newVale) < 0) {
      maxResult = newVale;
    }
  }

  public Object getResult() {
    return maxResult;
  }

  //Engine
  public String getFormula() {
    return "max";
  }

  /**
   * The first value is stored unchanged; after that the values must be Numbers or the casts throw
   * ClassCastException. E.g. 3, 7, 5 leave the group at 3, then 7.0, then 7.0.
   */
  public void cal_when_traverse_result(GroupList g, Object v) {
    g.getV_list();
    ArrayList group = g.getG();
    if (group.size() > 0) {
      Group gp = (Group) group.get(0);
      double gp_v = ((Number) gp.getValue()).doubleValue();
      double v_v = ((Number) v).doubleValue();
      gp.setValue(new Double(Math.max(gp_v, v_v)));
    } else {
      group.add(new Group(v));
    }
  }
}
