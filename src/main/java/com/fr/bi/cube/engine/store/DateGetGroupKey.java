/*
 * Holds one date-bucketed map request: an optional start and end date, the date part to group by
 * and the sort type. The fields have no setters, and hashing and equality cover all four while
 * tolerating null bounds, so two requests built from equal values compare equal.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.base.DateKey;

public class DateGetGroupKey {
    private DateKey start;
    private DateKey end;
    private int group;
    private int sortType;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((end == null) ? 0 : end.hashCode());
        result = prime * result + group;
        result = prime * result + sortType;
        result = prime * result + ((start == null) ? 0 : start.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DateGetGroupKey other = (DateGetGroupKey) obj;
        if (end == null) {
            if (other.end != null)
                return false;
        } else if (!end.equals(other.end))
            return false;
        if (group != other.group)
            return false;
        if (sortType != other.sortType)
            return false;
        if (start == null) {
            if (other.start != null)
                return false;
        } else if (!start.equals(other.start))
            return false;
        return true;
    }

    /**
     * min and max become start and end, read back through getMinDateKey and getMaxDateKey; no
     * check is made that min precedes max.
     */
    public DateGetGroupKey(DateKey min, DateKey max, int group, int sortType){
        this.start = min;
        this.end = max;
        this.group = group;
        this.sortType = sortType;
    }

    public DateKey getMinDateKey() {
        return start;
    }

    public DateKey getMaxDateKey() {
        return end;
    }

    public int getSortType() {
        return sortType;
    }

    public int getGroupDate() {
        return group;
    }
}
