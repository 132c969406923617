/*
 * Orders null before any other value and treats the same reference as equal, passing only two
 * distinct non-null values to innerCompare; for example, compare(null, 5) is -1 and compare(5,
 * null) is 1.
 */
package com.fr.data.util;

import com.fr.base.FComparator;

/**
 * 比较器的基本实现: 空值排在前面, 其余交给子类.
 */
public abstract class AbstractComparator implements FComparator {

	public int compare(Object o1, Object o2) {
		if (o1 == o2) {
			return 0;
		}
		if (o1 == null) {
			return -1;
		}
		if (o2 == null) {
			return 1;
		}
		return innerCompare(o1, o2);
	}

	protected abstract int innerCompare(Object operatingValue1, Object operatingValue2);

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
