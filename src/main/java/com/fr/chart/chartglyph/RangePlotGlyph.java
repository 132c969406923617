package com.fr.chart.chartglyph;

/* SKELETON */
public class RangePlotGlyph extends PlotGlyph {
}
