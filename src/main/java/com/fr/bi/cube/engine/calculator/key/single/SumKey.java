/*
 * Totals the summary column for a node. The traversal action adds getRowValue for each in-range
 * row of the node's group index. When summarising from child nodes, calculateNodes adds up the
 * children's stored sums instead.
 */
package com.fr.bi.cube.engine.calculator.key.single;

import com.fr.bi.cube.engine.calculator.CalculatorTraversalAction;
import com.fr.bi.cube.engine.calculator.SumaryCalculator;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.ColumnKey;

import java.util.Collection;
import java.util.Map;

public class SumKey extends SumaryKey {
    private static final long serialVersionUID = 3092151610397394316L;

    public SumKey(ColumnKey summaryKey, Map filterMap) {
        super(summaryKey, filterMap);
    }

    public int getSumaryType() {
        return 0;
    }

    public SumaryCalculator createSumaryCalculator(TableIndex cr, Node parent_node, CubeCollectionGetter index_getter) {
        return new SumaryCalculator(cr, this, parent_node);
    }

    public CalculatorTraversalAction createCalculatorAction(final TableIndex cr) {
        return new CalculatorTraversalAction() {
            public void actionPerformed(int i) {
                // Positions at or past the table's row count are skipped; this action has no NaN
                // test, unlike the max and min actions.
                if (i < cr.getRowCount()) {
                    sum += getRowValue(cr, i);
                }
            }

            public double getCalculatorValue() {
                return sum;
            }
        };
    }

    /**
     * 按照子节点进行计算.
     *
     * @param targetKey 目标指标
     * @param nodes     计算的节点
     * @return 计算结果
     */
    @Override
    public Double calculateChildNodes(TargetGettingKey targetKey, Collection nodes) {
        return calculateNodes(targetKey, nodes);
    }

    private Double calculateNodes(Object targetKey, Collection nodes) {
        // Records whether any child had a value, so empty or all-null input gives null instead of
        // 0.0, unlike CountKey; values 2, null and 5 give 7.0.
        boolean flag = false;
        double result = 0;
        for (Node node : (Collection<Node>) nodes) {
            Number number = node.getSumaryValue(targetKey);
            if (number != null) {
                flag = true;
                double value = number.doubleValue();
                result += value;
            }
        }
        if (flag) {
            return new Double(result);
        }
        return null;
    }

    /**
     * A汇总方法调用子节点汇总结果进行汇总.
     *
     * @param nodes 节点
     * @return 计算后的汇总结果
     */
    @Override
    public Double calculateChildNodes(Collection nodes) {
        return calculateNodes(this, nodes);
    }
}
