/*
 * Builds a scatter plot in which each series is a row of (x, y) pairs taken from ScatterChartData.
 * createPlotGlyph installs the shared plot settings and the curve flag, then the axes through
 * XYPlot.installAxisGlyph, which calls the four range methods here. addSeriesByIndex turns every
 * series and category pair into a DataPoint4XY. A missing coordinate is set to 0 and the point is
 * flagged as a null value. XML adds an "XYScatterAttr" node holding the curve flag and also maps
 * the "showLine" and "showMarker" attributes onto the condition collection.
 */
package com.fr.chart.chartattr;

import com.fr.base.Utils;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.ScatterChartData;
import com.fr.chart.chartglyph.DataPoint4XY;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.Marker;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.XYScatterPlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * XY散点图属性
 *
 */
public class XYScatterPlot extends XYPlot {


    private static final long serialVersionUID = 5947464168434538499L;
    public static final String XML_TAG = "XYScatterPlot";


    /**
     * Sample data: two series, one per X_ITEM entry, each with twelve x values and twelve matching
     * y values at the same index.
     */
    private static final String[] X_ITEM = new String[]{"N", "S"};
    private static final String[][] X_VALUE = new String[][]{
            new String[]{"10", "20", "30", "50", "60", "66", "70", "74", "83", "96", "114", "130"},
            new String[]{"10", "20", "30", "50", "60", "66", "70", "74", "83", "96", "114", "130"},
    };

    private static final String[][] Y_VALUE = new String[][]{
            new String[]{"12", "15", "20", "17", "12", "14", "17", "10", "14", "20", "12", "8"},
            new String[]{"3", "26", "10", "28", "27", "6", "27", "18", "9", "10", "21", "5"},
    };

    /**
     * A single static instance, returned unchanged by every defaultChartData call.
     */
    public static final ScatterChartData SCATTER_CHART_DATA = new ScatterChartData(X_ITEM, X_VALUE, Y_VALUE);

    /*散点图是否为曲线 */
    private boolean isCurve = false;

    /**
     * 构造函数
     */
    public XYScatterPlot() {
        super();
    }

    /**
     * 得到空的ChartData
     */
    public ChartData createNullChartData() {
        // One series with one category, all empty strings.
        return new ScatterChartData(new String[]{""},
                new String[][]{{""}},
                new String[][]{{""}});
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        XYScatterPlotGlyph pg = new XYScatterPlotGlyph();
        // Plot settings and the curve flag are installed first, then the axes.
        this.install4PlotGlyph(pg, chartData);
        this.installAxisGlyph(pg, chartData);
        return pg;
    }

    /**
     * 添加序列
     */
    protected void addSeries2PlotGlyph(PlotGlyph pg, ChartData chartData) {
        // The generic ChartData is converted to ScatterChartData before any series is built.
        ScatterChartData dataSource = ChartXMLUtils.chartData4XY(chartData);
        this.addSeriesByIndex(pg, dataSource);
    }

    /**
     * 添加序列到plotglyph
     *
     * @param pg         plotglyph
     * @param dataSource 数据
     */
    protected void addSeriesByIndex(PlotGlyph pg, ScatterChartData dataSource) {
        // Each series gets one point per category label, so the point count is itemCount ×
        // categoryLabelCount. With the sample data that is 2 × 12 = 24.
        for (int seriesIndex = 0; seriesIndex < dataSource.getItemCount();
             seriesIndex++) {
            DataSeries ds = this.createDataSeries(seriesIndex);
            ds.setSeriesName(Utils.objectToString(dataSource.getPresentItem(seriesIndex)));
            pg.addSeries(ds);

            for (int categoryIndex = 0;
                 categoryIndex < dataSource.getCategoryLabelCount();
                 categoryIndex++) {
                DataPoint4XY dataPoint = new DataPoint4XY();
                dataPoint.setCategoryIndex(categoryIndex);
                dataPoint.setSeriesIndex(seriesIndex);
                if (seriesIndex < dataSource.getItemCount() 
                		&& categoryIndex < dataSource.getCategoryLabelCount()) {
                	Number x = dataSource.getX(seriesIndex, categoryIndex);
                	Number y = dataSource.getY(seriesIndex, categoryIndex);
					// A null coordinate becomes 0.0 and the point is flagged as null. For example,
					// x = null with y = 12 gives x 0.0, category name "0.0", value 12 and the null
					// flag. The category name is the x value formatted as a double, so x 10
					// becomes "10.0".
					dataPoint.setX(x == null ? 0.0 : x.doubleValue());
					dataPoint.setCategoryOriginalName("" + (x == null ? 0.0 : x.doubleValue()));
					dataPoint.setValue(y == null ? 0.0 : y.doubleValue());
					if (x == null || y == null) {
						dataPoint.setValueIsNull(true);
					}
				}
				if (categoryIndex < dataSource.getCategoryLabelCount()) {
				}
				if (seriesIndex < dataSource.getItemCount()) {
					dataPoint.setSeriesName(Utils.objectToString(dataSource.getPresentItem(seriesIndex)));
					dataPoint.setSeriesOriginalName(Utils.objectToString(dataSource.getOriginalItem(seriesIndex)));
				}
                ds.addDataPoint(dataPoint);
            }
        }
        // Labels are created once, after every series and point has been added.
        createDataPointLabel(pg);
    }
    public void install4PlotGlyph(XYScatterPlotGlyph pg, ChartData chartData) {
        super.install4PlotGlyph(pg, chartData);
        pg.setCurve(this.isCurve);
    }

    protected double getMaxValue4XValue(ChartData data) {
        ScatterChartData chartData = ChartXMLUtils.chartData4XY(data);
        // Starts at 0, so the result is never below 0. All-negative x values such as -5 and -2
        // give 0, and the sample data gives 130.
        double max = 0;
        for (int i = 0; i < chartData.getItemCount(); i++) {
            for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
                Number v = chartData.getX(i, j);
                if (v != null) {
                    max = max > v.doubleValue() ? max : v.doubleValue();
                }
            }
        }
        return max;
    }

    public double getMinValue4XValue(ChartData data, boolean log) {
        ScatterChartData chartData = ChartXMLUtils.chartData4XY(data);
        // For a linear axis the minimum starts at 0, so all-positive x values still give 0. For a
        // log axis it starts at Double.MAX_VALUE and only positive values count; if none exist,
        // the result falls back to 1.0.
        double min = 0.0;
        if (log) {
            min = Double.MAX_VALUE;
        }
        for (int i = 0; i < chartData.getItemCount(); i++) {
            for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
                Number v = chartData.getX(i, j);
                if (v != null) {
                    if (log) {
                        if (v.doubleValue() > 0 && v.doubleValue() < min) {
                            min = v.doubleValue();
                        }
                    } else {
                        min = min < v.doubleValue() ? min : v.doubleValue();
                    }
                }
            }
        }
        if (log && (min == Double.MAX_VALUE)) {
            min = 1.0;
        }
        return min;
    }

    public double getMinValueFromData(ChartData data, boolean log,
                                      String axisPosition) {
        // Scans only series whose AttrAxisPosition equals axisPosition, looping over the category
        // count of the given data. On a linear axis the minimum starts at 0, so the sample data
        // gives 0. On a log axis only values strictly between 0 and 1 count, so y values that are
        // all 1 or more leave Double.MAX_VALUE in place.
        double min = 0.0;
        ScatterChartData chartData = ChartXMLUtils.chartData4XY(data);
        if (log) {
            min = Double.MAX_VALUE;
        }
        for (int i = 0; i < data.getCategoryLabelCount(); i++) {
            for (int j = 0; j < chartData.getItemCount(); j++) {
                Number v = chartData.getY( j, i);
                AttrAxisPosition axisPositionCondition = (AttrAxisPosition) this
                        .getConditionCollection()
                        .getDataSeriesCondition(AttrAxisPosition.class, j);
                if (v != null
                        && ComparatorUtils.equals(
                        axisPositionCondition.getAxisPosition(),
                        axisPosition)) {
                    if (log) {
                        min = ((v.doubleValue() < min)
                                && (v.doubleValue() < 1) && (v.doubleValue() > 0)) ? v
                                .doubleValue() : min;
                    } else {
                        min = v.doubleValue() < min ? v.doubleValue() : min;
                    }
                }
            }
        }
        // Only the log case can still hold Double.MAX_VALUE here, and it then becomes 1.
        if (min == Double.MAX_VALUE) {
            min = 1;
        }
        return min;
    }

    public double getMaxValueFromData(ChartData data, String axisPosition) {
        // Starts at 0 and, like the minimum, counts only series whose axis position matches.
        double max = 0.0;
        ScatterChartData chartData = ChartXMLUtils.chartData4XY(data);
        for (int i = 0; i < data.getCategoryLabelCount(); i++) {
            for (int j = 0; j < chartData.getItemCount(); j++) {
                Number v = chartData.getY( j, i);
                AttrAxisPosition axisPositionCondition = (AttrAxisPosition) this
                        .getConditionCollection()
                        .getDataSeriesCondition(AttrAxisPosition.class, j);
                if (v != null
                        && ComparatorUtils.equals(
                        axisPositionCondition.getAxisPosition(),
                        axisPosition)) {
                    max = v.doubleValue() > max ? v.doubleValue() : max;
                }
            }
        }
        // Compared with the linear minimum even for a log axis. If they are equal, for example
        // when no series use this axis position so both are 0, the maximum becomes 10 and the axis
        // range is not empty.
        if (max == this.getMinValueFromData(data, false, axisPosition)) {
            max = max + 10;
        }
        return max;
    }

    /**
     * 获得markericon
     *
     * @param series
     * @param defaultValueArray
     */
    protected LineMarkerIcon getLegendMarkerIcon(DataSeries series,
                                                 Color[] defaultValueArray) {
        // The legend uses the same marker icon as line charts.
        return this.getLegendMarkerIcon4Line(series, defaultValueArray);
    }

    /**
     * 设置是否为曲线
     *
     * @param curve 曲线
     */
    public void setCurve(boolean curve) {
        this.isCurve = curve;
    }

    /**
     * 散点图是否为曲线
     *
     * @return 是返回true 否则false
     */
    public boolean isCurve() {
        return isCurve;
    }

    /**
     * 缺省数据
     *
     * @return 返回缺省数据
     */
    public ChartData defaultChartData() {
        // The shared static sample data, not a copy.
        return XYScatterPlot.SCATTER_CHART_DATA;
    }

    /**
     * 检查该Plot是否符合属性对话框GUI参数要求的Plot
     *
     * @param plot
     */
    public boolean match4GUI(Plot plot) {
        // When the given plot has no marker type condition, this plot must have one whose marker
        // type equals Marker.RoundFilledMarker. Otherwise the two conditions must be equal. This
        // is on top of the superclass match and the same line-style existence on both plots.
        if (plot == null) {
            return false;
        }
        DataSeriesCondition thisCondition = plot.exsitMarkerType();
        DataSeriesCondition originCondition = this.exsitMarkerType();
        return super.match4GUI(plot) && this.isExsitLineStyle() == plot.isExsitLineStyle()
                && (thisCondition == null ? ComparatorUtils.equals(originCondition == null ? null : ((AttrMarkerType) originCondition).getMarkerType(), Marker.RoundFilledMarker)
                : ComparatorUtils.equals(originCondition, thisCondition));
    }

    /**
     * 判断是该 Plot 是否匹配这个 Plot, 从不同的层次来分类属性的匹配, 符合这些类型的属性就算是符合这个 Plot
     *
     * @param targetPlot
     * @return true, 这种属性具有共同性
     */
    public boolean matchPlotType(Plot targetPlot) {
        // A type check only, so subclasses of XYScatterPlot match too.
        return targetPlot instanceof XYScatterPlot;
    }
    
    public boolean isSupportTrendLine() {
    	return true;
    }

	public boolean isHighChart() {
		return false;
	}
	
	/**
     * 图表类型
     * 
     * @return 图表类型
     */
    public String getPlotDataPaneName() {
    	return XML_TAG;
    }

    /**
     * 读取XML
     *
     * @param reader
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            if ("XYScatterAttr".equals(reader.getTagName())) {
                // Only an explicit "false" for showLine or showMarker changes the condition
                // collection, through changeAttrNone with true for line or false for marker.
                // "true" or a missing attribute changes nothing, and a missing Curve attribute
                // reads as false.
                String value = reader.getAttrAsString("showLine", null);
                if (value != null) {
                    boolean show = Boolean.valueOf(value).booleanValue();
                    if (!show) {//之前版本的定义，showLine='false' 意为'无'
                        ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), true);
                    }
                }
                value = reader.getAttrAsString("showMarker", null);
                if (value != null) {
                    boolean show = Boolean.valueOf(value).booleanValue();
                    if (!show) {//之前版本的定义，showMarker='false' 意为'无'
                        ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), false);
                    }
                }
                isCurve = reader.getAttrAsBoolean("Curve", false);
            }
        }
    }

    /**
     * 写出XML
     *
     * @param writer XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // Only Curve is written; showLine and showMarker are read by readXML but never written
        // here.
        writer.startTAG("XYScatterAttr").attr("Curve", isCurve);
        writer.end();
        writer.end();
    }

    /**
     * Adds the curve flag to the superclass comparison.
     */
    public boolean equals(Object obj) {
        if (obj instanceof XYScatterPlot) {
            return super.equals(obj)
                    && ((XYScatterPlot) obj).isCurve() == isCurve;
        }
        return false;
    }
}
