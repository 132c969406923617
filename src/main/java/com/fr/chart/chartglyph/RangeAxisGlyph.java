/*
 * Value axis for range charts; it behaves exactly like its parent and differs only in the axis
 * type name it reports to the front end.
 */
package com.fr.chart.chartglyph;

/**
 * 范围图的数值轴: 与数值轴相同, 只是前端按自己的类型画.
 */
public class RangeAxisGlyph extends ValueAxisGlyph {
	private static final long serialVersionUID = 2045816923540197342L;

	public RangeAxisGlyph() {
	}

	public String getJSAxisType() {
		return "RangeAxisGlyph";
	}
}
