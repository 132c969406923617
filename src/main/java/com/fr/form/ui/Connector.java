/*
 * Holds a connection line as an ordered list of points, each consecutive pair forming one segment,
 * and answers geometry questions about it for an editor: nearness to a point, overlap with a
 * rectangle, edit handles and drawing. Most of the geometry expects horizontal or vertical
 * segments, and checkPoint prunes repeated and redundant collinear points. Identity rests on the
 * end points: hashCode and equals look only at the first and last point. Points are saved and
 * loaded as point child tags.
 */
package com.fr.form.ui;

import com.fr.base.GraphHelper;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 *  记录连接线按照连接的点的顺序构成的数据及相关操作
 *
 */
public class Connector implements XMLable {
    /**
     * Tolerance in pixels on each side of a segment, used by nearPoint.
     */
    private int unit = 5; // 拖动范围

	private static final long serialVersionUID = 4289688454029774161L;

	private ArrayList pointList = new ArrayList(); // 记录连接点

	/**
	 * Cached hash; 0 means not yet computed.
	 */
	private int code;

	public Connector() {
		super();
	}

	/**
	 * Replaces the points with the given list's contents and returns this for chaining.
	 */
	public Connector addAll(ArrayList arrayList) {
		pointList.clear();
		pointList.addAll(arrayList);
		return this;
	}

	/**
	 * Both end accessors throw on an empty list, as ArrayList.get does.
	 */
	public Point getStartPoint() {
		return (Point) (pointList.get(0));
	}

	public Point getEndPoint() {
		return (Point) (pointList.get(pointList.size() - 1));
	}

	public int getPointCount() {
		return pointList.size();
	}

	public void addPoint(int index, Point p) {
		pointList.add(index, p);
	}

	public Point getPointIndex(int i) {
		return (Point)pointList.get(i);
	}

	/**
	 * First pass drops a point equal to the next one; second pass drops the middle of three points
	 * sharing an x or a y, e.g. (0,0),(0,5),(0,9) becomes (0,0),(0,9). remove(Object) removes the
	 * first equal point in the list, and count is lowered so the loops stay in bounds.
	 */
	public void checkPoint() {
		int count = pointList.size();
		for (int i = 1; i < count; i++) {
			Point p1 = (Point) (pointList.get(i - 1));
			Point p2 = (Point) (pointList.get(i));
			if (p1.x == p2.x && p1.y == p2.y) {
				if (pointList.remove(p1)) {
					count--;
				}
			}
		}
		for (int i = 2; i < count; i++) {
			Point p1 = (Point) (pointList.get(i - 2));
			Point p2 = (Point) (pointList.get(i - 1));
			Point p3 = (Point) (pointList.get(i));
			if ((p1.x == p2.x && p1.x == p3.x) || (p1.y == p2.y && p1.y == p3.y)) {
				if (pointList.remove(p2)) {
					count--;
				}
			}
		}
	}

	/**
	 * Inclusive range test that accepts its bounds in either order.
	 */
	private boolean between(int a, int i1, int i2) {
		if (i1 > i2) {
			int temp = i1;
			i1 = i2;
			i2 = temp;
		}
		return a >= i1 && a <= i2;
	}

	/**
	 * True when an axis-aligned segment crosses the top or bottom edge (vertical segment) or the
	 * left or right edge (horizontal segment) within the rectangle's span; diagonal segments never
	 * count. Example: segment (10,0)-(10,50) against a rectangle spanning x 0..20 and y 20..30
	 * gives true.
	 */
	private boolean isOverGo(Point p1, Point p2, Rectangle rectangle) {
		if (!((p1.x == p2.x) || (p1.y == p2.y))) {
			return false;
		}
		return (p1.x == p2.x && between(p1.x, rectangle.x, rectangle.x + rectangle.width) && (between(rectangle.y,
				p1.y, p2.y) || between(rectangle.y + rectangle.height, p1.y, p2.y)))
				|| (p1.y == p2.y && between(p1.y, rectangle.y, rectangle.y + rectangle.height) && (between(
						rectangle.x, p1.x, p2.x) || between(rectangle.x + rectangle.width, p1.x, p2.x)));
	}
	
    /**
     * True when p lies within unit pixels across any horizontal or vertical segment and within its
     * length; needs at least one point.
     */
    public boolean nearPoint(Point p) {
        int count = pointList.size();
        Point p2 = (Point) pointList.get(0);
        for (int i = 1; i < count; i++) {
            Point p1 = p2;
            p2 = (Point) pointList.get(i);
            if (isNear(p1, p2, p)) {
                return true;
            }
        }
        return false;
    }
	
    private boolean isNear(Point s, Point e, Point p) {
        return s.x == e.x && between(p.x, s.x - unit, s.x + unit) && between(p.y, s.y, e.y) ||
                s.y == e.y && between(p.y, s.y - unit, s.y + unit) && between(p.x, s.x , e.x);
    }

	public boolean coveredByRectangle(Rectangle re) {
		int count = pointList.size();
		Point p2 = (Point) (pointList.get(0));
		for (int i = 1; i < count; i++) {
			Point p1 = p2;
			p2 = (Point) (pointList.get(i));
			if (isOverGo(p1, p2, re)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * One rectangle per segment, holding the start point in x and y and the end point's
	 * coordinates in the width and height slots rather than sizes.
	 */
	public Rectangle[] getEditableLineRectangle() {
		int count = pointList.size();
		if (count <= 1) {
			return new Rectangle[0];
		}
		Rectangle[] rects = new Rectangle[count - 1];
		Point p2 = (Point) (pointList.get(0));
		for (int i = 0; i < count - 1; i++) {
			Point p1 = p2;
			p2 = (Point) (pointList.get(i + 1));
			rects[i] = new Rectangle(p1.x, p1.y, p2.x, p2.y);
		}
		return rects;
	}

	/**
	 * A pair sharing x yields the vertical midpoint; any other pair is treated as horizontal and
	 * keeps p.y.
	 */
	public Point getMidPoint(Point p, Point pn) {
		if (p.x == pn.x) {
			return new Point(p.x, (p.y + pn.y) / 2);
		} else {
			return new Point((p.x + pn.x) / 2, p.y);
		}
	}

	/**
	 * Returns the start, one midpoint per segment, then the end, so n points give n+1 handles,
	 * e.g. three points give four.
	 */
	public Point[] getEditAblePoint() {
		int count = pointList.size();
		if (count <= 1) {
			return new Point[0];
		}
		ArrayList aList = new ArrayList();
		aList.add(getStartPoint());
		Point p2 = (Point) (pointList.get(0));
		for (int i = 0; i < count - 1; i++) {
			Point p1 = p2;
			p2 = (Point) (pointList.get(i + 1));
			aList.add(getMidPoint(p1, p2));
		}
		aList.add(getEndPoint());
		return (Point[])aList.toArray(new Point[aList.size()]);
	}
	
	public void draw(Graphics g) {
		Point[] pt = (Point[])pointList.toArray(new Point[pointList.size()]);
		for (int i = 0; i < pt.length - 1; i++) {
			GraphHelper.drawLine(g, pt[i].x, pt[i].y, pt[i + 1].x, pt[i + 1].y);
		}
		
	}

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("point".equals(tagName)) {
                // Each point child appends one point; missing coordinates read as 0.
                pointList.add(new Point(reader.getAttrAsInt("x", 0), reader
						.getAttrAsInt("y", 0)));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < pointList.size(); i++) {
			writer.startTAG("point").attr("x",
					((Point) (pointList.get(i))).x).attr("y",
					((Point) (pointList.get(i))).y).end();
		}
    }

    /**
     * Computed once from the start and end hashes, ordered so a line and its reverse hash alike;
     * later point changes do not update the cached value.
     */
    public int hashCode() {
        if (code == 0) {
            int res = 20;
			int i1 = ((Point) pointList.get(0)).hashCode();
			int i2 = ((Point) pointList.get(pointList.size() - 1)).hashCode();

			if (i1 > i2) {
				int temp = i1;
				i1 = i2;
				i2 = temp;
			}
			res = 89 * res + i1;
			res = 89 * res + i2;
			code = res;
        }
        return code;
    }

    public boolean equals(Object obj) {

		// Both connectors need at least two points; start must equal start and end must equal end,
		// so a reversed line is not equal.
		if (obj instanceof Connector && pointList.size() > 1 && ((Connector) obj).pointList.size() > 1) {

			Point start = ((Connector) obj).getStartPoint();
			Point oStart = getStartPoint();
			if (ComparatorUtils.equals(start, oStart)) {
				Point end = ((Connector) obj).getEndPoint();
				Point oEnd = getEndPoint();
				return ComparatorUtils.equals(end, oEnd);
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

    public Object clone() throws CloneNotSupportedException {
		return null;
	}
}
