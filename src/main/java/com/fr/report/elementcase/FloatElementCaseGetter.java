package com.fr.report.elementcase;

import com.fr.report.cell.FloatElement;

import java.util.Iterator;

/**
 * 读取悬浮元素.
 */
public interface FloatElementCaseGetter {

	/**
	 * 按从下到上的层次遍历悬浮元素
	 */
	public Iterator floatIterator();

	public FloatElement getFloatElement(String name);
}
