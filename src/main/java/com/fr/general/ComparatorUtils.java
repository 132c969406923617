package com.fr.general;

import java.util.Date;

/**
 * Null-tolerant comparisons used throughout the program: equality, ordering, and matching of table
 * data column names.
 */
public class ComparatorUtils {

	private ComparatorUtils() {
	}

	/**
	 * Two nulls are equal, a null and a non-null are not. Arrays are equal when their elements
	 * are equal one by one; every other pair is compared by equals of the first.
	 */
	public static boolean equals(Object obj1, Object obj2) {
		// This covers the same reference and two nulls.
		if (obj1 == obj2) {
			return true;
		}
		if (obj1 == null || obj2 == null) {
			return false;
		}
		// Both values must be arrays. Elements go through Array.get, which boxes them, so int[]{1}
		// and Integer[]{1} are equal. Nested arrays recurse.
		if (obj1.getClass().isArray() && obj2.getClass().isArray()) {
			int len = java.lang.reflect.Array.getLength(obj1);
			if (len != java.lang.reflect.Array.getLength(obj2)) {
				return false;
			}
			for (int i = 0; i < len; i++) {
				if (!equals(java.lang.reflect.Array.get(obj1, i), java.lang.reflect.Array.get(obj2, i))) {
					return false;
				}
			}
			return true;
		}
		return obj1.equals(obj2);
	}

	/**
	 * Orders two values: null comes before anything else, numbers compare by value, dates by time,
	 * booleans false before true, other comparables of the same kind by compareTo, and anything
	 * else by its text.
	 */
	public static int compare(Object obj1, Object obj2) {
		if (obj1 == obj2) {
			return 0;
		}
		if (obj1 == null) {
			return -1;
		}
		if (obj2 == null) {
			return 1;
		}
		if (obj1 instanceof Number && obj2 instanceof Number) {
			// Integer 2 and Double 2.0 give 0. Longs above 2^53 can tie after conversion to
			// double.
			return Double.compare(((Number) obj1).doubleValue(), ((Number) obj2).doubleValue());
		}
		if (obj1 instanceof Date && obj2 instanceof Date) {
			long t1 = ((Date) obj1).getTime();
			long t2 = ((Date) obj2).getTime();
			// Explicit comparison avoids the overflow that subtracting the two times and casting
			// to int could give.
			return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
		}
		// The first value's class must accept the second, so compare(10, "9") falls to text and
		// gives "10" before "9".
		if (obj1 instanceof Comparable && obj2 != null && obj1.getClass().isInstance(obj2)) {
			return ((Comparable) obj1).compareTo(obj2);
		}
		return obj1.toString().compareTo(obj2.toString());
	}

	/**
	 * Column names of table data match regardless of case, since databases report them in upper
	 * or lower case as they like.
	 */
	public static boolean tableDataColumnNameEquals(String name1, String name2) {
		if (name1 == null || name2 == null) {
			// One null gives false and two nulls give true.
			return name1 == name2;
		}
		return name1.equalsIgnoreCase(name2);
	}
}
