package com.fr.chart.chartglyph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLineStyle;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class FoldLineTest {

	@Test
	public void lineIsPaintedInItsColour() {
		GeneralPath path = new GeneralPath();
		path.moveTo(5, 10);
		path.lineTo(45, 10);
		FoldLine line = new FoldLine(path);
		line.getLineStyleInfo().setAttrLineColor(new AttrColor(Color.red));

		// An ARGB image starts fully transparent, so an untouched pixel reads 0.
		BufferedImage image = new BufferedImage(50, 20, BufferedImage.TYPE_INT_ARGB);
		line.draw(image.getGraphics(), 96);
		// (25, 10) lies on the line from (5, 10) to (45, 10); (25, 2) lies off it.
		assertEquals(Color.red.getRGB(), image.getRGB(25, 10));
		assertEquals(0, image.getRGB(25, 2));
	}

	@Test
	public void lineStyleNoneDrawsNothing() {
		GeneralPath path = new GeneralPath();
		path.moveTo(5, 10);
		path.lineTo(45, 10);
		FoldLine line = new FoldLine(path);
		line.getLineStyleInfo().setAttrLineColor(new AttrColor(Color.red));
		// The same red line with style 0 leaves the image untouched.
		line.getLineStyleInfo().setAttrLineStyle(new AttrLineStyle(0));

		BufferedImage image = new BufferedImage(50, 20, BufferedImage.TYPE_INT_ARGB);
		line.draw(image.getGraphics(), 96);
		assertEquals(0, image.getRGB(25, 10));
	}

	@Test
	public void curveStillPassesThroughThePoints() {
		GeneralPath path = new GeneralPath();
		path.moveTo(0, 0);
		path.lineTo(10, 10);
		path.lineTo(20, 0);
		GeneralPath curve = new GeneralPath();
		FoldLine.curveTo(curve, path);
		// The curve through (0, 0), (10, 10) and (20, 0) must still reach y 10 and end at x 20.
		assertTrue(curve.getBounds2D().getMaxY() >= 10);
		assertEquals(20, curve.getCurrentPoint().getX(), 1e-6);
	}
}
