/*
 * Lays out and draws a range chart. layoutAxisGlyph hands the plot bounds to rangeAxisGlyph and
 * stores the result as the plot bounds. layoutDataSeriesGlyph then turns series 0 and 1 into one
 * horizontal bar per point index, from minimum to maximum. Series 2 becomes thin vertical bars and
 * every later series becomes triangles under the bar. Both layout steps return early, and draw
 * skips the axis, while rangeAxisGlyph or the bounds are null.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * 范围图的绘图区: 一条横向的数值轴, 第一个系列为最小值, 第二个为最大值, 画出两者间的横条;
 * 其后的系列(平均值, 当前值)画成竖线与三角标记.
 */
public class RangePlotGlyph extends PlotGlyph {
	private static final long serialVersionUID = -7412964215436722019L;
	public static final String XML_TAG = "RangePlotGlyph";

	private RangeAxisGlyph rangeAxisGlyph;
	/**
	 * Scales the bar: bar height is seriesWidth * 4 with a floor of 1, so the default 4 gives 16.
	 */
	private double seriesWidth = 4;

	public RangePlotGlyph() {
	}

	public RangeAxisGlyph getRangeAxisGlyph() {
		return rangeAxisGlyph;
	}

	public void setRangeAxisGlyph(RangeAxisGlyph rangeAxisGlyph) {
		this.rangeAxisGlyph = rangeAxisGlyph;
	}

	public double getSeriesWidth() {
		return seriesWidth;
	}

	public void setSeriesWidth(double seriesWidth) {
		this.seriesWidth = seriesWidth;
	}

	/**
	 * 坐标轴占绘图区下方, 其余为画范围的区域
	 */
	public void layoutAxisGlyph(int resolution) {
		if (rangeAxisGlyph == null || getBounds() == null) {
			return;
		}
		Rectangle2D bounds = getBounds();
		Rectangle2D plotBounds = getBounds();
		rangeAxisGlyph.setBounds(bounds);
		rangeAxisGlyph.setPlotZeroBounds(bounds);
		// plotBounds is passed through the axis label handling and calculateAxisGlyph, then stored
		// back as this plot's bounds by setBounds.
		rangeAxisGlyph.dealPlotBoundsWithAxisLabel(plotBounds, resolution);
		rangeAxisGlyph.dealPlotBoundsWithLabelInHorizontal(plotBounds);
		rangeAxisGlyph.calculateAxisGlyph(plotBounds);
		setBounds(plotBounds);
	}

	public void layoutDataSeriesGlyph(int resolution) {
		// At least two series are needed, because the bar always takes series 0 as the minimum and
		// series 1 as the maximum.
		if (rangeAxisGlyph == null || getBounds() == null || getSeriesSize() < 2) {
			return;
		}
		Color[] colors = createColors4Series();
		// centerY is half the plot height with no y offset, so every shape here uses coordinates
		// relative to the plot bounds' own origin.
		double centerY = getBounds().getHeight() / 2;
		// Example: seriesWidth 4 gives 16; seriesWidth 0.1 gives max(1, 0.4) = 1.
		double barHeight = Math.max(1, seriesWidth * 4);
		DataSeries minSeries = getSeries(0);
		DataSeries maxSeries = getSeries(1);
		// Pairs run only up to the shorter of the two series. An index with a null minimum or
		// maximum is skipped and gets no shape.
		for (int j = 0; j < minSeries.getDataPointCount() && j < maxSeries.getDataPointCount(); j++) {
			DataPoint min = minSeries.getDataPoint(j);
			DataPoint max = maxSeries.getDataPoint(j);
			if (min.isValueIsNull() || max.isValueIsNull()) {
				continue;
			}
			double x1 = rangeAxisGlyph.getPointInBounds(min.getValue()).getX();
			double x2 = rangeAxisGlyph.getPointInBounds(max.getValue()).getX();
			// min and abs keep the width positive when the maximum lies left of the minimum: x1 =
			// 120 and x2 = 40 give a rectangle at x 40, width 80, from centerY - 8 to centerY + 8
			// when the height is 16.
			Rectangle2D rect = new Rectangle2D.Double(Math.min(x1, x2), centerY - barHeight / 2, Math.abs(x2 - x1), barHeight);
			ShapeGlyph bar = new ShapeGlyph(rect);
			// The bar belongs to the maximum point and takes its conditional style. The minimum
			// point gets only a zero-width rectangle at the bar's left edge as its shape.
			bar.dealCondition(getConditionCollection(), max, colors);
			max.setDrawImpl(bar);
			min.setShape(new Rectangle2D.Double(Math.min(x1, x2), centerY - barHeight / 2, 0, barHeight));
			dealDataPointLabel(min, resolution);
			dealDataPointLabel(max, resolution);
		}
		for (int i = 2; i < getSeriesSize(); i++) {
			DataSeries series = getSeries(i);
			for (int j = 0; j < series.getDataPointCount(); j++) {
				DataPoint dp = series.getDataPoint(j);
				if (dp.isValueIsNull()) {
					continue;
				}
				double x = rangeAxisGlyph.getPointInBounds(dp.getValue()).getX();
				GeneralPath path = new GeneralPath();
				// Series 2 becomes a 2-pixel-wide rectangle reaching a full bar height above and
				// below the centre; height 16 spans centerY - 16 to centerY + 16.
				if (i == 2) {
					path.moveTo((float) x - 1, (float) (centerY - barHeight));
					path.lineTo((float) x + 1, (float) (centerY - barHeight));
					path.lineTo((float) x + 1, (float) (centerY + barHeight));
					path.lineTo((float) x - 1, (float) (centerY + barHeight));
				} else {
					// Series 3 and later become a triangle with its apex on the bar's lower edge
					// and a base barHeight wide, barHeight further down.
					double top = centerY + barHeight / 2;
					path.moveTo((float) x, (float) top);
					path.lineTo((float) (x - barHeight / 2), (float) (top + barHeight));
					path.lineTo((float) (x + barHeight / 2), (float) (top + barHeight));
				}
				path.closePath();
				ShapeGlyph mark = new ShapeGlyph(path);
				mark.dealCondition(getConditionCollection(), dp, colors);
				dp.setDrawImpl(mark);
				dealDataPointLabel(dp, resolution);
			}
		}
		// Runs once, after every point has its label, so labels can be arranged together.
		dealLabelBoundsInOrder();
	}

	/**
	 * 先画背景, 再画坐标轴与范围
	 */
	public void draw(Graphics g, int resolution) {
		// Background first. The axis is drawn in coordinates shifted to the plot origin, and the
		// shift is undone so super.draw sees the original transform.
		drawInfo(g);
		if (rangeAxisGlyph != null && getBounds() != null) {
			Graphics2D g2d = (Graphics2D) g;
			Rectangle2D bounds = getBounds();
			g2d.translate(bounds.getX(), bounds.getY());
			rangeAxisGlyph.draw(g, resolution);
			g2d.translate(-bounds.getX(), -bounds.getY());
		}
		super.draw(g, resolution);
	}

	public String getPlotGlyphType() {
		return XML_TAG;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("seriesWidth", seriesWidth);
		if (rangeAxisGlyph != null) {
			jo.put("rangeAxisGlyph", rangeAxisGlyph.toJSONObject());
		}
		return jo;
	}
}
