package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLable;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.io.Serializable;

/**
 * What fills the area behind a report, a cell, a chart or a widget: a colour, a texture, an image
 * and the like, one kind to a subclass.
 */
public abstract class Background implements XMLable, Serializable {

	/**
	 * Fills a shape with this background.
	 */
	public abstract void paint(Graphics g, Shape shape);

	/**
	 * Draws the outline of a shape, with the graphics' stroke, filled with this background.
	 */
	public void drawWithGradientLine(Graphics2D g2d, Shape shape) {
		// Filling the stroked outline lets the line itself carry a gradient or texture. Its width
		// comes from the graphics' current stroke.
		paint(g2d, g2d.getStroke().createStrokedShape(shape));
	}

	/**
	 * The background for the browser; the subclasses put in what they are made of.
	 */
	public JSONObject toJSONObject() throws JSONException {
		// A subclass that does not override this sends an empty object.
		return new JSONObject();
	}

	public Object clone() throws CloneNotSupportedException {
		// This is a field-by-field copy, so a subclass holding mutable objects must copy them
		// itself.
		return super.clone();
	}
}
