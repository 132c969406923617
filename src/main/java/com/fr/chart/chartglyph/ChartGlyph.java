package com.fr.chart.chartglyph;

/* SKELETON */
public class ChartGlyph extends GeneralGlyph {
}
