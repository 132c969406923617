/*
 * Named lookup, adding, removal and restacking of floating elements; AbstractElementCase
 * implements them on a list where later means higher, so restacking moves one step or to either
 * end.
 */
package com.fr.report.elementcase;

import com.fr.report.cell.FloatElement;

/**
 * 可以修改的悬浮元素集合, 后加入的在上层.
 */
public interface FloatElementCase extends FloatElementCaseGetter {

	public FloatElement getFloatElement(String name);

	public void addFloatElement(FloatElement element);

	public boolean removeFloatElement(FloatElement element);

	public FloatElement removeFloatElement(String name);

	public void removeAllFloatElements();

	public void bringFloatElementForward(FloatElement element);

	public void bringFloatElementToFront(FloatElement element);

	public void sendFloatElementBackward(FloatElement element);

	public void sendFloatElementToBack(FloatElement element);
}
