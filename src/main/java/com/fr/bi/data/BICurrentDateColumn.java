/*
 * Date column that acts as a table definition carrying a fixed DateKey; its column key is a
 * CurrentDateKey built from this object and that date. The database, schema and table names stay
 * unset unless they are set later.
 */
package com.fr.bi.data;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.CurrentDateKey;
import com.fr.bi.design.session.BIDesignSessionIDInfo;

public class BICurrentDateColumn extends BIAbstractTableDefine implements BITargetDimensionDefine {
    private DateKey date;

    public BICurrentDateColumn(DateKey date) {
        this.date = date;
    }

    public DateKey getDate() {
        return date;
    }

    @Override
    public ColumnKey createColumnKey() {
        return new CurrentDateKey(this, date);
    }

    /**
     * Grants access for every session info, null included, because the argument is never read.
     */
    @Override
    public boolean hasPackageAccessiblePrivilege(BIDesignSessionIDInfo info) {
        return true;
    }

}
