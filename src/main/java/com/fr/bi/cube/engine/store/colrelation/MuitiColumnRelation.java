/*
 * Shows a row only if the group-value indexes looked up for its keys still share some entry after
 * intersection. Position i pairs keys[index[i]] with gviMap[i], so gviMap needs at least
 * index.length entries; a null map skips that position, and a key missing from a map rejects the
 * row at once.
 */
package com.fr.bi.cube.engine.store.colrelation;

import com.fr.bi.cube.engine.index.GroupValueIndex;

import java.util.Map;

public class MuitiColumnRelation implements ColumnRelation {
    private Map[] gviMap;
    private int[] index;

    public MuitiColumnRelation(Map[] gviMap, int[] index) {
        this.gviMap = gviMap;
        this.index = index;
    }

    @Override
    public boolean showValue(Object[] keys) {
        GroupValueIndex result = null;
        int l = index.length;
        for (int i = 0; i < l; i++) {
            if (gviMap[i] != null) {
                GroupValueIndex gii = ((GroupValueIndex) gviMap[i].get(keys[index[i]]));
                if (gii == null) {
                    return false;
                }
                if (result == null) {
                    result = gii;
                } else {
                    result = result.AND(gii);
                }
            }
        }
        // If every map was null, no index was collected and the row is rejected rather than shown.
        return result != null && !result.isAllEmpty();

    }
}
