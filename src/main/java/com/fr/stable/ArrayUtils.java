package com.fr.stable;

import java.lang.reflect.Array;

/**
 * Array helpers. Arrays are never changed in place: adding or removing gives a new array.
 */
public class ArrayUtils {

	public static final String[] EMPTY_STRING_ARRAY = new String[0];
	public static final int[] EMPTY_INT_ARRAY = new int[0];

	private ArrayUtils() {
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * The length of any array, 0 for null.
	 */
	public static int getLength(Object array) {
		// Array.getLength takes primitive arrays too; an object that is no array throws
		// IllegalArgumentException.
		return array == null ? 0 : Array.getLength(array);
	}

	public static boolean isSameLength(Object[] array1, Object[] array2) {
		// Null counts as length 0, so null and an empty array count as the same length.
		return getLength(array1) == getLength(array2);
	}

	/**
	 * The index of the first element equal to the value, -1 when there is none.
	 */
	public static int indexOf(Object[] array, Object value) {
		if (array == null) {
			return -1;
		}
		for (int i = 0; i < array.length; i++) {
			// Null is found by ==, any other value by its own equals.
			if (value == null ? array[i] == null : value.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOf(int[] array, int value) {
		if (array == null) {
			return -1;
		}
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOf(long[] array, long value) {
		if (array == null) {
			return -1;
		}
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		return -1;
	}

	public static boolean contains(Object[] array, Object value) {
		return indexOf(array, value) >= 0;
	}

	public static <T> T[] clone(T[] array) {
		// The copy is shallow: both arrays hold the same elements.
		return array == null ? null : array.clone();
	}

	/**
	 * A new array holding the elements of the first and then of the second array. When one is null
	 * a copy of the other is given; both null give null.
	 */
	public static <T> T[] addAll(T[] array1, T[] array2) {
		if (array1 == null) {
			return array2 == null ? null : array2.clone();
		}
		if (array2 == null) {
			return array1.clone();
		}
		// The result has the first array's component type; an element of the second that is not of
		// that type throws ArrayStoreException.
		T[] joined = (T[]) Array.newInstance(array1.getClass().getComponentType(), array1.length + array2.length);
		System.arraycopy(array1, 0, joined, 0, array1.length);
		System.arraycopy(array2, 0, joined, array1.length, array2.length);
		return joined;
	}

	/**
	 * A new array with the element added at the end. A null array gives an array of the element
	 * alone, typed by the element's class (Object when the element is null too).
	 */
	public static <T> T[] add(T[] array, T element) {
		// The type comes from the element alone: add(null, "a") gives a String[], and adding an
		// Integer to that array later throws ArrayStoreException.
		Class type = array != null ? array.getClass().getComponentType()
				: (element != null ? element.getClass() : Object.class);
		int len = getLength(array);
		T[] res = (T[]) Array.newInstance(type, len + 1);
		if (array != null) {
			System.arraycopy(array, 0, res, 0, len);
		}
		res[len] = element;
		return res;
	}

	public static long[] add(long[] array, long element) {
		int len = array == null ? 0 : array.length;
		long[] res = new long[len + 1];
		if (array != null) {
			System.arraycopy(array, 0, res, 0, len);
		}
		res[len] = element;
		return res;
	}

	/**
	 * A new array without the element at the index.
	 *
	 * @throws IndexOutOfBoundsException when the index is outside the array
	 */
	public static long[] remove(long[] array, int index) {
		// A null array has length 0, so every index throws.
		int len = getLength(array);
		if (index < 0 || index >= len) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Length: " + len);
		}
		long[] res = new long[len - 1];
		// The two copies skip the index: removing index 1 from {5, 6, 7} copies {5}, then {7},
		// giving {5, 7}.
		System.arraycopy(array, 0, res, 0, index);
		System.arraycopy(array, index + 1, res, index, len - index - 1);
		return res;
	}
}
