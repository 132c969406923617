/*
 * Lays out and paints a Gantt plot. layoutDataSeriesGlyph turns each Gantt data point into glyphs
 * stored on the point: a plan bar, an optional progress bar and optional marks for the real start
 * and end. Rows are placed by the y axis category and bars by the x axis time. draw either paints
 * the error image centred in the plot bounds or hands over to the parent draw. A non-null
 * errorImage switches both: layout skips all work and draw shows only the image.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * 甘特图的绘图区: 纵轴为步骤, 横轴为时间. 每个项目(系列)在每个步骤上画计划的横条,
 * 横条里按完成进度画深色的一段, 实际开始与结束处画三角标记. 数据不完整时只画错误图片.
 */
public class GanttPlotGlyph extends RectanglePlotGlyph {
	private static final long serialVersionUID = -5106223598738921533L;
	public static final String XML_TAG = "GanttPlotGlyph";

	private static final int DATE_VALUE_TYPE = 6;
	private static final double MARK_SIZE = 4;

	/**
	 * Transient, so Java serialization does not keep it; while it is set, layout does nothing and
	 * draw paints only this image.
	 */
	private transient Image errorImage;
	private String errorToopTip;

	public GanttPlotGlyph() {
	}

	public Image getErrorImage() {
		return errorImage;
	}

	public void setErrorImage(Image errorImage) {
		this.errorImage = errorImage;
	}

	public String getErrorToopTip() {
		return errorToopTip;
	}

	public void setErrorToopTip(String errorToopTip) {
		this.errorToopTip = errorToopTip;
	}

	/**
	 * 时间值在横轴上的位置(以绘图区左上角为原点)
	 */
	private double getDateX(AxisGlyph xAxis, double value) {
		double axisValue = value;
		// For a date axis the stored long is first turned into a date with long2Date and
		// DATE_VALUE_TYPE, then into an axis value for the axis main type; any other axis takes
		// the value as it is.
		if (xAxis instanceof DateAxisGlyph) {
			axisValue = ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long) value, DATE_VALUE_TYPE), ((DateAxisGlyph) xAxis).getMainType());
		}
		// getPointInBounds is relative to the axis bounds, so the bounds' x is added to get a
		// coordinate for the whole plot.
		return xAxis.getBounds().getX() + xAxis.getPointInBounds(axisValue).getX();
	}

	public void layoutDataSeriesGlyph(int resolution) {
		AxisGlyph xAxis = getxAxisGlyph();
		AxisGlyph yAxis = getyAxisGlyph();
		// With the error image set, no point glyphs are made, which matches draw painting only the
		// image.
		if (errorImage != null || xAxis == null || yAxis == null) {
			return;
		}
		int seriesCount = Math.max(1, getSeriesSize());
		Color[] colors = createColors4Series();
		for (int i = 0; i < getSeriesSize(); i++) {
			DataSeries series = getSeries(i);
			for (int j = 0; j < series.getDataPointCount(); j++) {
				DataPoint point = series.getDataPoint(j);
				if (!(point instanceof DataPoint4Gantt) || point.isValueIsNull()) {
					continue;
				}
				DataPoint4Gantt dp = (DataPoint4Gantt) point;
				// Category k's row spans from the axis point of k+1 to that of k. Each series gets
				// a slot of rowHeight/(seriesCount+1), and series i starts half a slot further
				// down. Example: a row 60 high with 2 series gives slots of 20, series 0 at 10..30
				// and series 1 at 30..50, leaving 10 free at each edge.
				double rowTop = yAxis.getBounds().getY() + yAxis.getPoint2D(dp.getCategoryIndex() + 1).getY();
				double rowBottom = yAxis.getBounds().getY() + yAxis.getPoint2D(dp.getCategoryIndex()).getY();
				double rowHeight = Math.abs(rowBottom - rowTop);
				double barHeight = rowHeight / (seriesCount + 1);
				double barTop = Math.min(rowTop, rowBottom) + barHeight * (i + 0.5);

				double startX = getDateX(xAxis, dp.getPlanStart());
				double endX = getDateX(xAxis, dp.getPlanEnd());
				// min and abs keep the width positive even when the plan end lies before the plan
				// start.
				Rectangle2D planRect = new Rectangle2D.Double(Math.min(startX, endX), barTop, Math.abs(endX - startX), barHeight);
				ShapeGlyph plan = new ShapeGlyph(planRect);
				plan.dealCondition(getConditionCollection(), dp, colors);
				// The plan bar's fill is replaced by the series color after
				// ChartBaseUtils.saturationDown, while the progress bar keeps the condition fill.
				// The unmodified color goes to the marks, which use gray when it is null.
				Color color = ((AttrColor) getConditionCollection().getDataSeriesCondition(AttrColor.class, dp, colors)).getSeriesColor();
				if (color != null) {
					plan.setBackground(ColorBackground.getInstance(ChartBaseUtils.saturationDown(color)));
				}
				dp.setPlanImpl(plan);

				// Progress is clamped to 0..1 and grows from the plan bar's left edge. A width of
				// 200 with progress 0.25 gives a bar 50 wide; progress of 0 or less gives no
				// progress glyph.
				double progress = Math.max(0, Math.min(1, dp.getProgress()));
				if (progress > 0) {
					ShapeGlyph progressGlyph = new ShapeGlyph(new Rectangle2D.Double(planRect.getX(), barTop, planRect.getWidth() * progress, barHeight));
					progressGlyph.dealCondition(getConditionCollection(), dp, colors);
					dp.setProgressImpl(progressGlyph);
				}
				// A real start or end of 0 or less counts as unset and gets no mark.
				if (dp.getRealStart() > 0) {
					dp.setRealStartImpl(createMark(getDateX(xAxis, dp.getRealStart()), barTop, color));
				}
				if (dp.getRealEnd() > 0) {
					dp.setRealEndImpl(createMark(getDateX(xAxis, dp.getRealEnd()), barTop, color));
				}
				dealDataPointLabel(dp, resolution);
			}
		}
		// Labels are arranged in one pass after every series has its glyphs.
		dealLabelBoundsInOrder();
	}

	/**
	 * 横条上方尖朝下的小三角
	 */
	private ShapeGlyph createMark(double x, double barTop, Color color) {
		GeneralPath path = new GeneralPath();
		// Tip at (x, barTop) on the bar's top edge; with MARK_SIZE 4 the base runs from x-4 to
		// x+4, 6 above the bar.
		path.moveTo((float) x, (float) barTop);
		path.lineTo((float) (x - MARK_SIZE), (float) (barTop - MARK_SIZE * 1.5));
		path.lineTo((float) (x + MARK_SIZE), (float) (barTop - MARK_SIZE * 1.5));
		path.closePath();
		ShapeGlyph mark = new ShapeGlyph(path);
		mark.setBackground(ColorBackground.getInstance(color == null ? Color.gray : color));
		return mark;
	}

	/**
	 * 数据不完整时在绘图区中间画错误图片
	 */
	public void draw(Graphics g, int resolution) {
		if (errorImage != null && getBounds() != null) {
			Rectangle2D bounds = getBounds();
			// Centres the image in the bounds; an image larger than the bounds gets a negative
			// offset and overhangs evenly on both sides.
			int x = (int) (bounds.getX() + (bounds.getWidth() - errorImage.getWidth(null)) / 2);
			int y = (int) (bounds.getY() + (bounds.getHeight() - errorImage.getHeight(null)) / 2);
			((Graphics2D) g).drawImage(errorImage, x, y, null);
			return;
		}
		super.draw(g, resolution);
	}

	public String getPlotGlyphType() {
		return XML_TAG;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		// Only the tooltip text goes into the JSON, not the image.
		jo.put("errorToopTip", errorToopTip);
		return jo;
	}
}
