/*
 * An element that can return its neighbouring element to the left and above.
 */
package com.fr.report.core.element;

public interface NeighbourElement extends ReportElement {
	/**
	 * 返回左侧相邻的元素.
	 */
	public NeighbourElement getLeftNE();

	/**
	 * 返回上方相邻的元素.
	 */
	public NeighbourElement getUpNE();
}
