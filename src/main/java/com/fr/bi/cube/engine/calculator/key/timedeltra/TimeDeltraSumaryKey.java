/*
 * Abstract base for summaries over a time-difference column that work group by group instead of
 * row by row. calculateFilterIndex first intersects the indexes of the filter-map entries into
 * filter. createGroupValueMap builds the getters, a map from Integer group key to row index, from
 * the column. doCalculator then narrows the node's index by the filter and hands it with the
 * getters to the subclass's doSumary, storing the result on the node. Keys are equal only when
 * class, column, filter map, unit and summary type all match.
 */
package com.fr.bi.cube.engine.calculator.key.timedeltra;

import com.fr.bi.cube.engine.calculator.filter.TargetFilter;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.BITimeDeltraColumnKey;
import com.fr.bi.cube.engine.store.ColumnKey;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public abstract class TimeDeltraSumaryKey extends BITableKey implements BITargetKey {

    private static final long serialVersionUID = 7012284272605905003L;
    /**
     * Kept with its specific type so createGroupValueMap can call createValueMap on it.
     */
    private BITimeDeltraColumnKey ck;
    private Map filterMap;
    /**
     * Taken from td; in this class it is read only by equals and hashCode.
     */
    private int unit;
    /**
     * Transient, so after deserialization filter is null and useFilter is false until
     * calculateFilterIndex runs again.
     */
    protected transient GroupValueIndex filter = null;
    protected transient boolean useFilter = false;

    public TimeDeltraSumaryKey(BITimeDeltraColumnKey col, Map fm, int td) {
        super(col);
        this.ck = col;
        this.filterMap = fm;
        this.unit = td;
    }

    /**
     * Same rules as the plain summary key. useFilter becomes true only if the map has an entry, a
     * null index from any filter leaves filter null and stops, and an empty intersection stops
     * further ANDing.
     */
    public void calculateFilterIndex() {
        if (filterMap != null) {
            Iterator entries = filterMap.entrySet().iterator();
            while (entries.hasNext()) {
                useFilter = true;
                Entry entry = (Entry) entries.next();
                ColumnKey col = (ColumnKey) entry.getKey();
                GroupValueIndex index = ((TargetFilter) entry.getValue()).createIndex(col, this);
                if (index == null) {
                    filter = null;
                    return;
                } else {
                    if (filter == null) {
                        filter = index;
                    } else {
                        filter = filter.AND(index);
                    }
                    if (filter.isAllEmpty()) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Without getters nothing is written, so the result of createGroupValueMap must be passed in.
     * A null filter under useFilter also leaves the node empty.
     */
    public void doCalculator(TableIndex ti, Node rootNode, CubeCollectionGetter getters) {
        GroupValueIndex curIndex = rootNode.getIndex();
        if (getters != null && curIndex != null) {
            if (useFilter) {
                if (filter != null) {
                    runValue(ti, rootNode, getters, curIndex.AND(filter));
                }
            } else {
                runValue(ti, rootNode, getters, curIndex);
            }
        }
    }

    private void runValue(TableIndex ti, Node rootNode, CubeCollectionGetter getters, GroupValueIndex curIndex) {
        // Empty indexes are skipped here, so doSumary is reached only with at least one row; the
        // count key's own doCalculator goes around this check.
        if (!curIndex.isAllEmpty()) {
            double value = doSumary(ti, getters, curIndex);
            rootNode.setSumaryValue(this, new Double(value));
        }
    }

    /**
     * Receives the node's index already narrowed by the filter, plus the group map, and returns
     * the value stored on the node.
     */
    protected abstract double doSumary(TableIndex ti, CubeCollectionGetter getters, GroupValueIndex curIndex);

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((ck == null) ? 0 : ck.hashCode());
        // A null filter map and an empty one both hash as 0.
        result = prime
                * result
                + ((filterMap == null || filterMap.size() == 0) ? 0 : filterMap
                        .hashCode());
        result = prime * result + unit;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TimeDeltraSumaryKey other = (TimeDeltraSumaryKey) obj;
        if (filterMap == null) {
            if (other.filterMap != null) {
                return false;
            }
        } else if (!filterMap.equals(other.filterMap)) {
            return false;
        }
        if (ck == null) {
            if (other.ck != null) {
                return false;
            }
        } else if (!ck.equals(other.ck)) {
            return false;
        }
        if (unit != other.unit) {
            return false;
        }
        if (getSumaryType() != other.getSumaryType()) {
            return false;
        }
        return true;
    }

    @Override
    public CubeCollectionGetter createGroupValueMap() {
        // Produces the getters that doCalculator passes on to doSumary for iteration.
        return ck.createValueMap(createKey());
    }

    @Override
    public BITargetKey[] createCalcualteTargets() {
        return new BITargetKey[] { this };
    }

    @Override
    public GroupValueIndex getFilterIndex() {
        return filter;
    }

    @Override
    public boolean userFilter() {
        return useFilter;
    }
}
