package com.fr.chart.chartglyph;

/* SKELETON */
public class MapAttr {
}
