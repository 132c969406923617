package com.fr.bi.report.widget;

/**
 * Which chart a BI chart type draws: the kind of plot (0 bar, 1 line, 2 horizontal bar, 3 pie, 4
 * area, 9 meter, 12 map) and its variant (1 the accumulated one, else 0).
 */
public class BIChartDefine {

	private int plotType;
	private int subType;

	public BIChartDefine(int plotType, int subType) {
		this.plotType = plotType;
		this.subType = subType;
	}

	public int getPlotType() {
		return plotType;
	}

	public int getSubType() {
		return subType;
	}

	public boolean isAccumulated() {
		// Only sub type 1 counts as accumulated. Every other value is the plain variant.
		return subType == 1;
	}
}
