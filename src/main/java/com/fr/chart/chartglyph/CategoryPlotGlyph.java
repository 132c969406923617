/*
 * A category plot that may be stacked and that, for 3D subclasses, reserves room for depth and
 * paints background walls. Both get3DDeep and get3DOffset feed the bounds trim and the wall
 * drawing, so the two always use the same offset. The expected order is to trim the plot bounds
 * before the axes are placed, to record the wall front from the final plot bounds, and then to
 * draw the walls. draw3DInfo draws nothing until wallBounds has been set.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 分类绘图区图元: 可以堆积. 立体的分类图(实现Plot3DGlyph)在这里预留厚度并画出背景墙.
 */
public abstract class CategoryPlotGlyph extends RectanglePlotGlyph {
	private static final long serialVersionUID = 1794226722264436431L;

	private static final Color WALL_COLOR = new Color(240, 240, 240);
	private static final Color WALL_LINE_COLOR = new Color(192, 192, 192);

	private boolean isStacked = false;
	/**
	 * 立体图背景墙的正面区域, 以绘图区左上角为原点
	 */
	private Rectangle2D wallBounds;

	public boolean isStacked() {
		return isStacked;
	}

	public void setStacked(boolean isStacked) {
		this.isStacked = isStacked;
	}

	/**
	 * 立体图的厚度, 不是立体图时为0
	 */
	protected double get3DDeep() {
		// Plots that are not 3D have no depth, so the trim and the wall offset become zero.
		if (!(this instanceof Plot3DGlyph)) {
			return 0;
		}
		Plot3DGlyph glyph3D = (Plot3DGlyph) this;
		// -1 means no fixed depth. Any other value, 0 included, is used as is; otherwise the base
		// depth is projected, or taken raw when there is no projection.
		if (glyph3D.getDeep() != -1) {
			return glyph3D.getDeep();
		}
		Projection projection = glyph3D.getProjection();
		return projection == null ? glyph3D.getDeepBase() : projection.projecteeDeep(glyph3D.getDeepBase());
	}

	private Point2D get3DOffset() {
		Projection projection = this instanceof Plot3DGlyph ? ((Plot3DGlyph) this).getProjection() : null;
		if (projection == null) {
			return new Point2D.Double(0, 0);
		}
		// Offset of a point pushed back by the depth; a point that moves up and right gives a
		// positive x and a negative y.
		return projection.projectee(0, 0, -get3DDeep());
	}

	/**
	 * 布置坐标轴前, 从绘图区中扣出厚度投影后占的位置: 右边与上边
	 */
	protected void resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph() {
		Rectangle2D bounds = getBounds();
		if (bounds == null) {
			return;
		}
		Point2D offset = get3DOffset();
		// Only the rightward and upward parts of the offset are removed. For example, offset (12,
		// -8) on bounds (0, 0, 200, 100) gives (0, 8, 188, 92), while a leftward or downward
		// offset removes nothing. Width and height never drop below 0.
		double dx = Math.max(0, offset.getX());
		double dy = Math.max(0, -offset.getY());
		setBounds(new Rectangle2D.Double(bounds.getX(), bounds.getY() + dy,
				Math.max(0, bounds.getWidth() - dx), Math.max(0, bounds.getHeight() - dy)));
	}

	/**
	 * 记下背景墙的正面: 与布置好的绘图区同大
	 */
	protected void resetAxisGlyphCubicWithPlotBounds(Rectangle2D plotBounds) {
		if (plotBounds == null) {
			wallBounds = null;
			return;
		}
		// The wall keeps only the size at origin (0, 0), because draw3DInfo works in coordinates
		// relative to the plot's top-left corner.
		wallBounds = new Rectangle2D.Double(0, 0, plotBounds.getWidth(), plotBounds.getHeight());
	}

	/**
	 * 画立体图的背景墙(后面, 左面与底面)和纵轴的网格线, 坐标以绘图区左上角为原点
	 */
	protected void draw3DInfo(Graphics g, int resolution) {
		if (wallBounds == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		// The caller's paint is saved here and restored at the end, after every wall and grid
		// line.
		Paint paint = g2d.getPaint();
		Point2D offset = get3DOffset();
		double dx = offset.getX();
		double dy = offset.getY();
		double x = wallBounds.getX();
		double y = wallBounds.getY();
		double w = wallBounds.getWidth();
		double h = wallBounds.getHeight();

		// The back wall is the front face shifted by the offset; the left wall and floor join the
		// front's left and bottom edges to the back's.
		GeneralPath back = quad(x + dx, y + dy, x + w + dx, y + dy, x + w + dx, y + h + dy, x + dx, y + h + dy);
		GeneralPath left = quad(x, y, x + dx, y + dy, x + dx, y + h + dy, x, y + h);
		GeneralPath floor = quad(x, y + h, x + dx, y + h + dy, x + w + dx, y + h + dy, x + w, y + h);
		g2d.setPaint(WALL_COLOR);
		g2d.fill(back);
		g2d.fill(left);
		g2d.setPaint(WALL_COLOR.darker());
		g2d.fill(floor);
		g2d.setPaint(WALL_LINE_COLOR);
		g2d.draw(back);
		g2d.draw(left);
		g2d.draw(floor);

		AxisGlyph yAxis = getyAxisGlyph();
		// Grid lines are skipped when the style is 0, when there is no colour, or when the unit is
		// not positive, since a unit of 0 or less would never end the loop.
		if (yAxis != null && yAxis.getMainGridStyle() != 0 && yAxis.getMainUnit() > 0 && yAxis.getMainGridColor() != null) {
			g2d.setPaint(yAxis.getMainGridColor());
			// Lines start one unit above the minimum, which the floor edge already marks. Each
			// line runs back along the left wall and then across the back wall.
			for (double v = yAxis.getMinValue() + yAxis.getMainUnit(); v <= yAxis.getMaxValue(); v += yAxis.getMainUnit()) {
				Point2D p = yAxis.getPoint2D(v);
				g2d.draw(new Line2D.Double(x, p.getY(), x + dx, p.getY() + dy));
				g2d.draw(new Line2D.Double(x + dx, p.getY() + dy, x + w + dx, p.getY() + dy));
			}
		}
		g2d.setPaint(paint);
	}

	private static GeneralPath quad(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
		GeneralPath path = new GeneralPath();
		path.moveTo((float) x1, (float) y1);
		path.lineTo((float) x2, (float) y2);
		path.lineTo((float) x3, (float) y3);
		path.lineTo((float) x4, (float) y4);
		path.closePath();
		return path;
	}

	public boolean equals(Object obj) {
		// Only the stacking flag is compared here on top of the superclass's equality; wallBounds
		// is not compared.
		return obj instanceof CategoryPlotGlyph && super.equals(obj) && ((CategoryPlotGlyph) obj).isStacked == isStacked;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("isStacked", isStacked);
		return jo;
	}
}
