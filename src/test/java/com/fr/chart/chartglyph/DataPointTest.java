/*
 * Checks two chart glyph behaviours: the percent label text a data point builds from its percent
 * value, and a bubble's draw leaving the Graphics2D composite and paint objects as it found them.
 */
package com.fr.chart.chartglyph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fr.chart.base.AttrContents;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class DataPointTest {

	/**
	 * Label contents without a percent format show the share as a percentage.
	 */
	@Test
	public void percentWithoutFormatIsShownAsPercentage() {
		DataPoint dp = new DataPoint();
		// A share of 0.25 is stored as a fraction, so the label must multiply by 100 to give 25.
		dp.setPercentValue(0.25);
		assertEquals("25%", dp.getPercentParaString(new AttrContents("${PERCENT}")));
	}

	@Test
	public void smallBubbleRestoresCompositeAndPaint() {
		Bubble bubble = new Bubble(10, 10, 5);
		bubble.getColorInfo().getSeriesAttrColor().setSeriesColor(Color.red);
		bubble.getColorInfo().getSeriesAttrAlpha().setAlpha(0.5f);
		Graphics2D g2d = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB).createGraphics();
		Composite composite = g2d.getComposite();
		Paint paint = g2d.getPaint();
		// A red series colour and an alpha of 0.5 mean the draw has cause to change the paint and
		// the composite; assertSame then requires the very objects read before the draw, not equal
		// copies.
		bubble.draw(g2d, 0);
		assertSame(composite, g2d.getComposite());
		assertSame(paint, g2d.getPaint());
	}
}
