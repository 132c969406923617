package com.fr.stable.unit;

import java.io.Serializable;

/**
 * A rectangle of UNIT lengths: its top left corner and its size.
 */
public class UnitRectangle implements Serializable, Cloneable {

	/**
	 * Public and reassignable, so changing a field changes hashCode while the rectangle sits in a
	 * hash set.
	 */
	public UNIT x = UNIT.ZERO;
	public UNIT y = UNIT.ZERO;
	public UNIT width = UNIT.ZERO;
	public UNIT height = UNIT.ZERO;

	public UnitRectangle() {
	}

	public UnitRectangle(UNIT x, UNIT y, UNIT width, UNIT height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public UnitRectangle(UnitRectangle r) {
		// Shares r's UNITs, which hold a final length, so changing r's fields later leaves this
		// one as it is.
		this(r.x, r.y, r.width, r.height);
	}

	public void setWidth(UNIT width) {
		this.width = width;
	}

	public void setHeight(UNIT height) {
		this.height = height;
	}

	/**
	 * True when the two rectangles share some area; rectangles without area share none.
	 */
	public boolean intersects(UnitRectangle r) {
		// A rectangle without area meets nothing, not even one it lies inside.
		if (!width.more_than_zero() || !height.more_than_zero() || !r.width.more_than_zero() || !r.height.more_than_zero()) {
			return false;
		}
		// Edges do not count: x 0 width 10 and x 10 width 5 only touch, giving false.
		return r.x.toFU() < x.toFU() + width.toFU() && x.toFU() < r.x.toFU() + r.width.toFU()
				&& r.y.toFU() < y.toFU() + height.toFU() && y.toFU() < r.y.toFU() + r.height.toFU();
	}

	/**
	 * The area both rectangles cover. When they do not meet, the width or height is not positive.
	 */
	public UnitRectangle intersection(UnitRectangle r) {
		// Not checked for overlap: x 0 width 10 and x 15 width 5 give x 15 width -5, so test the
		// width first.
		long x1 = Math.max(x.toFU(), r.x.toFU());
		long y1 = Math.max(y.toFU(), r.y.toFU());
		long x2 = Math.min(x.toFU() + width.toFU(), r.x.toFU() + r.width.toFU());
		long y2 = Math.min(y.toFU() + height.toFU(), r.y.toFU() + r.height.toFU());
		return new UnitRectangle(FU.getInstance(x1), FU.getInstance(y1), FU.getInstance(x2 - x1), FU.getInstance(y2 - y1));
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof UnitRectangle)) {
			return false;
		}
		UnitRectangle r = (UnitRectangle) obj;
		return x.equals(r.x) && y.equals(r.y) && width.equals(r.width) && height.equals(r.height);
	}

	public int hashCode() {
		return ((x.hashCode() * 31 + y.hashCode()) * 31 + width.hashCode()) * 31 + height.hashCode();
	}

	public String toString() {
		return "[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
	}
}
