/*
 * Shared ascending comparator for Number values compared as longs; any element that is not a
 * Number throws ClassCastException.
 */
package com.fr.fs.cache;

import java.util.Comparator;

/**
 * 按id(Long)从小到大排序
 */
public class IDComparator implements Comparator {
	private static IDComparator instance = new IDComparator();

	private IDComparator() {
	}

	public static IDComparator getIstance() {
		return instance;
	}

	public int compare(Object o1, Object o2) {
		long l1 = ((Number) o1).longValue();
		long l2 = ((Number) o2).longValue();
		// Compares rather than subtracts, since a long difference could overflow int.
		return l1 < l2 ? -1 : (l1 == l2 ? 0 : 1);
	}
}
