/*
 * Walks a filter condition tree and appends to result each Parameter used as the compared value of
 * a common or object condition. A list condition recurses into each of its joined conditions.
 * Other condition types, null conditions and null compares add nothing, and repeated parameters
 * are added again each time.
 */
package com.fr.report.core.element;

import com.fr.base.Parameter;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.Compare;
import com.fr.general.data.Condition;

import java.util.List;

public class ConditionParameterCollector {
  
  /**
   * 获取筛选条件中引用参数
   * @param condition 筛选条件
   * @param result 结果集合
   */
  public static void collectParameters(Condition condition, List result) {
    if (condition instanceof CommonCondition) {
      Compare compare = ((CommonCondition)condition).getCompare();
      Object value = compare == null ? null : compare.getValue();
      if (value instanceof Parameter) {
        result.add(value);
      }
    } else if (condition instanceof ObjectCondition) {
      Compare compare = ((ObjectCondition)condition).getCompare();
      Object value = compare == null ? null : compare.getValue();
      if (value instanceof Parameter) {
        result.add(value);
      }
    } else if (condition instanceof ListCondition) {
      ListCondition lc = (ListCondition)condition;
      for (int i = 0, count = lc.getJoinConditionCount(); i < count; i++) {
        // The recursion depth follows how deeply list conditions are nested.
        collectParameters(lc.getJoinCondition(i).getCondition(), result);
      }
    }
  }
  
}
