/*
 * An int list backed by an array that grows on demand, where only data[0..size-1] holds values.
 * Index checks reject positions outside the used part, and ensureCapacity grows the array. toArray
 * makes the trimmed copies that addAll, removeEqual and clone build on. Static helpers build
 * ranges, reverse a list in place and parse separated decimal text.
 */
package com.fr.cache.list;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growable list of int values, without boxing.
 */
public class IntList implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	private int[] data;
	/**
	 * size is the count of valid elements; data.length is the capacity and may be larger.
	 */
	private int size = 0;

	/**
	 * initial size: 8
	 */
	public IntList() {
		this(8);
	}

	public IntList(int initialCapacity) {
		if (initialCapacity < 0) {
			throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
		}
		data = new int[initialCapacity];
	}

	/**
	 * @return {0, 1, ..., count - 1}
	 */
	public static int[] range(int count) {
		return range(0, count);
	}

	/**
	 * @return {from, from + 1, ..., to - 1}; 空数组当to不大于from
	 */
	public static int[] range(int from, int to) {
		// Negative lengths are clamped: range(5, 2) gives an empty array, while range(2, 5) gives
		// {2, 3, 4}.
		int[] array = new int[Math.max(0, to - from)];
		for (int i = 0; i < array.length; i++) {
			array[i] = from + i;
		}
		return array;
	}

	/**
	 * 颠倒列表中元素的顺序
	 */
	public static void reverse(IntList list) {
		// Swaps from both ends toward the middle, touching only the used part; a size of 0 or 1
		// does nothing.
		for (int i = 0, j = list.size - 1; i < j; i++, j--) {
			int tmp = list.data[i];
			list.data[i] = list.data[j];
			list.data[j] = tmp;
		}
	}

	/**
	 * 解析以分隔符分开的十进制整数, 如"1,3,5"; 空白的部分跳过
	 */
	public static IntList toIntListDecimal(String text, char separator) {
		IntList list = new IntList();
		if (text == null) {
			return list;
		}
		int start = 0;
		// Running while start <= length visits the part after the last separator even when it is
		// empty. For "1,,3 " the parts are "1", "" and "3 ", and the list becomes [1, 3]. A
		// non-numeric part throws NumberFormatException.
		while (start <= text.length()) {
			int end = text.indexOf(separator, start);
			if (end == -1) {
				end = text.length();
			}
			String part = text.substring(start, end).trim();
			if (part.length() > 0) {
				list.add(Integer.parseInt(part));
			}
			start = end + 1;
		}
		return list;
	}

	public int get(int index) {
		if (index >= size || index < 0) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return data[index];
	}

	public void set(int index, int value) {
		if (index >= size || index < 0) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		data[index] = value;
	}

	public void add(int value) {
		ensureCapacity(size + 1);
		data[size++] = value;
	}

	public void add(int index, int value) {
		if (index > size || index < 0) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		ensureCapacity(size + 1);
		// Shifts the elements from index onward one slot right; index == size simply appends.
		System.arraycopy(data, index, data, index + 1, size - index);
		data[index] = value;
		size++;
	}

	public boolean addAll(IntList list) {
		int[] a = list.toArray();
		ensureCapacity(size + a.length);
		// The values are copied from a toArray snapshot, so adding a list to itself doubles it
		// correctly.
		System.arraycopy(a, 0, data, size, a.length);
		size += a.length;
		return a.length != 0;
	}

	public boolean contain(int value) {
		return indexOf(value) >= 0;
	}

	public int indexOf(int value) {
		for (int i = 0; i < size; i++) {
			if (data[i] == value) {
				return i;
			}
		}
		return -1;
	}

	public int size() {
		return size;
	}

	/**
	 * 移除位置index的元素
	 */
	public void remove(int index) {
		if (index >= size || index < 0) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		// numMoved is how many elements follow index; removing the last one only lowers size.
		int numMoved = size - index - 1;
		if (numMoved > 0) {
			System.arraycopy(data, index + 1, data, index, numMoved);
		}
		size--;
	}

	/**
	 * 移除重复的元素, 每个值留下第一次出现的
	 */
	public void removeEqual() {
		// Rebuilds from a copy, and each contain scan is linear, so the work grows with the square
		// of size; [3,1,3,2,1] becomes [3,1,2].
		int[] old = toArray();
		clear();
		for (int i = 0; i < old.length; i++) {
			if (!contain(old[i])) {
				add(old[i]);
			}
		}
	}

	/**
	 * 从小到大排序
	 */
	public void sort() {
		// Sorts only the used part, leaving spare capacity untouched.
		Arrays.sort(data, 0, size);
	}

	public void clear() {
		// clear also shrinks the capacity back to 8.
		data = new int[8];
		size = 0;
	}

	public int[] toArray() {
		int[] array = new int[size];
		System.arraycopy(data, 0, array, 0, size);
		return array;
	}

	private void ensureCapacity(int minCapacity) {
		if (minCapacity > data.length) {
			// Grows by half plus one, or to minCapacity if that is more: capacity 8 needing 9
			// becomes 13, and capacity 0 becomes 1.
			int newCapacity = Math.max(minCapacity, data.length * 3 / 2 + 1);
			data = Arrays.copyOf(data, newCapacity);
		}
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof IntList)) {
			return false;
		}
		IntList other = (IntList) obj;
		if (size != other.size) {
			return false;
		}
		// Only used slots are compared, so lists with the same values but different capacities are
		// equal; hashCode follows the same rule.
		for (int i = 0; i < size; i++) {
			if (data[i] != other.data[i]) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		int h = 1;
		for (int i = 0; i < size; i++) {
			h = 31 * h + data[i];
		}
		return h;
	}

	public Object clone() throws CloneNotSupportedException {
		IntList cloned = (IntList) super.clone();
		// The clone gets its own trimmed array, so later changes to one list don't show in the
		// other.
		cloned.data = toArray();
		return cloned;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(data[i]);
		}
		return sb.append(']').toString();
	}
}
