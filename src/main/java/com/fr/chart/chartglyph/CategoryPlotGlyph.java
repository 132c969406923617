package com.fr.chart.chartglyph;

/* SKELETON */
public abstract class CategoryPlotGlyph extends RectanglePlotGlyph {
}
