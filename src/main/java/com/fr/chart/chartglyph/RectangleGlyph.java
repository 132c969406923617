package com.fr.chart.chartglyph;

/* SKELETON */
public abstract class RectangleGlyph extends GeneralGlyph {
}
