/*
 * Pairs a style, fixed at construction, with a width and height that can be changed later.
 */
package com.fr.web.core.utils;

import com.fr.base.Style;

import java.awt.Dimension;

/**
 * A style with the size in pixels of what it is drawn on.
 */
public class StyleWithSize {

	private Style style;
	private int width;
	private int height;

	public StyleWithSize(Style style, int width, int height) {
		this.style = style;
		this.width = width;
		this.height = height;
	}

	public Style getStyle() {
		return style;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * A new Dimension is made on each call, so changing the returned one leaves this object's size
	 * as it is.
	 */
	public Dimension getDimension() {
		return new Dimension(width, height);
	}
}
