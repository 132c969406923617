package com.fr.chart.chartglyph;

/* SKELETON */
public class GanttPlotGlyph extends RectanglePlotGlyph {
}
