package com.fr.chart.chartglyph;

/* SKELETON */
public class Pie3DPlotGlyph extends PiePlotGlyph {
}
