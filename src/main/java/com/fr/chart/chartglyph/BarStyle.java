/*
 * Holds the color and rectangle that subclasses read when painting bar overlays.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * 基本柱状图样式
 *
 */
public abstract class BarStyle implements ChartStyle {

    protected Color color; //端的颜色
    protected Rectangle2D rect ;
}
