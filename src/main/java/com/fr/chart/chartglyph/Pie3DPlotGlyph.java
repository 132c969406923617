/*
 * Draws a pie chart as a tilted disc with a thickness. getDataPointShape squashes each flat slice
 * vertically by a rate taken from the projection's elevation. getCenterPoint lifts every pie by
 * half the depth. draw first stacks darker copies of each slice downwards to form the side, and
 * the inherited series drawing then paints the tops, trend lines and labels over it.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 三维饼图的绘图区: 按投影的仰角把饼压扁, 向下伸出厚度画出侧面.
 */
public class Pie3DPlotGlyph extends PiePlotGlyph implements Object3D {
	private static final long serialVersionUID = -7390826211547317402L;
	public static final String XML_TAG = "Pie3DPlotGlyph";

	/**
	 * Thickness of the side in pixels; draw fills one shifted copy of the slice per pixel.
	 */
	private int depth = 20;
	private Projection projection = new Projection();

	public Pie3DPlotGlyph() {
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	/**
	 * 竖直方向的压扁比例: 仰角越小越扁
	 */
	private double getFlatRate() {
		// A null projection counts as looking straight down, which leaves the pie round.
		int elevation = projection == null ? 90 : projection.getElevation();
		// Elevation is clamped to 1..90 degrees and the sine is kept at 0.1 or more. For example,
		// 30 degrees gives 0.5, and 1 degree gives about 0.017, which is raised to 0.1.
		return Math.max(0.1, Math.sin(Math.toRadians(Math.max(1, Math.min(90, elevation)))));
	}

	protected Point2D getCenterPoint(int seriesIndex, int categoryIndex) {
		Point2D center = super.getCenterPoint(seriesIndex, categoryIndex);
		// Lifting the center by half the depth keeps the top and its downward side centered
		// together in the category's area.
		return new Point2D.Double(center.getX(), center.getY() - depth / 2.0);
	}

	/**
	 * 平面的扇形按中心压扁
	 */
	protected Shape getDataPointShape(Point2D center, double startAngle, double radius, int seriesIndex, int categoryIndex) {
		Shape shape = super.getDataPointShape(center, startAngle, radius, seriesIndex, categoryIndex);
		if (shape == null) {
			return null;
		}
		double rate = getFlatRate();
		if (shape instanceof Arc2D) {
			Arc2D arc = (Arc2D) shape;
			// The arc is rebuilt rather than transformed so it stays an Arc2D, which placeLabel
			// and dealLeadLineSeries need. For example, rate 0.5 turns a box whose top is 80 above
			// the center and whose height is 160 into one 40 above with height 80.
			return new Arc2D.Double(arc.getX(), center.getY() + (arc.getY() - center.getY()) * rate, arc.getWidth(),
					arc.getHeight() * rate, arc.getAngleStart(), arc.getAngleExtent(), arc.getArcType());
		}
		// Any other shape is scaled about the horizontal line through the center: it is moved to y
		// = 0, scaled, then moved back.
		AffineTransform transform = AffineTransform.getTranslateInstance(0, center.getY());
		transform.scale(1, rate);
		transform.translate(0, -center.getY());
		return transform.createTransformedShape(shape);
	}

	/**
	 * 先画各块向下的侧面(颜色较暗), 再画顶面与标签
	 */
	public void draw(Graphics g, int resolution) {
		drawInfo(g);
		Rectangle2D bounds = getBounds();
		if (bounds != null) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.translate(bounds.getX(), bounds.getY());
			Paint paint = g2d.getPaint();
			Composite composite = g2d.getComposite();
			for (int i = 0; i < getSeriesSize(); i++) {
				DataSeries series = getSeries(i);
				for (int j = 0; j < series.getDataPointCount(); j++) {
					DataPoint dp = series.getDataPoint(j);
					// Points with a null value, with no shape, or not drawn as a ShapeGlyph get no
					// side.
					if (dp.isValueIsNull() || dp.getShape() == null || !(dp.getDrawImpl() instanceof ShapeGlyph)) {
						continue;
					}
					ShapeGlyph top = (ShapeGlyph) dp.getDrawImpl();
					// Only a plain color background gives a side color; any other background falls
					// back to gray.
					Color color = top.getBackground() instanceof com.fr.base.background.ColorBackground
							? ((com.fr.base.background.ColorBackground) top.getBackground()).getColor() : Color.gray;
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, top.getAlpha()));
					g2d.setPaint(color == null ? Color.gray : color.darker());
					// Fills from the deepest offset up to 1 pixel below the top, so the copies
					// form a solid side that the top, drawn later, covers at offset 0.
					for (int d = depth; d > 0; d--) {
						g2d.fill(AffineTransform.getTranslateInstance(0, d).createTransformedShape(dp.getShape()));
					}
				}
			}
			// Paint, composite and translation are restored because the series drawing below
			// applies its own translation from the plot bounds.
			g2d.setComposite(composite);
			g2d.setPaint(paint);
			g2d.translate(-bounds.getX(), -bounds.getY());
		}
		// drawSeries does not call drawInfo, so the background is not painted again over the
		// sides.
		super.drawSeries(g, resolution);
	}

	public String getPlotGlyphType() {
		return XML_TAG;
	}

	public boolean equals(Object obj) {
		return obj instanceof Pie3DPlotGlyph && super.equals(obj) && ((Pie3DPlotGlyph) obj).depth == depth
				&& ComparatorUtils.equals(((Pie3DPlotGlyph) obj).projection, projection);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("depth", depth);
		if (projection != null) {
			jo.put("projection", projection.toJSONObject());
		}
		return jo;
	}
}
