/*
 * Stock chart plot with a category x axis, a price y axis and a second value axis for volume.
 * createPlotGlyph builds a StockPlotGlyph, runs the inherited install4PlotGlyph and then sizes the
 * axes with installAxisGlyph. addSeries2PlotGlyph turns every category into one stock data point
 * of a single series, and installAxisGlyph scans the same categories for the price and volume
 * ranges; both read the data through ChartXMLUtils.chartData4Stock. The constant arrays are the
 * sample returned by defaultChartData.
 */
package com.fr.chart.chartattr;

import com.fr.base.Utils;
import com.fr.chart.chartdata.ChartData;
import com.fr.chart.chartdata.StockChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.DataPoint4Stock;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RectanglePlotGlyph;
import com.fr.chart.chartglyph.StockPlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * 股价图: 分类轴为日期, 纵轴为价格, 第二纵轴为成交量. 只有一个系列, 每个分类一个K线.
 */
public class StockPlot extends RectanglePlot {
	private static final long serialVersionUID = -2872001627217669633L;

	/**
	 * Seven-day sample for defaultChartData, passed in the constructor order dates, opens, highs,
	 * lows, closes, volumes.
	 */
	private static final Object[] DATES = {"2010-08-23", "2010-08-24", "2010-08-25", "2010-08-26", "2010-08-27", "2010-08-28", "2010-08-29"};
	private static final Object[] VOLUMES = {"300", "450", "380", "520", "410", "600", "350"};
	private static final Object[] OPENS = {"30", "32", "35", "33", "36", "38", "37"};
	private static final Object[] HIGHS = {"34", "36", "37", "37", "39", "40", "39"};
	private static final Object[] LOWS = {"28", "31", "32", "31", "34", "36", "35"};
	private static final Object[] CLOSES = {"32", "35", "33", "36", "38", "37", "36"};

	public StockPlot() {
		this.setxAxis(new CategoryAxis());
		this.setyAxis(new ValueAxis());
		this.setSecondAxis(new ValueAxis(4));
	}

	public PlotGlyph createPlotGlyph(ChartData chartData) {
		StockPlotGlyph glyph = new StockPlotGlyph();
		install4PlotGlyph(glyph, chartData);
		installAxisGlyph(glyph, chartData);
		return glyph;
	}

	/**
	 * 一个系列, 每个分类一个点, 点上记着成交量, 开盘, 最高, 最低与收盘价; 没有最高或最低价的点为空.
	 */
	protected void addSeries2PlotGlyph(PlotGlyph plot, ChartData data) {
		StockChartData stockData = ChartXMLUtils.chartData4Stock(data);
		if (stockData == null) {
			// Data that can't be read as stock data leaves the plot with no series.
			return;
		}
		DataSeries series = createDataSeries(0);
		series.setSeriesName(Inter.getLocText("ChartF-Stock"));
		plot.addSeries(series);
		for (int i = 0; i < stockData.getCategoryLabelCount(); i++) {
			DataPoint4Stock dp = new DataPoint4Stock();
			dp.setSeriesIndex(0);
			dp.setCategoryIndex(i);
			dp.setCategoryName(Utils.objectToString(stockData.getCategoryPresentLabel(i)));
			dp.setCategoryOriginalName(Utils.objectToString(stockData.getCategoryOriginalLabel(i)));
			dp.setSeriesName(series.getSeriesName());
			Number high = stockData.getHigh(i);
			Number low = stockData.getLow(i);
			Number close = stockData.getClose(i);
			// Missing numbers become NaN rather than null, so initValues always receives five
			// doubles.
			dp.initValues(toDouble(stockData.getVolume(i)), toDouble(stockData.getOpen(i)),
					toDouble(high), toDouble(low), toDouble(close));
			// High, low and close are all needed for a point to carry a value; open and volume may
			// be missing. Example: close 36 with no low gives a point marked null, though its open
			// and volume are still stored.
			if (high == null || low == null || close == null) {
				dp.setValueIsNull(true);
			} else {
				dp.setValue(close.doubleValue());
			}
			series.addDataPoint(dp);
		}
		// Called once after the loop, when every point is already in the series.
		createDataPointLabel(plot);
	}

	private static double toDouble(Number n) {
		return n == null ? Double.NaN : n.doubleValue();
	}

	/**
	 * 纵轴按最低最高价, 第二纵轴按成交量(从0开始)
	 */
	public void installAxisGlyph(RectanglePlotGlyph glyph, ChartData chartData) {
		StockChartData stockData = ChartXMLUtils.chartData4Stock(chartData);
		AxisGlyph xAxisGlyph = getxAxis().createAxisGlyph(chartData);
		xAxisGlyph.setAxisType("xAxis");
		xAxisGlyph.setDrawBetweenTick(true);
		glyph.setxAxisGlyph(xAxisGlyph);

		// Starting min at the largest double and max at the most negative one lets the first low
		// and high found replace them.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		// Starting at 0 means the volume range never falls below 0, even for negative volumes.
		double maxVolume = 0;
		// Null stock data runs no iterations and leaves the starting values.
		for (int i = 0; stockData != null && i < stockData.getCategoryLabelCount(); i++) {
			Number low = stockData.getLow(i);
			Number high = stockData.getHigh(i);
			Number volume = stockData.getVolume(i);
			if (low != null) {
				min = Math.min(min, low.doubleValue());
			}
			if (high != null) {
				max = Math.max(max, high.doubleValue());
			}
			if (volume != null) {
				maxVolume = Math.max(maxVolume, volume.doubleValue());
			}
		}
		// min above max means no low or high was found, for instance with empty data, and the
		// price range becomes 0 to 0. Example: lows 28 and 31 with highs 34 and 36 give a range of
		// 28 to 36.
		if (min > max) {
			min = 0;
			max = 0;
		}
		AxisGlyph yAxisGlyph = getyAxis().createAxisGlyph(chartData);
		yAxisGlyph.setAxisType("yAxis");
		yAxisGlyph.initMinMaxValue(min, max);
		glyph.setyAxisGlyph(yAxisGlyph);

		// Without a second axis, volume gets no axis glyph.
		if (getSecondAxis() != null) {
			AxisGlyph secondGlyph = getSecondAxis().createAxisGlyph(chartData);
			secondGlyph.setAxisType("secondAxis");
			secondGlyph.initMinMaxValue(0, maxVolume);
			glyph.setSecondAxisGlyph(secondGlyph);
		}
	}

	public boolean matchPlotType(Plot plot) {
		return plot instanceof StockPlot;
	}

	public ChartData createNullChartData() {
		// One empty value for each of the six fields gives a single blank category.
		return new StockChartData(new Object[]{""}, new Object[]{""}, new Object[]{""}, new Object[]{""}, new Object[]{""}, new Object[]{""});
	}

	public ChartData defaultChartData() {
		return new StockChartData(DATES, OPENS, HIGHS, LOWS, CLOSES, VOLUMES);
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("StockPlot");
		// The inherited attributes are written inside the StockPlot element.
		super.writeXML(writer);
		writer.end();
	}

	public boolean equals(Object obj) {
		// StockPlot adds no fields, so equality is the type check plus the inherited state.
		return obj instanceof StockPlot && super.equals(obj);
	}
}
