/*
 * A line glyph that strokes one path with the colour, line style, alpha, shadow and outer glow
 * held in a LineStyleInfo, saving and restoring the graphics paint, stroke and composite around
 * the work. The static curveTo turns a polyline into a smooth curve through the same points, so a
 * curved path can be built before it is given to a FoldLine. Cloning copies both the path and the
 * style. Equality compares the style and the path's bounding box only.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.LineStyleInfo;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * 折线: 一条路径按线的样式(颜色, 线型, 透明度, 投影, 外发光)画出.
 */
public class FoldLine extends SpecialGlyph {
	private static final long serialVersionUID = -1398063364516826392L;

	private GeneralPath generalPath;
	private LineStyleInfo lineStyleInfo = new LineStyleInfo();

	public FoldLine() {
		this(new GeneralPath());
	}

	public FoldLine(GeneralPath generalPath) {
		this.generalPath = generalPath;
	}

	public GeneralPath getGeneralPath() {
		return generalPath;
	}

	public void setGeneralPath(GeneralPath generalPath) {
		this.generalPath = generalPath;
	}

	public LineStyleInfo getLineStyleInfo() {
		return lineStyleInfo;
	}

	public void setLineStyleInfo(LineStyleInfo lineStyleInfo) {
		this.lineStyleInfo = lineStyleInfo;
	}

	public Shape getShape() {
		return generalPath;
	}

	/**
	 * 没有颜色或线型为0时不画
	 */
	public void draw(Graphics g, int page) {
		if (generalPath == null || lineStyleInfo == null) {
			return;
		}
		Color color = lineStyleInfo.getAttrLineColor() == null ? null : lineStyleInfo.getAttrLineColor().getSeriesColor();
		// A missing line style counts as style 1, so a line with a colour still draws; only an
		// explicit 0 suppresses it.
		int style = lineStyleInfo.getAttrLineStyle() == null ? 1 : lineStyleInfo.getAttrLineStyle().getLineStyle();
		if (color == null || style == 0) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Paint paint = g2d.getPaint();
		Stroke stroke = g2d.getStroke();
		Composite composite = g2d.getComposite();
		// The stroke is set before the effects so that the glow and shadow follow the outline of a
		// line of the same width.
		g2d.setStroke(GraphHelper.getStroke(style));
		// Glow is painted first, then shadow, then the line on top. The effects are painted before
		// the alpha composite is set, so the alpha does not fade them.
		if (lineStyleInfo.getOuterLight() != null) {
			lineStyleInfo.getOuterLight().paint(g2d, g2d.getStroke().createStrokedShape(generalPath));
		}
		if (lineStyleInfo.getShadow() != null) {
			lineStyleInfo.getShadow().paint(g2d, g2d.getStroke().createStrokedShape(generalPath));
		}
		float alpha = lineStyleInfo.getAttrAlpha() == null ? 1f : lineStyleInfo.getAttrAlpha().getAlpha();
		// A missing alpha attribute means fully opaque.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		g2d.setPaint(color);
		g2d.draw(generalPath);
		g2d.setComposite(composite);
		g2d.setStroke(stroke);
		g2d.setPaint(paint);
	}

	/**
	 * 把折线source的每一段拐点换成平滑的曲线, 追加到target. 每个子路径单独处理.
	 */
	public static void curveTo(GeneralPath target, GeneralPath source) {
		if (target == null || source == null) {
			return;
		}
		List points = new ArrayList();
		float[] coords = new float[6];
		for (PathIterator it = source.getPathIterator(null); !it.isDone(); it.next()) {
			int type = it.currentSegment(coords);
			if (type == PathIterator.SEG_MOVETO) {
				// Each move-to finishes the previous subpath as its own curve. Close segments are
				// ignored, so closed subpaths come out open.
				appendCurve(target, points);
				points = new ArrayList();
				points.add(new float[]{coords[0], coords[1]});
			} else if (type == PathIterator.SEG_LINETO) {
				points.add(new float[]{coords[0], coords[1]});
			} else if (type == PathIterator.SEG_QUADTO) {
				// Only a curve segment's end point is kept; its control points are dropped and
				// recomputed by appendCurve.
				points.add(new float[]{coords[2], coords[3]});
			} else if (type == PathIterator.SEG_CUBICTO) {
				points.add(new float[]{coords[4], coords[5]});
			}
		}
		appendCurve(target, points);
	}

	/**
	 * Catmull-Rom 样条换成三次贝塞尔曲线, 曲线经过每个点.
	 */
	private static void appendCurve(GeneralPath target, List points) {
		if (points.isEmpty()) {
			return;
		}
		float[] first = (float[]) points.get(0);
		target.moveTo(first[0], first[1]);
		// For the segment p1 to p2, the control points are p1 + (p2 - p0) / 6 and p2 - (p3 - p1) /
		// 6, with p0 and p3 held at the ends. For the points (0,0), (10,10), (20,0), the first
		// segment gets controls (1.67, 1.67) and (6.67, 10). A single point yields only a move-to.
		for (int i = 0; i < points.size() - 1; i++) {
			float[] p0 = (float[]) points.get(Math.max(0, i - 1));
			float[] p1 = (float[]) points.get(i);
			float[] p2 = (float[]) points.get(i + 1);
			float[] p3 = (float[]) points.get(Math.min(points.size() - 1, i + 2));
			target.curveTo(p1[0] + (p2[0] - p0[0]) / 6, p1[1] + (p2[1] - p0[1]) / 6,
					p2[0] - (p3[0] - p1[0]) / 6, p2[1] - (p3[1] - p1[1]) / 6,
					p2[0], p2[1]);
		}
	}

	public boolean equals(Object obj) {
		// Paths are compared only by their bounding boxes, so two different paths with the same
		// box compare equal.
		return obj instanceof FoldLine && ComparatorUtils.equals(((FoldLine) obj).lineStyleInfo, lineStyleInfo)
				&& ComparatorUtils.equals(((FoldLine) obj).generalPath == null ? null : ((FoldLine) obj).generalPath.getBounds2D(),
				generalPath == null ? null : generalPath.getBounds2D());
	}

	public Object clone() throws CloneNotSupportedException {
		FoldLine cloned = (FoldLine) super.clone();
		if (generalPath != null) {
			cloned.generalPath = (GeneralPath) generalPath.clone();
		}
		if (lineStyleInfo != null) {
			cloned.lineStyleInfo = (LineStyleInfo) lineStyleInfo.clone();
		}
		return cloned;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		if (generalPath != null) {
			// The path is exported in the form built by ChartBaseUtils.generalPath2JS, and the
			// series colour is also added as a CSS colour when present.
			jo.put("path", com.fr.chart.base.ChartBaseUtils.generalPath2JS(generalPath));
		}
		if (lineStyleInfo != null) {
			jo.put("lineStyleInfo", lineStyleInfo.toJSONObject());
			Color c = lineStyleInfo.getAttrLineColor() == null ? null : lineStyleInfo.getAttrLineColor().getSeriesColor();
			if (c != null) {
				jo.put("lineColor", StableUtils.javaColorToCSSColor(c));
			}
		}
		return jo;
	}
}
