/*
 * Adds a set of filter values to the inherited user-right key and counts that set in hashing and
 * equality, so keys with different filter sets stay apart.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.GroupValueIndex;

import java.util.Set;

public class DateSetFilterColumnKey extends UserRightColumnKey {
    private static final long serialVersionUID = -3643180366761277990L;
    private Set dateSet;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((dateSet == null) ? 0 : dateSet.hashCode());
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
        DateSetFilterColumnKey other = (DateSetFilterColumnKey) obj;
        if (dateSet == null) {
            if (other.dateSet != null)
                return false;
        } else if (!dateSet.equals(other.dateSet))
            return false;
        return true;
    }

    /**
     * @param valueSet 过滤条件集
     */
    public DateSetFilterColumnKey(ColumnKey columnKey, int sortType, GroupValueIndex filterVI,Set valueSet) {
        super(columnKey, sortType, filterVI);
        // The set is kept by reference, so changing it afterwards changes this key's hash and can
        // strand it in a hash map.
        this.dateSet = valueSet;
    }
}
