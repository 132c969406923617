/*
 * Orders Integer indexes by the values they point to in a shared array, reversed when not
 * ascending.
 */
package com.fr.report.core.element;

import com.fr.general.ComparatorUtils;

import java.util.Comparator;

// 根据索引存放的数据对象的大小排序
public class IndexedValueComparator implements Comparator {
    private Object[] values;
    private boolean ascending;

    public IndexedValueComparator(Object[] values, boolean fAsc) {
        this.values = values;
        ascending = fAsc;
    }

    public int compare(Object arg0, Object arg1) {
        // Both arguments must be Integers within the array bounds; e.g. comparing 0 and 2 compares
        // values[0] with values[2].
        int id1 = ((Integer) arg0).intValue();
        int id2 = ((Integer) arg1).intValue();

        int cp = ComparatorUtils.compare(values[id1], values[id2]);
        return (ascending ? cp : -cp);
    }

}
