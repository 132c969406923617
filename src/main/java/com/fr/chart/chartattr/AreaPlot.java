/*
 * Area chart settings built on CategoryPlot: whether the area is drawn as a curve, with stacking
 * coming from the parent. It builds an AreaPlotGlyph, makes area-specific data series and supplies
 * built-in sample data. It writes its XML body through writeAreaXML, so the 3D subclass can reuse
 * the body and add its own children.
 */
package com.fr.chart.chartattr;

import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AreaPlotGlyph;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DataSeries4Area;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 面积图: 可以堆积, 可以画成曲线.
 */
public class AreaPlot extends CategoryPlot {
	private static final long serialVersionUID = -6052716424590553427L;

	/**
	 * Sample data for defaultChartData: two series of six values each, paired with the category
	 * list from ChartUtils.
	 */
	private static final Object[] AREA_SERIES_NAME = {"N", "C"};
	private static final Object[][] AREA_VALUE = {
			{"5", "40", "18", "14", "70", "85"},
			{"36", "75", "53", "57", "40", "45"}};

	private boolean isCurve = false;

	public AreaPlot() {
	}

	public AreaPlot(boolean isStacked) {
		// isStacked is a field inherited from CategoryPlot.
		this.isStacked = isStacked;
	}

	public boolean isCurve() {
		return isCurve;
	}

	public void setCurve(boolean isCurve) {
		this.isCurve = isCurve;
	}

	/**
	 * 堆积的面积图没有趋势线
	 */
	public boolean isSupportTrendLine() {
		return !isStacked();
	}

	public PlotGlyph createPlotGlyph(ChartData chartData) {
		AreaPlotGlyph glyph = new AreaPlotGlyph();
		// Plot attributes are installed before the axis glyphs.
		install4PlotGlyph(glyph, chartData);
		installAxisGlyph(glyph, chartData);
		return glyph;
	}

	public void install4PlotGlyph(AreaPlotGlyph glyph, ChartData chartData) {
		super.install4PlotGlyph(glyph, chartData);
		glyph.setCurve(isCurve);
	}

	/**
	 * 面积图的系列带着顶部的折线
	 */
	protected DataSeries createDataSeries(int seriesIndex) {
		return new DataSeries4Area(seriesIndex);
	}

	public boolean matchPlotType(Plot plot) {
		return plot instanceof AreaPlot;
	}

	public ChartData defaultChartData() {
		return new NormalChartData(ChartUtils.LONG_CATEGORY_STRING, AREA_SERIES_NAME, AREA_VALUE);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// The superclass reads its children first; only the AreaAttr child sets isCurve, and an
		// absent attribute gives false.
		if (reader.isChildNode() && "AreaAttr".equals(reader.getTagName())) {
			this.isCurve = reader.getAttrAsBoolean("isCurve", false);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("CategoryPlot");
		writeAreaXML(writer);
		writer.end();
	}

	/**
	 * 写出面积图的内容, 不含外层的标签
	 */
	protected void writeAreaXML(XMLPrintWriter writer) {
		// The parent's content comes first, then AreaAttr, all inside whatever element the caller
		// has opened.
		super.writeXML(writer);
		writer.startTAG("AreaAttr").attr("isCurve", isCurve).end();
	}

	public boolean equals(Object obj) {
		return obj instanceof AreaPlot && super.equals(obj) && ((AreaPlot) obj).isCurve == isCurve;
	}
}
