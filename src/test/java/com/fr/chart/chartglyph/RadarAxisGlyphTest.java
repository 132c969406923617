package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;

import org.junit.Test;

public class RadarAxisGlyphTest {

	/**
	 * A custom main and minor unit of zero draw no ticks instead of looping forever.
	 */
	@Test(timeout = 10000)
	public void zeroUnitsDrawNoTicks() {
		RadarAxisGlyph axis = new RadarAxisGlyph();
		axis.setCategoryCount(3);
		axis.init(new Rectangle2D.Double(0, 0, 200, 200));
		axis.setShowAxisLabel(false);
		axis.setCustomMainUnit(true);
		// Both units are zero. There is no assertion: returning within the 10 s timeout is the
		// pass.
		axis.setMainUnit(new BigDecimal("0"));
		axis.setCustomSecUnit(true);
		axis.setSecUnit(0);
		Graphics2D g2d = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).createGraphics();
		axis.drawTicks(g2d, 96);
		g2d.dispose();
	}
}
