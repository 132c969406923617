/*
 * Finds the largest group key among the value groups that share at least one row with the node's
 * filtered index. Row counts and cell values play no part; only the Integer keys of the getters
 * are compared. Parent nodes take the maximum of their children's stored values.
 */
package com.fr.bi.cube.engine.calculator.key.timedeltra;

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

public class TimeDeltraMaxKey extends TimeDeltraSumaryKey {

    private static final long serialVersionUID = 6235001293092657845L;

    public TimeDeltraMaxKey(BITimeDeltraColumnKey col, Map fm, int td) {
        super(col, fm, td);
    }

    @Override
    public int getSumaryType() {
        // Type code compared by the base equals and mixed into its hashCode.
        return 1;
    }

    @Override
    public SumaryCalculator createSumaryCalculator(TableIndex ti, Node rootNode, CubeCollectionGetter getters) {
        return new TimeDeltraSumaryCalculator(ti, this, rootNode, getters);
    }

    @Override
    protected double doSumary(TableIndex ti, CubeCollectionGetter getters, GroupValueIndex curIndex) {
        boolean isFirst = true;
        int max = 0;
        Set<Entry<Integer, GroupValueIndex>> all = getters.entrySet();
        Iterator<Entry<Integer, GroupValueIndex>> iter = all.iterator();
        while (iter.hasNext()) {
            Entry<Integer, GroupValueIndex> en = iter.next();
            GroupValueIndex index = curIndex.AND(en.getValue());
            if (index.isAllEmpty()) {
                continue;
            }
            int value = en.getKey();
            if (isFirst) {
                isFirst = false;
                max = value;
            } else {
                max = Math.max(max, value);
            }
        }
        return max;
    }

    public Double calculateChildNodes(TargetGettingKey key, Collection children) {
        return calculateNodes(key, children);
    }

    public Double calculateChildNodes(Collection children) {
        return calculateNodes(this, children);
    }

    /**
     * Children with no value are ignored. If none has one the result is null; otherwise 3.0, null
     * and 8.0 give 8.0.
     */
    private Double calculateNodes(Object key, Collection nodes) {
        double max = 0;
        Iterator<Node> iter = nodes.iterator();
        boolean isFirst = true;
        while (iter.hasNext()) {
            Node nd = iter.next();
            Number value = nd.getSumaryValue(key);
            if (value != null) {
                double v = value.doubleValue();
                if (isFirst) {
                    max = v;
                    isFirst = false;
                } else {
                    max = Math.max(max, v);
                }
            }
        }
        return isFirst ? null : new Double(max);
    }

}
