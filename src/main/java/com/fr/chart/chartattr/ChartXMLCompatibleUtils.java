package com.fr.chart.chartattr;

import com.fr.chart.chartglyph.*;

/* SKELETON */
public class ChartXMLCompatibleUtils {
}
