/*
 * Lays out a scatter plot. For each series that has a y axis, every non-null XY point is placed by
 * the shared x axis and that series' y axis and given a 10-pixel square marker. The points are
 * also joined into one path, finished as a curve or as straight segments, and their pixel
 * coordinates are passed to trend line fitting. Nothing is laid out without an x axis, and labels
 * are arranged once after all series.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * 散点图的绘图区: 每个点按x, y值放在两条数值轴上, 画标记点; 系列的线样式有线型时连成折线或曲线.
 */
public class XYScatterPlotGlyph extends RectanglePlotGlyph {
	private static final long serialVersionUID = -4415863620893962416L;
	public static final String XML_TAG = "XYScatterPlotGlyph";

	private static final double MARKER_SIZE = 10;

	private boolean isCurve = false;

	public XYScatterPlotGlyph() {
	}

	public boolean isCurve() {
		return isCurve;
	}

	public void setCurve(boolean isCurve) {
		this.isCurve = isCurve;
	}

	public void layoutDataSeriesGlyph(int resolution) {
		AxisGlyph xAxisGlyph = getxAxisGlyph();
		if (xAxisGlyph == null) {
			return;
		}
		for (int i = 0; i < getSeriesSize(); i++) {
			DataSeries series = getSeries(i);
			AxisGlyph yAxisGlyph = getSeriesAxisGlyph(i);
			if (yAxisGlyph == null) {
				continue;
			}
			GeneralPath path = new GeneralPath();
			boolean started = false;
			// First pass counts non-null points to size the coordinate arrays used for trend
			// fitting.
			int count = 0;
			for (int j = 0; j < series.getDataPointCount(); j++) {
				if (!series.getDataPoint(j).isValueIsNull()) {
					count++;
				}
			}
			double[] xs = new double[count];
			double[] ys = new double[count];
			int index = 0;
			for (int j = 0; j < series.getDataPointCount(); j++) {
				DataPoint dp = series.getDataPoint(j);
				if (dp.isValueIsNull() || !(dp instanceof DataPoint4XY)) {
					// With null-value break on, a skipped point makes the next valid point open a
					// new subpath with moveTo; otherwise the line runs straight across the gap.
					if (isNullValueBreak()) {
						started = false;
					}
					continue;
				}
				// getPointInBounds gives positions relative to the axis bounds, so the bounds'
				// origin is added to get plot coordinates.
				double x = xAxisGlyph.getBounds().getX() + xAxisGlyph.getPointInBounds(((DataPoint4XY) dp).getX()).getX();
				double y = yAxisGlyph.getBounds().getY() + yAxisGlyph.getPointInBounds(dp.getValue()).getY();
				if (!started) {
					path.moveTo((float) x, (float) y);
					started = true;
				} else {
					path.lineTo((float) x, (float) y);
				}
				MarkerGlyph markerGlyph = new MarkerGlyph();
				// Square centred on the point: a point at (50, 80) gets the rectangle (45, 75, 10,
				// 10).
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
				// The curve variant receives a new empty path alongside the collected straight
				// path.
				dealCurveLinePath(new GeneralPath(), path, series);
			} else {
				dealCommonLinePath(path, series);
			}
			// Trend lines are fitted in pixel coordinates, not in data values.
			trendLineFitting(xs, ys, i);
		}
		dealLabelBoundsInOrder();
	}

	/**
	 * Labels use the line-chart placement rules.
	 */
	protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D dim, Rectangle2D bounds, int position) {
		return getDataPointLabelBoundsWithPosition4Line(dim, bounds, position);
	}

	public String getPlotGlyphType() {
		return XML_TAG;
	}

	public boolean equals(Object obj) {
		return obj instanceof XYScatterPlotGlyph && super.equals(obj) && ((XYScatterPlotGlyph) obj).isCurve == isCurve;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("isCurve", isCurve);
		return jo;
	}
}
