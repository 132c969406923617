/*
 * Counts rows for a node. The traversal action adds one for each row position in the node's group
 * index that lies inside the table. doCalculator stores that result on the node as a Double under
 * this key. Summaries built from child nodes add up the children's stored counts.
 */
package com.fr.bi.cube.engine.calculator.key.single;

import com.fr.bi.cube.engine.calculator.CalculatorTraversalAction;
import com.fr.bi.cube.engine.calculator.SumaryCalculator;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.ColumnKey;

import java.util.Collection;
import java.util.Map;

public class CountKey extends SumaryKey {
    private static final long serialVersionUID = 3447669947358786022L;

    public CountKey(ColumnKey summaryKey, Map filterMap) {
        super(summaryKey, filterMap);
    }

    public int getSumaryType() {
        return 4;
    }

    public SumaryCalculator createSumaryCalculator(TableIndex cr, Node parent_node, CubeCollectionGetter index_getter) {
        return new SumaryCalculator(cr, this, parent_node);
    }

    public CalculatorTraversalAction createCalculatorAction(final TableIndex cr) {
        return new CalculatorTraversalAction() {
            // Every in-range row counts, whatever its cell value; positions at or past the row
            // count are skipped.
            public void actionPerformed(int i) {
                if (i < cr.getRowCount()) {
                    sum++;
                }
            }

            public double getCalculatorValue() {
                return sum;
            }
        };
    }

    public void doCalculator(TableIndex cr, Node parent_node, Map lastChanageDimIndex) {
        CalculatorTraversalAction action = createCalculatorAction(cr);
        GroupValueIndex gvi = parent_node.getIndex();
        // With no index on the node the action never runs, and its starting value is what gets
        // stored.
        if (gvi != null) {
            // When filtering is on, only rows in both the node index and the filter are counted;
            // if filtering is on but no filter is set, nothing is traversed.
            if (useFilter) {
                if (filter != null) {
                    gvi.AND(filter).Traversal(action);
                }
            } else {
                gvi.Traversal(action);
            }
        }
        double value = action.getCalculatorValue();
        parent_node.setSumaryValue(this, new Double(value));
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
     * Nodes without a count add nothing, and an empty collection gives 0.0 rather than null;
     * counts 3, null and 5 give 8.0.
     */
    private Double calculateNodes(Object targetKey, Collection nodes) {
        double sum = 0;
        for (Node node : (Collection<Node>) nodes) {
            Number number = node.getSumaryValue(targetKey);
            if (number != null) {
                sum += number.doubleValue();
            }
        }
        return new Double(sum);
    }

}
