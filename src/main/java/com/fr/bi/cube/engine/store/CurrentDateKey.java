/*
 * Stands in for one side of a date difference with a fixed date instead of a stored column, marked
 * by column index -1. The date joins hashing and equality, and BITimeDeltraColumnKey checks for
 * this type to choose how deltas are computed.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.data.BIAbstractTableDefine;

import java.util.Iterator;

public class CurrentDateKey extends ColumnKey{

    private static final long serialVersionUID = -7948277540996152290L;

    private DateKey date;

    public CurrentDateKey(BIAbstractTableDefine key, DateKey date) {
        super(key, -1);
        this.date = date;
    }

    public DateKey getDate() {
        return date;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((date == null) ? 0 : date.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        CurrentDateKey other = (CurrentDateKey) obj;
        if (date == null) {
            if (other.date != null)
                return false;
        } else if (!date.equals(other.date))
            return false;
        return true;
    }
    /**
     * Takes no parameters, so it overloads rather than overrides the two-argument iterator
     * inherited from ColumnKey.
     */
    public Iterator createValueMapIterator() {
        return null;
    }
}
