/*
 * Abstract base for a summary target that aggregates one numeric column over the rows of a result
 * node. calculateFilterIndex must run first: it intersects the indexes built from each filter-map
 * entry into filter and sets useFilter. doCalculator then asks the subclass for a traversal
 * action, narrows the node's row index by that filter, runs the action over the remaining rows and
 * stores the action's result on the node under this key. equals and hashCode combine the parent
 * key with the summary type, the column index and the filter map.
 */
package com.fr.bi.cube.engine.calculator.key.single;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.calculator.CalculatorTraversalAction;
import com.fr.bi.cube.engine.calculator.filter.TargetFilter;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public abstract class SumaryKey extends BITableKey implements
        BITargetKey {

    private static final long serialVersionUID = 4488941101288139865L;
    /**
     * Column position read by getRowValue; it comes from the column key at construction, and
     * getSumaryIndex treats -1 as unset.
     */
    private int sumaryIndex;
    private Map filterMap;
    /**
     * Transient, so after deserialization filter is null and useFilter is false until
     * calculateFilterIndex is called again.
     */
    protected transient GroupValueIndex filter = null;
    protected transient boolean useFilter = false;

    protected SumaryKey(ColumnKey col, Map fm) {
        super(col);
        this.filterMap = fm;
        setSumaryIndex(col.getColumnIndex());
    }

    /**
     * Stops early in two cases. A filter yielding a null index leaves filter null with useFilter
     * true, so runTraversal writes nothing. An empty intersection cannot gain rows from further
     * AND, so later entries are skipped. useFilter stays false for a null or empty map.
     */
    public void calculateFilterIndex() {
        if (filterMap != null) {
            Iterator entries = filterMap.entrySet().iterator();
            while (entries.hasNext()) {
                useFilter = true;
                Entry entry = (Entry) entries.next();
                ColumnKey ck = (ColumnKey) entry.getKey();
                GroupValueIndex index = ((TargetFilter) entry.getValue())
                        .createIndex(ck, this);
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
     * getters is not used here, and only rootNode itself is summarised, without visiting its
     * children.
     */
    public void doCalculator(TableIndex ti, Node rootNode,
            CubeCollectionGetter getters) {
        CalculatorTraversalAction ctr = createCalculatorAction(ti);
        runTraversal(ctr, rootNode);
    }

    public abstract CalculatorTraversalAction createCalculatorAction(
            TableIndex ti);

    private void runTraversal(CalculatorTraversalAction ctr, Node node) {
        GroupValueIndex index = node.getIndex();
        if (index != null) {
            // useFilter set but filter null means some filter matched nothing, so the node gets no
            // value at all.
            if (useFilter) {
                if (filter != null) {
                    runValue(ctr, node, index.AND(filter));
                }
            } else {
                runValue(ctr, node, index);
            }
        }
    }

    private void runValue(CalculatorTraversalAction ctr, Node node,
            GroupValueIndex index) {
        // An empty index leaves the node without a summary value rather than storing the action's
        // initial result.
        if (!index.isAllEmpty()) {
            index.Traversal(ctr);
            double sum = ctr.getCalculatorValue();
            node.setSumaryValue(this, new Double(sum));
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (getSumaryType() ^ (getSumaryType() >>> 32));
        result = prime * result + (sumaryIndex ^ (sumaryIndex >>> 32));
        result = prime
                * result
                + ((filterMap == null || filterMap.size() == 0) ? 0 : filterMap
                        .hashCode());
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
        SumaryKey other = (SumaryKey) obj;
        if (filterMap == null) {
            if (other.filterMap != null) {
                return false;
            }
        } else if (!filterMap.equals(other.filterMap)) {
            return false;
        }
        if (sumaryIndex != other.sumaryIndex) {
            return false;
        }
        if (getSumaryType() != other.getSumaryType()) {
            return false;
        }
        return true;

    }

    public int getSumaryIndex() {
        if (sumaryIndex == -1) {
            // Only logs; -1 is still returned and passed on to getMapList.
            FRContext.getLogger().error("sumaryIndex is not set!");
        }
        return sumaryIndex;
    }

    public void setSumaryIndex(int sumaryIndex) {
        this.sumaryIndex = sumaryIndex;
    }

    public double getRowValue(TableIndex ti, int row) {
        double value = ti.getMapList(getSumaryIndex()).get(row);
        // NaN cells count as 0, so values 2, NaN and 5 add up to 7.
        if (Double.isNaN(value)) {
            value = 0;
        }
        return value;
    }

    public CubeCollectionGetter createGroupValueMap() {
        // Plain column summaries need no grouping map, since doCalculator here never reads
        // getters.
        return null;
    }

    public BITargetKey[] createCalcualteTargets() {
        return new BITargetKey[] { this };
    }

    public GroupValueIndex getFilterIndex() {
        return filter;
    }

    public boolean userFilter() {
        return useFilter;
    }
}
