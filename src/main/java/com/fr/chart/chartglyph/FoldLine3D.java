package com.fr.chart.chartglyph;

/* SKELETON */
public class FoldLine3D extends SpecialGlyph {
}
