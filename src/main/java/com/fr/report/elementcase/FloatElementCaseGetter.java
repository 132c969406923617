package com.fr.report.elementcase;

import java.util.Iterator;

/**
 * 读取悬浮元素.
 */
public interface FloatElementCaseGetter {

	/**
	 * 按从下到上的层次遍历悬浮元素
	 */
	public Iterator floatIterator();
}
