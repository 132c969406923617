/*
 * Exercises Style: painting a filled, bordered cell into an image, derive methods that return new
 * styles, and equality and hashing. It also covers an XML round trip through BaseXMLUtils,
 * formatting of values as text, and the CSS map of drawn borders. Every style starts from
 * Style.getInstance() and is judged only by observable results.
 */
package com.fr.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.fr.base.background.ColorBackground;
import com.fr.base.background.PatternBackground;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.StringWriter;
import java.text.DecimalFormat;

public class StyleTest {

	@Test
	public void paintsAStyledCell() {
		Style style = Style.getInstance()
				.deriveBackground(ColorBackground.getInstance(Color.YELLOW))
				.deriveBorder(1, Color.RED, 1, Color.RED, 1, Color.RED, 1, Color.RED);
		// A new TYPE_INT_RGB image starts all black, so pixels outside the painted cell stay
		// black, which the check at (2, 2) uses.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// The cell sits 5 pixels in from the left and top of the 40 by 30 image, spanning x 5 to
		// 34 and y 5 to 24.
		Rectangle cell = new Rectangle(5, 5, 30, 20);
		Style.paintBackground(g, style, cell, new Rectangle(0, 0, 30, 20));
		Style.paintBorder(g, style, cell, new Rectangle(0, 0, 30, 20));
		Style.paintContent(g, "WWW", 96, style, cell, new Rectangle(0, 0, 30, 20));
		g.dispose();

		int textPixels = 0;
		// The scan stays 2 pixels inside the cell so the red border is not counted; any pixel that
		// is not yellow there is taken as text drawn by paintContent.
		for (int x = 7; x < 34; x++) {
			for (int y = 7; y < 24; y++) {
				if (image.getRGB(x, y) != Color.YELLOW.getRGB()) {
					textPixels++;
				}
			}
		}
		assertTrue(textPixels > 0);

		// The centre shows background, while (20, 5) lies on the top edge and (5, 15) on the left
		// edge, where the one-pixel borders fall.
		assertEquals(Color.YELLOW.getRGB(), image.getRGB(20, 15));
		assertEquals(Color.RED.getRGB(), image.getRGB(20, 5));
		assertEquals(Color.RED.getRGB(), image.getRGB(5, 15));
		assertEquals(Color.BLACK.getRGB(), image.getRGB(2, 2));
	}

	@Test
	public void deriveChangesOnlyTheNewStyle() {
		Style base = Style.getInstance();
		// Each derive call returns a new Style, so the chain applies alignment and then padding to
		// copies and leaves base untouched.
		Style derived = base.deriveHorizontalAlignment(4).derivePadding(5, 6);

		assertNotSame(base, derived);
		assertEquals(-1, base.getHorizontalAlignment());
		assertEquals(Style.DEFAULT_PADDING, base.getPaddingLeft());
		assertEquals(4, derived.getHorizontalAlignment());
		assertEquals(5, derived.getPaddingLeft());
		assertEquals(6, derived.getPaddingRight());
		// Attributes not derived, here the font, carry over unchanged.
		assertEquals(base.getFRFont(), derived.getFRFont());
	}

	@Test
	public void equalAttributesMakeEqualStyles() {
		Style a = Style.getInstance().deriveBorderTop(2, Color.BLUE);
		Style b = Style.getInstance().deriveBorderTop(2, Color.BLUE);
		assertEquals(a, b);
		// Equal styles must also hash alike so that hash-based collections treat them as one.
		assertEquals(a.hashCode(), b.hashCode());
		// Only the top border colour differs, and that alone makes the styles unequal.
		assertFalse(a.equals(b.deriveBorderTop(2, Color.GREEN)));
		assertFalse(a.equals(Style.getInstance()));
	}

	@Test
	public void aSavedStyleWithItsBackgroundReadsBackEqual() throws Exception {
		Style style = Style.getInstance().deriveHorizontalAlignment(0).deriveRotation(45)
				.deriveBackground(new PatternBackground(3, Color.BLUE, Color.WHITE))
				.deriveBorderBottom(6, Color.RED);
		StringWriter sw = new StringWriter();
		XMLPrintWriter writer = XMLPrintWriter.create(sw, false);
		BaseXMLUtils.writeStyle(writer, style);
		writer.close();

		// The style carries a pattern background, a rotation and a bottom border of type 6; what
		// is read back must be equal under Style.equals.
		assertEquals(style, BaseXMLUtils.readFullStyle(XMLableReader.createXMLableReader(sw.toString())));
	}

	@Test
	public void numericTextIsFormattedAsANumber() {
		// "1234.5" is text but parses as a number, so the format applies; "abc" does not parse and
		// comes back as is.
		assertEquals("1,234.50", Style.valueToText("1234.5", new DecimalFormat("#,##0.00")));
		assertEquals("abc", Style.valueToText("abc", new DecimalFormat("#,##0.00")));
		// A null value gives an empty string, and a Double with no format prints with no decimal
		// part.
		assertEquals("", Style.valueToText(null, null));
		assertEquals("3", Style.valueToText(new Double(3), null));
	}

	@Test
	public void borderCssHasOneEntryForEachDrawnSide() {
		Style style = Style.getInstance().deriveBorderTop(1, Color.BLACK).deriveBorderLeft(6, Color.RED);
		// Only the top and left sides were derived, so the map has two keys and undrawn sides have
		// no entry.
		assertEquals(2, style.getBorderStyleCssMap().size());
		assertEquals("1px solid #000000", style.getBorderStyleCssMap().get("border-top"));
		// Border type 6 on the left shows as a 2px double line in #ff0000.
		assertEquals("2px double #ff0000", style.getBorderStyleCssMap().get("border-left"));
		assertTrue(Style.getInstance().getBorderStyleCssMap().isEmpty());
	}
}
