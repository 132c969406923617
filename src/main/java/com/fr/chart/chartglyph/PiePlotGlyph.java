package com.fr.chart.chartglyph;

/* SKELETON */
public class PiePlotGlyph extends PlotGlyph {
}
