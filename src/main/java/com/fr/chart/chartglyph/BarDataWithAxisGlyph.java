/*
 * Holds the two axes plus the bar count and the bar's position that one series needs when its bars
 * are laid out; the constructor sets all four fields.
 */
package com.fr.chart.chartglyph;

/**
 * 画一个系列的柱子时用到的坐标轴与柱子的个数和序号.
 */
public class BarDataWithAxisGlyph {

	protected AxisGlyph xAxisGlyph;
	protected AxisGlyph yAxisGlyph;
	protected int barNumber;
	protected int barIndex;

	public BarDataWithAxisGlyph(AxisGlyph xAxisGlyph, AxisGlyph yAxisGlyph, int barNumber, int barIndex) {
		this.xAxisGlyph = xAxisGlyph;
		this.yAxisGlyph = yAxisGlyph;
		this.barNumber = barNumber;
		this.barIndex = barIndex;
	}
}
