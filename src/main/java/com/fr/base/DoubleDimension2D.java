/*
 * Holds a width and height as doubles that setSize can change, and counts as equal to any
 * Dimension2D with exactly the same width and height.
 */
package com.fr.base;

import java.awt.geom.Dimension2D;

/**
 * A Dimension2D with double width and height.
 */
public class DoubleDimension2D extends Dimension2D implements java.io.Serializable {
	private double width;
	private double height;

	public DoubleDimension2D() {
		this(0, 0);
	}

	public DoubleDimension2D(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Compares with == against any Dimension2D, not only this class, so a java.awt.Dimension of 3
	 * by 4 equals a DoubleDimension2D of 3.0 by 4.0.
	 */
	public boolean equals(Object obj) {
		return obj instanceof Dimension2D && ((Dimension2D) obj).getWidth() == width && ((Dimension2D) obj).getHeight() == height;
	}

	public int hashCode() {
		long bits = Double.doubleToLongBits(width) * 31 + Double.doubleToLongBits(height);
		return (int) (bits ^ (bits >>> 32));
	}

	public String toString() {
		return "DoubleDimension2D[width=" + width + ",height=" + height + "]";
	}
}
