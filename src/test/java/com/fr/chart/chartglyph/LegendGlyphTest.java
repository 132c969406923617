package com.fr.chart.chartglyph;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class LegendGlyphTest {

	/**
	 * Painting the legend leaves the caller's clip as it was, so what is painted after it is not cut.
	 */
	@Test
	public void legendRestoresTheClip() {
		LegendGlyph legend = new LegendGlyph();
		legend.setBounds(new Rectangle2D.Double(10, 10, 20, 20));
		Graphics2D g = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB).createGraphics();
		// The clip is set before drawing; the legend bounds lie inside it.
		g.setClip(0, 0, 90, 90);
		legend.draw(g, 96);
		assertEquals(new Rectangle(0, 0, 90, 90), g.getClip().getBounds());
	}
}
