package com.fr.report.core.element;

/**
 * 一个存有单元格和单元格里值的对象
 */

public class CellValuePair {
	/**
	 * Both fields are set once in the constructor. Nothing in this class checks for null.
	 */
	private ExpandableCell reportBoxElement;
	private Object value;

	/**
	 * 构造函数
	 * 
	 * @param reportBoxElement 单元格
	 * @param value            单元格的值
	 */
	public CellValuePair(ExpandableCell reportBoxElement, Object value) {
		this.reportBoxElement = reportBoxElement;
		this.value = value;
	}

	/**
	 * 获得单元格
	 * 
	 * @return 单元格
	 */
	public ExpandableCell getCell() {
		return reportBoxElement;
	}

	/**
	 * 获得单元格里的值
	 * 
	 * @return 单元格里的值
	 */
	public Object getValue() {
		return this.value;
	}

}
