package com.fr.chart.chartglyph;

/* SKELETON */
public class XYScatterPlotGlyph extends RectanglePlotGlyph {
}
