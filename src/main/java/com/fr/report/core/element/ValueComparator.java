/*
 * Compares CellValuePair values; a sort order of 1 keeps natural order and any other value
 * reverses it.
 */
package com.fr.report.core.element;

import com.fr.general.ComparatorUtils;

import java.util.Comparator;

/**
 * 根据值对象大小排序
 */
public class ValueComparator implements Comparator {

    private int sortOrder = 1;

    public ValueComparator(int sortOrder) {
    	this.sortOrder = sortOrder;
    }

    public int compare(Object arg0, Object arg1) {
        CellValuePair cvp1 = (CellValuePair) arg0;
        CellValuePair cvp2 = (CellValuePair) arg1;
        int cp = ComparatorUtils.compare(cvp1.getValue(), cvp2.getValue());
        if(sortOrder == 1)
        	return cp;
        // Subtracting from 0 flips the sign, e.g. -1 becomes 1.
        return 0 - cp;
    }
}
