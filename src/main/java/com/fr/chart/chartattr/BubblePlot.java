/*
 * Holds the settings of a bubble chart: the largest bubble size in pixels, whether the size value
 * maps to bubble width or to bubble area, and whether negative bubbles are shown. It turns chart
 * data into a BubblePlotGlyph: createPlotGlyph installs the plot and axis settings, and
 * addSeries2PlotGlyph builds one DataSeries per item, with a DataPoint4Bubble carrying x, y and
 * size for each category. The min and max helpers scan X values, and Y values per axis side, to
 * size the axes. readXML and writeXML persist the three bubble settings in a BubblePlotAttr child
 * tag inside the BubblePlot tag.
 */
package com.fr.chart.chartattr;

import com.fr.base.ScreenResolution;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrColor;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.BubblePlotGlyph;
import com.fr.chart.chartglyph.CircleFilledMarker;
import com.fr.chart.chartglyph.DataPoint4Bubble;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.Marker;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public class BubblePlot extends XYPlot {
	private static final long serialVersionUID = -3833935118473182843L;
	public static final String XML_TAG = "BubblePlot";
	/**
	 * Values stored in seriesEqualsBubbleInWidthOrArea and passed on to the glyph as its bubble
	 * type; readXML falls back to BUBBLE_WIDTH.
	 */
	public static final int BUBBLE_WIDTH = 1;
	public static final int BUBBLE_AREA = 2;
	private double maxBubblePixel = 30;
	private int seriesEqualsBubbleInWidthOrArea = BUBBLE_WIDTH; // 气泡长度与数据相等
	private boolean isShowNegativeBubble = true; // 是否显示负气泡
	/**
	 * Sample table of seven categories with one X, Y and size value each, returned by
	 * defaultChartData.
	 */
	private static final String[] BUBBLECATENAME = { "A", "B", "C", "D", "E",
			"F", "G" };
	private static final String[][] XVALUE = { { "8" }, { "11" }, { "16" },
			{ "13" }, { "4" }, { "9" }, { "5" } };
	private static final String[][] YVALUE = { { "17" }, { "28" }, { "14" },
			{ "20" }, { "12" }, { "6" }, { "23" } };
	private static final String[][] SIZE = { { "13" }, { "26" }, { "10" },
			{ "28" }, { "27" }, { "16" }, { "30" } };
	public static final BubbleChartData BUBBLE_CHART_DATA = new BubbleChartData(
			BUBBLECATENAME, XVALUE, YVALUE, SIZE);

	public BubblePlot() {
	}

	public void setMaxBubblePixel(double maxBubblePixel) {
		this.maxBubblePixel = maxBubblePixel;
	}

	public double getMaxBubblePixel() {
		return maxBubblePixel;
	}

	public void setSeriesEqualsBubbleInWidthOrArea(
			int seriesEqualsBubbleInWidthOrArea) {
		this.seriesEqualsBubbleInWidthOrArea = seriesEqualsBubbleInWidthOrArea;
	}

	public int getSeriesEqualsBubbleInWidthOrArea() {
		return this.seriesEqualsBubbleInWidthOrArea;
	}

	public void setShowNegativeBubble(boolean isShowNegativeBubble) {
		this.isShowNegativeBubble = isShowNegativeBubble;
	}

	public boolean isShowNegativeBubble() {
		return this.isShowNegativeBubble;
	}

	/**
	 * 产生空数据
	 * 
	 * @return 数据设置
	 */
	public ChartData createNullChartData() {
		// A single empty category and empty X, Y and size cells, so the plot has data of the
		// bubble shape but nothing to show.
		return new BubbleChartData(new String[] { "" },
				new String[][] { { "" } }, new String[][] { { "" } },
				new String[][] { { "" } });
	}

	/**
	 * 产生气泡图类型的PlotGlyph
	 * 
	 * @param data
	 *            图表数据
	 * @return 气泡图PlotGlyph
	 */
	public PlotGlyph createPlotGlyph(ChartData data) {
		BubblePlotGlyph plotGlyph = new BubblePlotGlyph();
		// Plot settings are installed before the axis glyphs, so the bubble attributes are on the
		// glyph before the axes are built.
		install4PlotGlyph(plotGlyph, data);
		installAxisGlyph(plotGlyph, data);
		return plotGlyph;
	}

	/**
	 * The marker size is the largest bubble size, so callers that ask for a marker size get the
	 * bubble limit.
	 */
	protected double getMarkerSize() {
		// 返回MarkerSize归BubblePlotGlyph控制
		return this.getMaxBubblePixel();
	}

	/**
	 * 气泡图X值最大值
	 * 
	 * @param data
	 *            数据列
	 * @return X值最大值
	 */
	protected double getMaxValue4XValue(ChartData data) {
		BubbleChartData chartData = ChartXMLUtils.chartData4Bubble(data);

		// Starting at 0 means the result is never below 0. If the X values are the sample table's
		// 8, 11, 16, 13, 4, 9, 5, the result is 16, and with only negative X values it stays 0.
		double max_X = 0;
		for (int i = 0; i < chartData.getItemCount(); i++) {
			for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
				Number num = chartData.getX(i, j);
				if (num != null) {
					max_X = max_X > num.doubleValue() ? max_X : num
							.doubleValue();
				}
			}
		}

		return max_X;
	}

	/**
	 * 气泡图X值最小值
	 * 
	 * @param data
	 *            数据
	 * @param isForLogAxis
	 *            是否为计算对数坐标轴而取值
	 * @return X值最小值
	 */
	public double getMinValue4XValue(ChartData data, boolean isForLogAxis) {
		BubbleChartData chartData = ChartXMLUtils.chartData4Bubble(data);

		// For a linear axis the scan starts at 0, so the result is never above 0. For a log axis
		// it starts at Double.MAX_VALUE and only positive X values count: with the sample X
		// values, linear gives 0 and log gives 4.
		double min_X = 0;
		if (isForLogAxis) {
			min_X = Double.MAX_VALUE;
		}
		for (int i = 0; i < chartData.getItemCount(); i++) {
			for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
				Number num = chartData.getX(i, j);
				if (num != null) {
					if (isForLogAxis) {
						if (num.doubleValue() > 0) {
							min_X = num.doubleValue() < min_X ? num
									.doubleValue() : min_X;
						}
					} else {
						min_X = min_X < num.doubleValue() ? min_X : num
								.doubleValue();
					}
				}
			}
		}

		// No positive X value was seen, so 1 is used, which keeps the log axis defined.
		if (isForLogAxis && min_X == Double.MAX_VALUE) {
			min_X = 1.0D;
		}

		return min_X;
	}

	/**
	 * 气泡图Y值最小值
	 * 
	 * @param data
	 *            数据
	 * @param isForLogAxis
	 *            是否为计算对数坐标轴而取值
	 * @param maxDataLine 左、右坐标
	 * @return Y值最小值
	 */
	public double getMinValueFromData(ChartData data, boolean isForLogAxis,
			String maxDataLine) {
		BubbleChartData bubbleData = ChartXMLUtils.chartData4Bubble(data);
		double minDataValue = 0d;
		if (isForLogAxis) {
			minDataValue = Double.MAX_VALUE;
		}
		for (int j = 0; j < data.getCategoryLabelCount(); j++) {
			for (int i = 0; i < bubbleData.getItemCount(); i++) {
				Number num = bubbleData.getY(i, j);
				// Only series whose AttrAxisPosition matches maxDataLine count, which splits the Y
				// values between the left and the right axis.
				AttrAxisPosition position = (AttrAxisPosition) this
						.getConditionCollection().getDataSeriesCondition(
								AttrAxisPosition.class, i);
				if (num != null
						&& ComparatorUtils.equals(maxDataLine, position
								.getAxisPosition())) {
					if (isForLogAxis) {
						double value = num.doubleValue();
						// On a log axis only values strictly between 0 and 1 can lower the
						// minimum. For example, values 0.5, 3 and -2 give 0.5, and values 3 and 7
						// leave the sentinel, so the method returns 1.
						if (value < minDataValue && value < 1 && value > 0) {
							minDataValue = value;
						}
					} else {
						minDataValue = num.doubleValue() < minDataValue ? num
								.doubleValue() : minDataValue;
					}
				}
			}
		}

		// The sentinel can only survive in log mode, because the linear scan starts at 0.
		if (minDataValue == Double.MAX_VALUE) {
			return 1;
		}

		return minDataValue;
	}

	/**
	 * 获取左右坐标值
	 * 
	 * @param data
	 *            图表数据
	 * @param maxDataLine 左、右坐标
	 * @return 坐标轴最大值
	 */
	public double getMaxValueFromData(ChartData data, String maxDataLine) {
		BubbleChartData bubbleData = ChartXMLUtils.chartData4Bubble(data);
		// The scan starts at 0, so the maximum is never below 0 and series on other axis sides
		// leave it at 0.
		double maxSumValue = 0d;
		for (int j = 0; j < data.getCategoryLabelCount(); j++) {
			for (int i = 0; i < bubbleData.getItemCount(); i++) {
				Number num = bubbleData.getY(i, j);
				AttrAxisPosition position = (AttrAxisPosition) this
						.getConditionCollection().getDataSeriesCondition(
								AttrAxisPosition.class, i);
				if (num != null
						&& ComparatorUtils.equals(position.getAxisPosition(),
								maxDataLine)) {
					maxSumValue = num.doubleValue() > maxSumValue ? num
							.doubleValue() : maxSumValue;
				}
			}
		}

		// The maximum is compared with the linear minimum for the same side; if they are equal,
		// for example both 0 when no Y value is on this side, 10 is added so the axis range is not
		// empty, giving 10.
		if (maxSumValue == this.getMinValueFromData(data, false, maxDataLine)) {
			return (maxSumValue + 10);
		}

		return maxSumValue;
	}

	/**
	 * 添加系列到PlotGlyph
	 * 
	 * @param plotGlyph
	 *            PlotGlyph
	 * @param data
	 *            图表数据
	 */
	protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
		this.addSeriesByIndex(plotGlyph, ChartXMLUtils.chartData4Bubble(data));
	}

	/**
	 * 根据索引来添加每个系列的DataPoint
	 * 
	 * @param plotGlyph
	 *            PlotGlyph
	 * @param chartData
	 *            数据定义
	 */
	private void addSeriesByIndex(PlotGlyph plotGlyph, BubbleChartData chartData) {
		for (int j = 0; j < chartData.getItemCount(); j++) {
			// Each item j becomes one series, added to the glyph before its points are filled in.
			DataSeries dataSeries = createDataSeries(j);

			dataSeries.setSeriesName(Utils.objectToString(chartData
					.getPresentItem(j)));

			plotGlyph.addSeries(dataSeries);

			for (int i = 0; i < chartData.getCategoryLabelCount(); i++) {
				DataPoint4Bubble dataPoint = new DataPoint4Bubble();
				dataPoint.setCategoryIndex(i);
				dataPoint.setSeriesIndex(j);

				if (j < chartData.getItemCount()
						&& i < chartData.getCategoryLabelCount()) {
					Number x_Number = chartData.getX(j, i);
					Number y_Number = chartData.getY(j, i);
					Number z_Number = chartData.getSize(j, i);

					dataPoint.setX(x_Number == null ? 0.0D : x_Number
							.doubleValue());
					dataPoint.setValue(y_Number == null ? 0.0D : y_Number
							.doubleValue());
					dataPoint.setSizeValue(z_Number == null ? 0.0D : z_Number
							.doubleValue());

					// Any missing coordinate stores 0 in its place and marks the point as null, so
					// it keeps its category and series slot.
					if (x_Number == null || y_Number == null
							|| z_Number == null) {
						dataPoint.setValueIsNull(true);
					}
				}

				if (i < chartData.getCategoryLabelCount()) {
					dataPoint
							.setCategoryName(Utils.objectToString(chartData
									.getCategoryPresentLabel(i)));
					dataPoint.setCategoryOriginalName(Utils
							.objectToString(chartData.getCategoryOriginalLabel(i)));
				}

				if (j < chartData.getItemCount()) {
					dataPoint.setSeriesName(Utils.objectToString(chartData
							.getPresentItem(j)));
					dataPoint.setSeriesOriginalName(Utils
							.objectToString(chartData.getOriginalItem(j)));
				}

				dataSeries.addDataPoint(dataPoint);
			}
		}

		// Labels are created once, after all series and points are on the glyph.
		createDataPointLabel(plotGlyph);
	}

	/**
	 * 安装气泡图的PlotGlyph,需要安装一些特定的属性
	 * 
	 * @param bubblePlotGlyph
	 *            PlotGlyph
	 * @param chartData
	 *            数据定义
	 */
	public void install4PlotGlyph(BubblePlotGlyph bubblePlotGlyph,
			ChartData chartData) {
		// The inherited setup runs first, then the three bubble settings are copied onto the
		// glyph.
		super.install4PlotGlyph(bubblePlotGlyph, chartData);
		bubblePlotGlyph.setMaxBubblePixel(this.maxBubblePixel);
		bubblePlotGlyph
				.setSeriesEqualsBubbleType(this.seriesEqualsBubbleInWidthOrArea);
		bubblePlotGlyph.setShowNegativeBubble(this.isShowNegativeBubble());
	}

	/**
	 * 获取标签项数组
	 * 
	 * @param pg
	 *            PlotGlyph
	 * @return 标签项数组
	 */
	public LegendItem[] createLegendItems(PlotGlyph pg) {
		if (pg == null) {
			return new LegendItem[0];
		}

		int seriesCount = pg.getSeriesSize();
		return createLegendItems(pg, seriesCount);
	}

	protected LineMarkerIcon getLegendMarkerIcon(DataSeries ds, Color[] seriesColor) {
		LineMarkerIcon lineMarkerIcon = new LineMarkerIcon();

		Marker marker = new CircleFilledMarker();
		if (this.getLegend() != null) {
			// The legend dot is half the legend font's shown size at the current screen
			// resolution. Without a legend the marker keeps its default size.
			marker.setSize(this.getLegend().getFRFont().getShowSize(
					ScreenResolution.getScreenResolution())/2);
		}
		
		AttrColor attrColor = (AttrColor) getConditionCollection()
				.getDataSeriesCondition(AttrColor.class, ds, seriesColor);
		marker.setBackground(ColorBackground.getInstance(attrColor.getSeriesColor()));
		lineMarkerIcon.setMarker(marker);
		
		// Other conditions are applied after the circle marker and its colour are set.
		dealCondition(lineMarkerIcon, ds, seriesColor);

		return lineMarkerIcon;
	}
	
	/**
	 * 获取图表区名称
	 * 
	 * @return 图表区名称
	 */
	public String getPlotDataPaneName() {
		return "BubblePlot";
	}

	/**
	 * 判定是否匹配图表区
	 * 
	 * @param pt
	 *            图表区
	 * @return 匹配true
	 */
	public boolean matchPlotType(Plot pt) {
		return (pt instanceof BubblePlot);
	}

	public ChartData defaultChartData() {
		return BUBBLE_CHART_DATA;
	}

	public boolean equals(Object obj) {
		return obj instanceof BubblePlot && super.equals(obj)
				&& ((BubblePlot) obj).getMaxBubblePixel() == this.maxBubblePixel
				&& ((BubblePlot) obj).getSeriesEqualsBubbleInWidthOrArea() == this.seriesEqualsBubbleInWidthOrArea
				&& ((BubblePlot) obj).isShowNegativeBubble() == this.isShowNegativeBubble;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		// Each child node is checked, and only the BubblePlotAttr tag is handled here. Its
		// defaults (30, BUBBLE_WIDTH, true) match the field defaults.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			if (tagName.equals("BubblePlotAttr")) {
				this.setMaxBubblePixel(reader
						.getAttrAsDouble("bubbleSize", 30));
				this.setSeriesEqualsBubbleInWidthOrArea(reader.getAttrAsInt(
						"bubbleType", BUBBLE_WIDTH));
				this.setShowNegativeBubble(reader.getAttrAsBoolean("isNegative",
						true));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// The inherited content is written inside the BubblePlot tag, followed by the
		// BubblePlotAttr child that readXML looks for.
		writer.startTAG(BubblePlot.XML_TAG);

		super.writeXML(writer);

		writer.startTAG("BubblePlotAttr").attr("bubbleSize",
				this.maxBubblePixel).attr("bubbleType",
				this.getSeriesEqualsBubbleInWidthOrArea()).attr("isNegative",
				this.isShowNegativeBubble).end();

		writer.end();
	}
}
