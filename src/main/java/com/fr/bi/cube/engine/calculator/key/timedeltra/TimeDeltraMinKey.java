/*
 * Finds the smallest group key among the value groups that share at least one row with the node's
 * filtered index. Only the Integer keys of the getters are compared, not row counts or cell
 * values. Parent nodes take the minimum of their children's stored values.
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

public class TimeDeltraMinKey extends TimeDeltraSumaryKey {

    private static final long serialVersionUID = -2561249259061395558L;

    public TimeDeltraMinKey(BITimeDeltraColumnKey col, Map fm, int td) {
        super(col, fm, td);
    }

    @Override
    public int getSumaryType() {
        // Type code compared by the base equals and mixed into its hashCode.
        return 2;
    }

    @Override
    public SumaryCalculator createSumaryCalculator(TableIndex ti, Node rootNode, CubeCollectionGetter getters) {
        return new TimeDeltraSumaryCalculator(ti, this, rootNode, getters);
    }

    @Override
    protected double doSumary(TableIndex ti, CubeCollectionGetter getters, GroupValueIndex curIndex) {
        boolean isFirst = true;
        int min = 0;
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
                min = value;
            } else {
                min = Math.min(min, value);
            }
        }
        return min;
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
     * Children with no value are ignored. If none has one the result is null; otherwise 5.0, null
     * and 2.0 give 2.0.
     */
    private Double calculateNodes(Object key, Collection nodes) {
        double min = 0;
        Iterator<Node> iter = nodes.iterator();
        boolean isFirst = true;
        while (iter.hasNext()) {
            Node nd = iter.next();
            Number value = nd.getSumaryValue(key);
            if (value != null) {
                double v = value.doubleValue();
                if (isFirst) {
                    min = v;
                    isFirst = false;
                } else {
                    min = Math.min(min, v);
                }
            }
        }
        return isFirst ? null : new Double(min);
    }

}
