package com.fr.chart.chartglyph;

/* SKELETON */
public class RangeAxisGlyph extends ValueAxisGlyph {
}
