/*
 * Lays out and draws pie charts, with one pie per category and one slice per series. For each
 * category, layoutDataSeriesGlyph first calls initLabelData, which sets the shared radius field.
 * It then calls dealWithDataSeries, which reads that radius to build each slice's Arc2D,
 * ShapeGlyph and label bounds, so the two calls must stay in that order. After all pies are built,
 * overlapping labels are moved apart, and only then are lead lines drawn to their final positions.
 * Slices start at 90 degrees, and each takes 360 degrees times its share of the absolute values.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrContents;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 饼图的绘图区: 每个分类一个饼, 平分绘图区的宽; 每个系列是饼上的一块, 从正上方开始按比例逆时针排列.
 * 标签在块内, 或(位置6或显示引导线时)在饼外用引导线连到块上.
 */
public class PiePlotGlyph extends PlotGlyph {
	private static final long serialVersionUID = 3096213570916427402L;
	public static final String XML_TAG = "PiePlotGlyph";

	/**
	 * 分离时块向外移出半径的这个比例
	 */
	private static final double SEPARATE_RATE = 0.1;
	/**
	 * 饼占分给它的区域的比例, 有饼外标签时更小
	 */
	private static final double PIE_RATE = 0.8;
	private static final double PIE_RATE_WITH_OUTSIDE_LABEL = 0.6;
	/**
	 * 块内标签放在半径的这个比例处
	 */
	private static final double INSIDE_LABEL_RATE = 0.6;

	protected double radius = 0;
	/**
	 * When set, each slice is moved outwards from its pie's center by SEPARATE_RATE of the radius.
	 */
	protected boolean isSeparateOut = false;

	public PiePlotGlyph() {
	}

	public boolean isSeparateOut() {
		return isSeparateOut;
	}

	public void setSeparateOut(boolean isSeparateOut) {
		this.isSeparateOut = isSeparateOut;
	}

	public double getRadius() {
		return radius;
	}

	public void layoutDataSeriesGlyph(int resolution) {
		for (int i = 0; i < getCategoryCount(); i++) {
			initLabelData(i, resolution);
			dealWithDataSeries(i, resolution);
		}
		// Labels are moved apart before the lead lines are built, because each line ends at its
		// label's final bounds.
		dealLabelBoundsInOrder();
		dealLeadLineSeries();
	}

	/**
	 * 按绘图区与是否有饼外标签定出第categoryIndex个饼的半径
	 */
	protected void initLabelData(int categoryIndex, int resolution) {
		Rectangle2D bounds = getBounds();
		// With no bounds or no categories there is no pie, and the radius is zero.
		if (bounds == null || getCategoryCount() == 0) {
			radius = 0;
			return;
		}
		boolean hasOutsideLabel = false;
		for (int i = 0; i < getSeriesSize(); i++) {
			DataPoint dp = getSeries(i).getDataPoint(categoryIndex);
			// A single outside label is enough to shrink the whole pie and leave room for labels
			// around it.
			if (dp != null && dp.getDataLabel() != null && isOutsideLabel(i, categoryIndex)) {
				hasOutsideLabel = true;
				break;
			}
		}
		double averageWidth = bounds.getWidth() / getCategoryCount();
		double rate = hasOutsideLabel ? PIE_RATE_WITH_OUTSIDE_LABEL : PIE_RATE;
		// For example, a 600 by 300 plot with 3 categories gives averageWidth 200, so the radius
		// is min(200, 300) / 2 * 0.8 = 80, or 60 with an outside label.
		radius = deal4BestRad(Math.min(averageWidth, bounds.getHeight()) / 2 * rate, resolution);
	}

	protected double deal4BestRad(double radius, int resolution) {
		// Subclasses may adjust the radius; here it is only kept from going negative.
		return Math.max(0, radius);
	}

	/**
	 * 第categoryIndex个饼上各块的形状, 颜色与标签
	 */
	protected void dealWithDataSeries(int categoryIndex, int resolution) {
		for (int i = 0; i < getSeriesSize(); i++) {
			DataPoint dp = getSeries(i).getDataPoint(categoryIndex);
			// Missing and null points get no slice, no draw implementation and no label.
			if (dp == null || dp.isValueIsNull()) {
				continue;
			}
			Shape shape = getArc2D(dp);
			if (shape == null) {
				continue;
			}
			ShapeGlyph shapeGlyph = new ShapeGlyph(shape);
			// The slice starts from the series color palette, and the condition collection is
			// applied on top of it.
			shapeGlyph.dealCondition(getConditionCollection(), dp, createColors4Series());
			dp.setDrawImpl(shapeGlyph);
			placeLabel(dp, shape, i, categoryIndex, resolution);
		}
	}

	private void placeLabel(DataPoint dp, Shape shape, int seriesIndex, int categoryIndex, int resolution) {
		TextGlyph label = dp.getDataLabel();
		if (label == null || !(shape instanceof Arc2D)) {
			return;
		}
		Arc2D arc = (Arc2D) shape;
		Dimension2D dim = label.preferredDimensionWithNoRotation(resolution);
		// Angles grow counterclockwise, and on screen y points down, so the sine is subtracted
		// below.
		double midAngle = Math.toRadians(arc.getAngleStart() + arc.getAngleExtent() / 2);
		double cx = arc.getCenterX();
		double cy = arc.getCenterY();
		double r = arc.getWidth() / 2;
		if (isOutsideLabel(seriesIndex, categoryIndex)) {
			double labelRadius = changeRadius(categoryIndex, seriesIndex);
			double px = cx + labelRadius * Math.cos(midAngle);
			double py = cy - labelRadius * Math.sin(midAngle);
			// A label on the right half starts LABEL_GAP past its anchor, and a label on the left
			// half ends LABEL_GAP before it, so the text never runs back over the pie.
			double x = Math.cos(midAngle) >= 0 ? px + LABEL_GAP : px - dim.getWidth() - LABEL_GAP;
			label.setBounds(new Rectangle2D.Double(x, py - dim.getHeight() / 2, dim.getWidth(), dim.getHeight()));
			// The empty path marks this point as needing a lead line; dealLeadLineSeries replaces
			// it once label positions are final.
			if (dp instanceof DataPoint4Pie) {
				((DataPoint4Pie) dp).setLeadLine(new GeneralPath());
			}
		} else {
			// An inside label is centered at INSIDE_LABEL_RATE of the radius along the slice's
			// middle direction.
			double px = cx + r * INSIDE_LABEL_RATE * Math.cos(midAngle);
			double py = cy - r * INSIDE_LABEL_RATE * Math.sin(midAngle);
			label.setBounds(new Rectangle2D.Double(px - dim.getWidth() / 2, py - dim.getHeight() / 2, dim.getWidth(), dim.getHeight()));
		}
	}

	/**
	 * 标签位置定下后, 引导线从块的边上经过拐点连到标签
	 */
	protected void dealLeadLineSeries() {
		for (int i = 0; i < getSeriesSize(); i++) {
			DataSeries series = getSeries(i);
			for (int j = 0; j < series.getDataPointCount(); j++) {
				DataPoint dp = series.getDataPoint(j);
				// Processes only pie points that are marked for a lead line and still have placed
				// label bounds and an arc slice.
				if (!(dp instanceof DataPoint4Pie) || ((DataPoint4Pie) dp).getLeadLine() == null
						|| dp.getDataLabel() == null || dp.getDataLabel().getBounds() == null || !(dp.getShape() instanceof Arc2D)) {
					continue;
				}
				Arc2D arc = (Arc2D) dp.getShape();
				Rectangle2D labelBounds = dp.getDataLabel().getBounds();
				double midAngle = Math.toRadians(arc.getAngleStart() + arc.getAngleExtent() / 2);
				double r = arc.getWidth() / 2;
				// The line starts on the slice's rim at its middle angle.
				double sx = arc.getCenterX() + r * Math.cos(midAngle);
				double sy = arc.getCenterY() - r * Math.sin(midAngle);
				boolean right = Math.cos(midAngle) >= 0;
				double ey = labelBounds.getCenterY();
				double ex = right ? labelBounds.getX() : labelBounds.getMaxX();
				GeneralPath leadLine = new GeneralPath();
				leadLine.moveTo((float) sx, (float) sy);
				// The line bends at an elbow LABEL_GAP short of the label's near edge, level with
				// the label's vertical center, then runs straight to that edge.
				leadLine.lineTo((float) (right ? ex - LABEL_GAP : ex + LABEL_GAP), (float) ey);
				leadLine.lineTo((float) ex, (float) ey);
				((DataPoint4Pie) dp).setLeadLine(leadLine);
			}
		}
	}

	/**
	 * 是否用引导线把标签画在饼外
	 */
	protected boolean isOutsideLabel(int seriesIndex, int categoryIndex) {
		DataPoint dp = getSeries(seriesIndex).getDataPoint(categoryIndex);
		AttrContents contents = (AttrContents) getConditionCollection().getDataSeriesCondition(AttrContents.class, dp, null);
		// Position 6 or a shown guide line puts the label outside; without an AttrContents
		// condition the label stays inside.
		return contents != null && (contents.getPosition() == 6 || contents.isShowGuidLine());
	}

	/**
	 * 饼外标签所在的半径
	 */
	protected double changeRadius(int categoryIndex, int seriesIndex) {
		// Outside labels are anchored 10 percent beyond the rim.
		return radius * 1.1;
	}

	/**
	 * 第categoryIndex个饼的中心, 以绘图区左上角为原点
	 */
	protected Point2D getCenterPoint(int seriesIndex, int categoryIndex) {
		Rectangle2D bounds = getBounds();
		// Each category gets a column of equal width, and the pie sits in its middle. The max with
		// 1 avoids dividing by zero on an empty plot. For example, width 600 with 3 categories
		// puts category 1's center at x = 300.
		double averageWidth = bounds.getWidth() / Math.max(1, getCategoryCount());
		return new Point2D.Double(averageWidth * categoryIndex + averageWidth / 2, bounds.getHeight() / 2);
	}

	/**
	 * 第一块的起始角度: 正上方
	 */
	protected double getStartAngle(int seriesIndex, int categoryIndex) {
		return 90;
	}

	/**
	 * 块在饼中所占的比例(按绝对值)
	 */
	protected double getPercent(int seriesIndex, int categoryIndex) {
		double total = 0;
		// Absolute values of the non-null points are summed, so a negative value still takes a
		// share by its size.
		for (int i = 0; i < getSeriesSize(); i++) {
			DataPoint dp = getSeries(i).getDataPoint(categoryIndex);
			if (dp != null && !dp.isValueIsNull()) {
				total += Math.abs(dp.getValue());
			}
		}
		DataPoint dp = getSeries(seriesIndex).getDataPoint(categoryIndex);
		// A zero total or a missing point gives a zero share, and hence a slice of zero width.
		if (total <= 0 || dp == null || dp.isValueIsNull()) {
			return 0;
		}
		// For example, values 30, -10 and 60 give a total of 100, so the second series takes 0.1,
		// which is 36 degrees.
		return Math.abs(dp.getValue()) / total;
	}

	/**
	 * 块的起始角度: 起始角度加上之前各块的角度
	 */
	protected double getSeriesStartAngle(int categoryIndex, int seriesIndex) {
		double angle = getStartAngle(seriesIndex, categoryIndex);
		for (int i = 0; i < seriesIndex; i++) {
			// For example, with shares 0.3 and 0.1 before it, the third slice starts at 90 + 0.4 *
			// 360 = 234 degrees.
			angle += getPercent(i, categoryIndex) * 360;
		}
		return angle;
	}

	protected Shape getArc2D(DataPoint dp) {
		int seriesIndex = dp.getSeriesIndex();
		int categoryIndex = dp.getCategoryIndex();
		// The start angle is reduced modulo 360 before the arc is built.
		return getDataPointShape(getCenterPoint(seriesIndex, categoryIndex),
				getSeriesStartAngle(categoryIndex, seriesIndex) % 360, radius, seriesIndex, categoryIndex);
	}

	/**
	 * 以center为中心, 从startAngle开始按比例画出的扇形; 分离时沿中线移出
	 */
	protected Shape getDataPointShape(Point2D center, double startAngle, double radius, int seriesIndex, int categoryIndex) {
		if (center == null) {
			return null;
		}
		double extent = getPercent(seriesIndex, categoryIndex) * 360;
		double cx = center.getX();
		double cy = center.getY();
		if (isSeparateOut) {
			// When separated, the center moves along the slice's middle direction, for example by
			// 8 pixels for radius 80.
			double mid = Math.toRadians(startAngle + extent / 2);
			cx += radius * SEPARATE_RATE * Math.cos(mid);
			cy -= radius * SEPARATE_RATE * Math.sin(mid);
		}
		// The arc lies in a square box of side 2 * radius around the center, which may have been
		// moved, and is closed with Arc2D.PIE so it forms a filled wedge.
		return new Arc2D.Double(cx - radius, cy - radius, radius * 2, radius * 2, startAngle, extent, Arc2D.PIE);
	}

	/**
	 * 先画背景, 再画各块
	 */
	public void draw(Graphics g, int resolution) {
		drawInfo(g);
		drawSeries(g, resolution);
	}

	/**
	 * 只画各块与标签, 不画背景
	 */
	protected void drawSeries(Graphics g, int resolution) {
		// Calls PlotGlyph.draw directly, not this.draw, so a subclass that overrides draw can
		// reuse the series drawing without recursion, as the 3D pie does.
		super.draw(g, resolution);
	}

	public String getPlotGlyphType() {
		return XML_TAG;
	}

	public boolean equals(Object obj) {
		return obj instanceof PiePlotGlyph && super.equals(obj) && ((PiePlotGlyph) obj).isSeparateOut == isSeparateOut;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("isSeparateOut", isSeparateOut);
		// The radius written here is the one left by the last category laid out.
		jo.put("radius", radius);
		return jo;
	}
}
