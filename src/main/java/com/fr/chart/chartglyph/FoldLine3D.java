/*
 * Builds a 3D fold line: moveTo, lineTo and closePath collect a path of plan points, and draw and
 * getShape turn it into a back face at z - depth plus one four-sided side per segment. Every
 * corner goes through the Projection to become a screen point. draw paints the back face first,
 * then darkens the series colour held in colorInfo for the sides and puts it back afterwards.
 * moveTo clears the points and the closed flag, so each new path has to begin with it.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ColorInfo;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 立体的折线: 平面上的一串点在深度z处, 向里伸出depth的厚度. 画出背面与各段的侧面,
 * 正面由子类画.
 */
public class FoldLine3D extends SpecialGlyph {
	private static final long serialVersionUID = 2741019867125431870L;

	private double z;
	private double depth;
	/**
	 * Points of the path as Point2D.Double in plan coordinates. getPoint_list returns this list
	 * itself, so a caller that adds to it changes the glyph.
	 */
	private List point_list = new ArrayList();
	/**
	 * Whether a last side joins the final point back to the first. Only closePath sets it and only
	 * moveTo clears it.
	 */
	private boolean closed = false;
	private Projection projection = new Projection();
	private ColorInfo colorInfo = new ColorInfo();

	public FoldLine3D(double z, double depth) {
		this.z = z;
		this.depth = depth;
	}

	public double getZ() {
		return z;
	}

	public double getDepth() {
		return depth;
	}

	public List getPoint_list() {
		return point_list;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	public ColorInfo getColorInfo() {
		return colorInfo;
	}

	public void setColorInfo(ColorInfo colorInfo) {
		this.colorInfo = colorInfo;
	}

	/**
	 * Throws away any earlier points and the closed flag, so a glyph holds one path at a time.
	 */
	public void moveTo(float x, float y) {
		point_list.clear();
		closed = false;
		point_list.add(new Point2D.Double(x, y));
	}

	public void lineTo(float x, float y) {
		point_list.add(new Point2D.Double(x, y));
	}

	public void closePath() {
		closed = true;
	}

	/**
	 * 先画背面, 再画每段的侧面; 颜色取条件属性给的颜色, 侧面稍暗.
	 */
	public void draw(Graphics g, int drawTime) {
		// With fewer than two points there is no segment, so nothing is painted. A null colorInfo
		// also paints nothing.
		if (colorInfo == null || point_list.size() < 2) {
			return;
		}
		colorInfo.paint(g, getFacePath(z - depth));
		// The colour is read before it is darkened so it can be put back after the sides. Without
		// that, each call to draw would darken it again.
		Color color = colorInfo.getSeriesAttrColor() == null ? null : colorInfo.getSeriesAttrColor().getSeriesColor();
		if (color != null) {
			colorInfo.getSeriesAttrColor().setSeriesColor(color.darker());
		}
		// An open path of n points has n - 1 sides and a closed one has n. For example, 4 points
		// give 3 or 4 sides, and (i + 1) % 4 maps i = 3 to point 0 for the closing side.
		int count = closed ? point_list.size() : point_list.size() - 1;
		for (int i = 0; i < count; i++) {
			colorInfo.paint(g, getSidePath(i, (i + 1) % point_list.size()));
		}
		if (color != null) {
			colorInfo.getSeriesAttrColor().setSeriesColor(color);
		}
	}

	/**
	 * Projects every point at faceZ and closes the outline, so the face is a polygon even when the
	 * path itself is open.
	 */
	private GeneralPath getFacePath(double faceZ) {
		GeneralPath path = new GeneralPath();
		for (int i = 0; i < point_list.size(); i++) {
			Point2D p = (Point2D) point_list.get(i);
			Point2D pp = projection.projectee(p.getX(), p.getY(), faceZ);
			if (i == 0) {
				path.moveTo((float) pp.getX(), (float) pp.getY());
			} else {
				path.lineTo((float) pp.getX(), (float) pp.getY());
			}
		}
		path.closePath();
		return path;
	}

	/**
	 * Goes along the segment at the front depth z, then back along it at z - depth in reverse
	 * order, so the outline runs round the side without crossing itself.
	 */
	private GeneralPath getSidePath(int from, int to) {
		Point2D a = (Point2D) point_list.get(from);
		Point2D b = (Point2D) point_list.get(to);
		Point2D a1 = projection.projectee(a.getX(), a.getY(), z);
		Point2D b1 = projection.projectee(b.getX(), b.getY(), z);
		Point2D b2 = projection.projectee(b.getX(), b.getY(), z - depth);
		Point2D a2 = projection.projectee(a.getX(), a.getY(), z - depth);
		GeneralPath path = new GeneralPath();
		path.moveTo((float) a1.getX(), (float) a1.getY());
		path.lineTo((float) b1.getX(), (float) b1.getY());
		path.lineTo((float) b2.getX(), (float) b2.getY());
		path.lineTo((float) a2.getX(), (float) a2.getY());
		path.closePath();
		return path;
	}

	/**
	 * 背面与侧面合成的形状
	 */
	public Shape getShape() {
		GeneralPath path = new GeneralPath();
		if (point_list.size() < 2) {
			return path;
		}
		// The face and the sides are appended with connect set to false, so each stays a separate
		// sub-path of the shape.
		path.append(getFacePath(z - depth), false);
		int count = closed ? point_list.size() : point_list.size() - 1;
		for (int i = 0; i < count; i++) {
			path.append(getSidePath(i, (i + 1) % point_list.size()), false);
		}
		return path;
	}

	public boolean equals(Object obj) {
		return obj instanceof FoldLine3D && ((FoldLine3D) obj).z == z && ((FoldLine3D) obj).depth == depth
				&& ComparatorUtils.equals(((FoldLine3D) obj).point_list, point_list)
				&& ComparatorUtils.equals(((FoldLine3D) obj).colorInfo, colorInfo);
	}

	/**
	 * Each point is copied, so changing the clone's points leaves this glyph's points as they
	 * were.
	 */
	public Object clone() throws CloneNotSupportedException {
		FoldLine3D cloned = (FoldLine3D) super.clone();
		cloned.point_list = new ArrayList();
		for (int i = 0; i < point_list.size(); i++) {
			cloned.point_list.add(((Point2D) point_list.get(i)).clone());
		}
		if (colorInfo != null) {
			cloned.colorInfo = (ColorInfo) colorInfo.clone();
		}
		return cloned;
	}

	/**
	 * Points are written as an array of {x, y} objects in list order. projection and colorInfo are
	 * left out when they are null.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("z", z);
		jo.put("depth", depth);
		JSONArray points = new JSONArray();
		for (int i = 0; i < point_list.size(); i++) {
			Point2D p = (Point2D) point_list.get(i);
			points.put(new JSONObject().put("x", p.getX()).put("y", p.getY()));
		}
		jo.put("points", points);
		jo.put("closed", closed);
		if (projection != null) {
			jo.put("projection", projection.toJSONObject());
		}
		if (colorInfo != null) {
			jo.put("colorInfo", colorInfo.toJSONObject());
		}
		return jo;
	}
}
