package com.fr.chart.chartglyph;

/* SKELETON */
public class LinePlotGlyph extends CategoryPlotGlyph {
}
