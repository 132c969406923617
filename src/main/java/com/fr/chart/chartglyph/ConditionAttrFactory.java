/*
 * Builds a default attribute for a requested class, taking the colour and background defaults from
 * a palette by series index.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.base.background.ColorBackground;

import java.awt.Color;

/**
 * 条件属性集合中没有某种属性时, 按系列序号与配色造出默认的属性.
 */
public class ConditionAttrFactory {

	private ConditionAttrFactory() {
	}

	/**
	 * 第index个系列的默认属性. 颜色取配色中的第index个(循环), 没有配色时用默认配色.
	 * 趋势线等没有默认值的属性返回null.
	 */
	public static DataSeriesCondition createConditionAttr(Class attrClass, int index, Color[] colors) {
		// Classes are matched exactly, so a subclass of a listed attribute gets null.
		if (attrClass == AttrColor.class) {
			return new AttrColor(getColor(index, colors));
		} else if (attrClass == AttrBackground.class) {
			return new AttrBackground(ColorBackground.getInstance(getColor(index, colors)));
		} else if (attrClass == AttrAlpha.class) {
			return new AttrAlpha();
		} else if (attrClass == AttrBorder.class) {
			return new AttrBorder();
		} else if (attrClass == AttrContents.class) {
			return new AttrContents();
		} else if (attrClass == AttrLineStyle.class) {
			return new AttrLineStyle();
		} else if (attrClass == AttrMarkerType.class) {
			return new AttrMarkerType();
		} else if (attrClass == AttrAxisPosition.class) {
			return new AttrAxisPosition(ChartConstants.AXIS_LEFT);
		}
		return null;
	}

	private static Color getColor(int index, Color[] colors) {
		// A null or empty palette falls back to the default array. The index wraps by absolute
		// value: with 5 colours, index 7 gives colour 2 and index -3 gives colour 3.
		Color[] palette = colors == null || colors.length == 0 ? ChartConstants.CHART_COLOR_ARRAY : colors;
		return palette[Math.abs(index) % palette.length];
	}
}
