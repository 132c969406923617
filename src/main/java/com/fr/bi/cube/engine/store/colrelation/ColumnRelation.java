/*
 * Decides for each row of key values whether that row is displayed; NORELATION accepts every row
 * and ALLRELATION rejects every row, whatever the keys.
 */
package com.fr.bi.cube.engine.store.colrelation;

public interface ColumnRelation {
    /**
     * 是否显示值
     */
    boolean showValue(Object[] keys);
    ColumnRelation NORELATION=new ColumnRelation(){

        @Override
        public boolean showValue(Object[] keys) {
            return true;
        }

    };
    ColumnRelation ALLRELATION=new ColumnRelation(){

        @Override
        public boolean showValue(Object[] keys) {
            return false;
        }

    };
}
