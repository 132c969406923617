/*
 * Combines any number of ColumnRelation checks with logical AND: a row of key values is shown only
 * if every added relation accepts it, checked in insertion order and stopping at the first
 * rejection.
 */
package com.fr.bi.cube.engine.store.colrelation;

import java.util.ArrayList;
import java.util.List;

public class CKColumnRelation implements ColumnRelation {
    private List relations = new ArrayList();

    @Override
    public boolean showValue(Object[] vs) {

        int l = relations.size();
        for (int i = 0; i < l; i++) {
            ColumnRelation relation = ((ColumnRelation) relations.get(i));
            // Null entries added through addRelation are skipped rather than rejecting, so an
            // empty or all-null list shows every row.
            if (relation == null) {
                continue;
            }
            if (!relation.showValue(vs)) {
                return false;
            }
        }
        return true;
    }

    public void addRelation(ColumnRelation relation) {
        relations.add(relation);
    }
}
