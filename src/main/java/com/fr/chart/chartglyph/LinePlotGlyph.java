/*
 * Lays out a line plot series by series, each against its own y axis from getSeriesAxisGlyph. For
 * each series it builds one path through its points, a square marker glyph per non-null point and
 * the point labels. The path then goes to the straight or curve path routine. When the plot is not
 * stacked, the collected point coordinates also go to trend line fitting.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 折线图的绘图区: 每个系列一条折线(可以是曲线), 数据点上画标记点.
 */
public class LinePlotGlyph extends CategoryPlotGlyph {
	private static final long serialVersionUID = 6938227412009184725L;
	public static final String XML_TAG = "LinePlotGlyph";

	private static final double MARKER_SIZE = 10;

	/**
	 * Selects dealCurveLinePath instead of dealCommonLinePath for each series path.
	 */
	private boolean isCurve = false;

	public LinePlotGlyph() {
	}

	public boolean isCurve() {
		return isCurve;
	}

	public void setCurve(boolean isCurve) {
		this.isCurve = isCurve;
	}

	public void layoutDataSeriesGlyph(int resolution) {
		for (int i = 0; i < getSeriesSize(); i++) {
			dealLine4PlotGlyph(getSeries(i), this, getxAxisGlyph(), getSeriesAxisGlyph(i), resolution);
		}
		dealLabelBoundsInOrder();
	}

	/**
	 * 按坐标轴布置一个系列的折线与标记点. 堆积时值加上之前系列的和.
	 * 空值在断开时使折线断开, 否则跳过.
	 */
	public void dealLine4PlotGlyph(DataSeries series, RectanglePlotGlyph host, AxisGlyph xAxisGlyph, AxisGlyph yAxisGlyph, int resolution) {
		if (series == null || xAxisGlyph == null || yAxisGlyph == null) {
			return;
		}
		// When values sit between ticks, 0.5 moves each point to the middle of its category slot.
		double offset = xAxisGlyph.isDrawBetweenTick() ? 0.5 : 0;
		GeneralPath path = new GeneralPath();
		boolean started = false;
		int count = 0;
		// The first pass counts non-null points, so xs and ys hold exactly the drawn points, in
		// order, for trend fitting.
		for (int i = 0; i < series.getDataPointCount(); i++) {
			if (!series.getDataPoint(i).isValueIsNull()) {
				count++;
			}
		}
		double[] xs = new double[count];
		double[] ys = new double[count];
		int index = 0;
		for (int i = 0; i < series.getDataPointCount(); i++) {
			DataPoint dp = series.getDataPoint(i);
			if (dp.isValueIsNull()) {
				// Resetting started makes the next non-null point open a new subpath with moveTo,
				// which leaves a gap. Without the break the line joins straight across the null.
				if (isNullValueBreak()) {
					started = false;
				}
				continue;
			}
			double value = getDataPointPercentValue(series.getSeriesIndex(), i);
			if (isStacked()) {
				// Stacked lines add the sum of the earlier series at the same index, so y is the
				// running total.
				value += getPreSum4Area(series.getSeriesIndex(), i);
			}
			double x = xAxisGlyph.getBounds().getX() + xAxisGlyph.getPoint2D(xAxisGlyph.getTickIndex4Value(i) + offset).getX();
			Point2D yPoint = yAxisGlyph.getPointInBounds(value);
			double y = yAxisGlyph.getBounds().getY() + yPoint.getY();
			if (!started) {
				path.moveTo((float) x, (float) y);
				started = true;
			} else {
				path.lineTo((float) x, (float) y);
			}
			MarkerGlyph markerGlyph = new MarkerGlyph();
			// A 10 by 10 square centred on the point: a point at (100, 50) gives 95..105 by
			// 45..55.
			Rectangle2D markerShape = new Rectangle2D.Double(x - MARKER_SIZE / 2, y - MARKER_SIZE / 2, MARKER_SIZE, MARKER_SIZE);
			markerGlyph.setShape(markerShape);
			markerGlyph.dealCondition4Line(getConditionCollection(), dp, createColors4Series());
			dp.setDrawImpl(markerGlyph);
			xs[index] = x;
			ys[index] = y;
			index++;
			dealDataPointLabel(dp, resolution);
		}
		if (isCurve) {
			dealCurveLinePath(new GeneralPath(), path, series);
		} else {
			dealCommonLinePath(path, series);
		}
		// Stacked lines skip trend fitting, since their positions are running totals.
		if (!isStacked()) {
			trendLineFitting(xs, ys, series.getSeriesIndex());
		}
	}

	protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D dim, Rectangle2D bounds, int position) {
		return getDataPointLabelBoundsWithPosition4Line(dim, bounds, position);
	}

	public String getPlotGlyphType() {
		return XML_TAG;
	}

	public boolean equals(Object obj) {
		return obj instanceof LinePlotGlyph && super.equals(obj) && ((LinePlotGlyph) obj).isCurve == isCurve;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("isCurve", isCurve);
		return jo;
	}
}
