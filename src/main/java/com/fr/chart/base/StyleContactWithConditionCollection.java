/*
 * Receives style attributes one kind at a time: color, alpha, border, background, contents and
 * line style, one method each.
 */
package com.fr.chart.base;

/**
 * 可被条件属性集合冲刷样式的对象: ConditionCollection 依次把找到的属性交给它.
 */
public interface StyleContactWithConditionCollection {

	public void changeStyleAttrColor(AttrColor attrColor);

	public void changeStyleAttrAlpha(AttrAlpha attrAlpha);

	public void changeStyleAttrBorder(AttrBorder attrBorder);

	public void changeStyleAttrBackground(AttrBackground attrBackground);

	public void changeStyleAttrContents(AttrContents attrContents);

	public void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle);
}
