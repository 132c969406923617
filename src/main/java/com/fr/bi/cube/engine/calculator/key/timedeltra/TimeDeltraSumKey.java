/*
 * Computes a weighted total over the value groups from the getters. Each group key is multiplied
 * by the number of the node's filtered rows in that group that lie inside the table, and the
 * products are added. Parent nodes take the sum of their children's values, or get no value when
 * none of them has one.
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

public class TimeDeltraSumKey extends TimeDeltraSumaryKey {

    private static final long serialVersionUID = 1L;

    public TimeDeltraSumKey(BITimeDeltraColumnKey ck, Map fm, int td) {
        super(ck, fm, td);
    }

    @Override
    public int getSumaryType() {
        // Type code compared by the base equals and mixed into its hashCode.
        return 0;
    }

    @Override
    public SumaryCalculator createSumaryCalculator(TableIndex ti, Node rootNode, CubeCollectionGetter getters) {
        return new TimeDeltraSumaryCalculator(ti, this, rootNode, getters);
    }

    @Override
    protected double doSumary(final TableIndex ti, CubeCollectionGetter getters, GroupValueIndex curIndex) {
        long sum = 0;
        // filter在calculateFilterIndex时已经计算过
        Set<Entry<Integer, GroupValueIndex>> all = getters.entrySet();

        Iterator<Entry<Integer, GroupValueIndex>> iter = all.iterator();
        while (iter.hasNext()) {
            Entry<Integer, GroupValueIndex> en = iter.next();
            GroupValueIndex filterIndex = en.getValue();
            // Groups with a null index are skipped so AND is never called on null.
            if (filterIndex == null) {
                continue;
            }
            GroupValueIndex index = filterIndex.AND(curIndex);
            if (index.isAllEmpty()) {
                continue;
            }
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
            sum += en.getKey() * (int) (sta.getCalculatorValue());
        }
        return sum;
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
     * Unlike the count key, returns null when no child holds a value, so a parent whose children
     * are all empty stays empty.
     */
    private Double calculateNodes(Object key, Collection nodes) {
        double sum = 0;
        Iterator<Node> iter = nodes.iterator();
        boolean isAvailable = false;
        while (iter.hasNext()) {
            Node nd = iter.next();
            Number value = nd.getSumaryValue(key);
            if (value != null) {
                isAvailable = true;
                sum += value.doubleValue();
            }
        }
        return isAvailable ? new Double(sum) : null;
    }

}
