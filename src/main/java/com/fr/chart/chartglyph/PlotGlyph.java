package com.fr.chart.chartglyph;

/* SKELETON */
public abstract class PlotGlyph extends GeneralGlyph {
}
