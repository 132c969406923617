/*
 * Checks that ColorSelect4Shape selects the region of the clicked colour in an image, and selects
 * nothing for a click outside the image.
 */
package com.fr.chart.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ColorSelect4ShapeTest {

	/**
	 * A 30 by 30 white image with a red 10 by 10 square whose top left corner is at (5, 5).
	 */
	private static BufferedImage createMap() {
		BufferedImage image = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 30, 30);
		g.setColor(Color.red);
		g.fillRect(5, 5, 10, 10);
		return image;
	}

	@Test
	public void clickSelectsTheRegionOfItsColour() {
		ColorSelect4Shape select = new ColorSelect4Shape();
		select.makesureImage(createMap());
		// (8, 9) lies inside the red square, so the selection's bounds are exactly that square.
		select.makesureClickPoint(8, 9);
		assertEquals(new Rectangle2D.Double(5, 5, 10, 10), select.getSelectedPath().getBounds2D());
	}

	@Test
	public void clickOutsideTheImageSelectsNothing() {
		ColorSelect4Shape select = new ColorSelect4Shape();
		select.makesureImage(createMap());
		// x = 40 is past the image's width of 30.
		select.makesureClickPoint(40, 8);
		assertTrue(select.getSelectedPath().getBounds2D().isEmpty());
	}
}
