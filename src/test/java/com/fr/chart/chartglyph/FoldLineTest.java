/*
 * Renders fold lines into small ARGB images and reads single pixels back to see what was painted.
 * Also checks that the curve smoothing keeps the path's points, and what a 3D fold line writes to
 * JSON. Every image starts fully transparent, so a pixel value of 0 means nothing was drawn there.
 */
package com.fr.chart.chartglyph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLineStyle;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class FoldLineTest {

	@Test
	public void lineIsPaintedInItsColour() {
		// A horizontal segment at y = 10 from x = 5 to x = 45, so x = 25 lies in its middle.
		GeneralPath path = new GeneralPath();
		path.moveTo(5, 10);
		path.lineTo(45, 10);
		FoldLine line = new FoldLine(path);
		line.getLineStyleInfo().setAttrLineColor(new AttrColor(Color.red));

		BufferedImage image = new BufferedImage(50, 20, BufferedImage.TYPE_INT_ARGB);
		line.draw(image.getGraphics(), 96);
		// The pixel at the middle of the segment must be opaque red, with the same ARGB value as
		// Color.red.
		assertEquals(Color.red.getRGB(), image.getRGB(25, 10));
		// A pixel eight rows above the line must still be 0, fully transparent, so the stroke
		// stays narrow.
		assertEquals(0, image.getRGB(25, 2));
	}

	@Test
	public void lineStyleNoneDrawsNothing() {
		GeneralPath path = new GeneralPath();
		path.moveTo(5, 10);
		path.lineTo(45, 10);
		FoldLine line = new FoldLine(path);
		line.getLineStyleInfo().setAttrLineColor(new AttrColor(Color.red));
		// The assertion below expects a line style of 0 to draw nothing at all, even with a colour
		// set.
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
		// The points (0,0), (10,10) and (20,0) are smoothed into the empty curve path.
		FoldLine.curveTo(curve, path);
		// A bounding box reaching y = 10 shows the curve still reaches the middle point and is not
		// flattened under it.
		assertTrue(curve.getBounds2D().getMaxY() >= 10);
		// The curve must end at the last point of the source path, x = 20.
		assertEquals(20, curve.getCurrentPoint().getX(), 1e-6);
	}

	@Test
	public void foldLine3DJsonCarriesItsPoints() throws Exception {
		FoldLine3D line = new FoldLine3D(0, 10);
		line.moveTo(5, 10);
		line.lineTo(45, 20);
		// The JSON must report the path as closed, and closing it adds no third point.
		line.closePath();
		JSONObject jo = line.toJSONObject();
		JSONArray points = jo.getJSONArray("points");
		assertEquals(2, points.length());
		// Points keep their order, so index 1 holds the lineTo point with x = 45.
		assertEquals(45, points.getJSONObject(1).getDouble("x"), 1e-6);
		assertTrue(jo.getBoolean("closed"));
	}
}
