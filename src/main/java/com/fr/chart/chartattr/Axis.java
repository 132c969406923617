package com.fr.chart.chartattr;

import com.fr.chart.chartglyph.*;

/* SKELETON */
public abstract class Axis extends GeneralInfo {
}
