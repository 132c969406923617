/*
 * Pairs a copied column key with a sort direction: sort type 0 yields the ascending comparator and
 * any other value the descending one. The sort type also enters hashing and equality, so two keys
 * on the same column but with different directions are distinct. Subclasses add their own grouping
 * on top of this.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.data.BIConstant;

import java.util.Comparator;

public abstract class BIFieldColumnKey extends ColumnKey implements BISortKey {
    private static final long serialVersionUID = 1279508401230702619L;
    private int sortType;

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getSortType() {
        return sortType;
    }

    @Override
    public Comparator getComparator() {
        // sort type 0 is ascending, anything else descending
        return getSortType() == 0 ? BIConstant.COMPARATOR.COMPARABLE.ASC : BIConstant.COMPARATOR.COMPARABLE.DESC;
    }

    /**
     * Copies table names, column index and relation list from the given key; a null key leaves
     * them at the empty defaults set by ColumnKey.
     */
    public BIFieldColumnKey(ColumnKey columnKey, int sortType) {
        super(columnKey);
        setSortType(sortType);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + sortType;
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
        BIFieldColumnKey other = (BIFieldColumnKey) obj;
        if (sortType != other.sortType) {
            return false;
        }
        return true;
    }
}
