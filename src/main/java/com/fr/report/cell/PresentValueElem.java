/*
 * Setter for storing a present-formatted value beside the raw value.
 */
package com.fr.report.cell;

/**
 * 计算时同时记下形态显示的值的单元格.
 */
public interface PresentValueElem {

	public void setPresentValue(Object presentValue);
}
