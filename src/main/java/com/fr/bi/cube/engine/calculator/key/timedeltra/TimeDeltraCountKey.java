/*
 * Counts the node's rows per value group, after the node's index is narrowed by the key's filter:
 * for each group from the getters it adds the rows the group shares with the node that lie inside
 * the table. doCalculator always stores a result on the node, using 0 when there is nothing to
 * count. Parent nodes get the plain sum of their children's counts.
 */
package com.fr.bi.cube.engine.calculator.key.timedeltra;

import com.fr.bi.cube.engine.calculator.CalculatorTraversalAction;
import com.fr.bi.cube.engine.calculator.SumaryCalculator;
import com.fr.bi.cube.engine.calculator.TimeDeltraSumaryCalculator;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITimeDeltraColumnKey;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class TimeDeltraCountKey extends TimeDeltraSumaryKey {

    private static final long serialVersionUID = 8063655244133841292L;

    public TimeDeltraCountKey(BITimeDeltraColumnKey col, Map fm, int td) {
        super(col, fm, td);
    }

    @Override
    public int getSumaryType() {
        // Type code compared by the base equals and mixed into its hashCode.
        return 4;
    }

    @Override
    public SumaryCalculator createSumaryCalculator(TableIndex ti, Node rootNode, CubeCollectionGetter getters) {
        return new TimeDeltraSumaryCalculator(ti, this, rootNode, getters);
    }

    @Override
    protected double doSumary(final TableIndex ti, CubeCollectionGetter getters, GroupValueIndex curIndex) {
        // The group key is ignored; only the size of each group's intersection with curIndex
        // counts. Example: groups with rows {0,2} and {5} and a table row count of 4 give 2 + 0 =
        // 2.
        long sum = 0;
        Set<Entry<Integer, GroupValueIndex>> all = getters.entrySet();
        Iterator<Entry<Integer, GroupValueIndex>> iter = all.iterator();
        while (iter.hasNext()) {
            Entry<Integer, GroupValueIndex> en = iter.next();
            GroupValueIndex index = curIndex.AND(en.getValue());
            if (index.isAllEmpty()) {
                continue;
            }
            // ti is final so this anonymous action can read the row count.
            CalculatorTraversalAction sta = new CalculatorTraversalAction() {
                int count = 0;

                public void actionPerformed(int row) {
                    // 只统计行号在表范围内的行
                    if (row < ti.getRowCount()) {
                        count++;
                    }
                }

                public double getCalculatorValue() {
                    return count;
                }
            };
            index.Traversal(sta);
            sum += sta.getCalculatorValue();

        }
        return sum;
    }

    @Override
    public void doCalculator(TableIndex ti, Node rootNode, CubeCollectionGetter getters) {
        GroupValueIndex curIndex = rootNode.getIndex();
        double value = 0;
        if (getters != null && curIndex != null) {
            if (useFilter) {
                if (filter != null) {
                    value = doSumary(ti, getters, curIndex.AND(filter));
                }

            } else {
                value = doSumary(ti, getters, curIndex);
            }
        }
        rootNode.setSumaryValue(this, new Double(value));
    }

    @Override
    public Double calculateChildNodes(TargetGettingKey key, Collection children) {
        return calculateNodes(key, children);
    }

    @Override
    public Double calculateChildNodes(Collection children) {
        return calculateNodes(this, children);
    }

    /**
     * Null child values are skipped, and with none present the result is 0.0 rather than null.
     */
    private Double calculateNodes(Object key, Collection nodes) {
        double sum = 0;
        Iterator<Node> iter = nodes.iterator();
        while (iter.hasNext()) {
            Node nd = iter.next();
            Number value = nd.getSumaryValue(key);
            if (value != null) {
                sum += value.doubleValue();
            }
        }
        return new Double(sum);
    }

}
