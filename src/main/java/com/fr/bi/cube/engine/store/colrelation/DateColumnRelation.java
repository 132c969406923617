/*
 * Shows a row only when each selected date key overlaps the row's last key, which must be a
 * DateKey; group supplies the level for each selected key, and its last entry sets the level of
 * that final date.
 */
package com.fr.bi.cube.engine.store.colrelation;

import com.fr.bi.cube.engine.index.base.DateKey;

public class DateColumnRelation implements ColumnRelation {
    private int[] group;
    private int[] index;

    public DateColumnRelation(int[] group, int[] index) {
        this.group = group;
        this.index = index;
    }

    @Override
    public boolean showValue(Object[] keys) {
        DateKey dateKey = (DateKey) keys[keys.length - 1];
        int level = group[group.length - 1];
        int l = index.length;
        // The loop stops one short of index.length, so with index {a, b, c} only keys[a] and
        // keys[b] are tested, using group[0] and group[1].
        for (int i = 0; i < l - 1; i++) {
            if (!((DateKey) keys[index[i]]).belongsToOrHasIntersection(group[i], dateKey, level)) {
                return false;
            }
        }
        return true;
    }
}
