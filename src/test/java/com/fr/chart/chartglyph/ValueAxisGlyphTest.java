package com.fr.chart.chartglyph;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

public class ValueAxisGlyphTest {

	/**
	 * A range of 3 to 37 becomes 0 to 40 in steps of 10, and a left axis over a plot 400 high puts
	 * 20 half way up.
	 */
	@Test
	public void rangeIsRoundedToTheUnitAndValuesMapUpwards() {
		ValueAxisGlyph axis = new ValueAxisGlyph();
		axis.setPosition(AxisGlyph.LEFT);
		axis.initMinMaxValue(3, 37);
		assertEquals(0, axis.getMinValue(), 0);
		assertEquals(40, axis.getMaxValue(), 0);
		assertEquals(10, axis.getMainUnit(), 0);

		// The plot starts at (50, 20) and is 200 wide and 400 high.
		axis.calculateAxisGlyph(new Rectangle2D.Double(50, 20, 200, 400));
		Point2D p = axis.getPoint2D(20);
		// The point is relative to the plot, and the left axis lies at x 0. 20 is half of 0 to 40,
		// so it lands at 200 of 400.
		assertEquals(0, p.getX(), 1e-9);
		assertEquals(200, p.getY(), 1e-9);
	}

	@Test
	public void customMinimumIsKept() {
		ValueAxisGlyph axis = new ValueAxisGlyph();
		axis.setCustomMinValue(true);
		axis.setMinValue(-15);
		axis.initMinMaxValue(3, 37);
		// The custom minimum is kept as set, while the maximum is still rounded up to 40.
		assertEquals(-15, axis.getMinValue(), 0);
		assertEquals(40, axis.getMaxValue(), 0);
	}
}
