/*
 * Finds the largest value of the summary column for a node. During the table scan the action keeps
 * a running maximum of the row values in the node's group index. When summarising from child
 * nodes, calculateNodes instead takes the largest of the children's stored values and returns null
 * when none has one.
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

public class MaxKey extends SumaryKey {
    private static final long serialVersionUID = -3869343666994303379L;

    public MaxKey(ColumnKey summaryKey, Map filterMap) {
        super(summaryKey, filterMap);
    }

    public int getSumaryType() {
        return 1;
    }

    public SumaryCalculator createSumaryCalculator(TableIndex cr, Node parent_node, CubeCollectionGetter index_getter) {
        return new SumaryCalculator(cr, this, parent_node);
    }

    /**
     * Tracks the largest row value in the node's index. Rows past the table's end and missing (NaN)
     * cells are ignored.
     */
    public CalculatorTraversalAction createCalculatorAction(final TableIndex cr) {
        return new CalculatorTraversalAction() {
            // Marks that no qualifying row has been seen yet, so the first such row replaces the
            // starting value instead of being compared with it; if no row qualifies,
            // getCalculatorValue returns the starting value.
            boolean first = true;

            public void actionPerformed(int i) {
                // The NaN test reads the raw cell from the column list, while the compared value
                // comes from getRowValue.
                if (i < cr.getRowCount() && !Double.isNaN(cr.getMapList(getSumaryIndex()).get(i))) {
                    double value = getRowValue(cr, i);
                    if (first) {
                        sum = value;
                        first = false;
                    } else {
                        sum = Math.max(sum, value);
                    }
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

    /**
     * Skips nodes without a value; child values 3, null and 8 give 8.0.
     */
    private Double calculateNodes(Object targetKey, Collection nodes) {
        boolean first = true;
        double result = 0;
        for (Node node : (Collection<Node>) nodes) {
            Number number = node.getSumaryValue(targetKey);
            if (number != null) {
                double value = number.doubleValue();
                if (!first) {
                    result = Math.max(result, value);
                } else {
                    result = value;
                    first = false;
                }
            }
        }
        // Null rather than 0 signals that no child had a value, so an empty or all-null collection
        // is not mistaken for a maximum of 0.
        if (first) return null;
        return new Double(result);
    }
}
