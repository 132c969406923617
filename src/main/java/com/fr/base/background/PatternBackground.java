/*
 * Builds an 8x8 ARGB tile from one of the fixed bitmaps and the two colours, then paints by
 * repeating it over the shape through BackgroundUtils.fillWithTexture. getImage builds a new tile
 * on every call, so each paint makes a fresh one. The pattern index and both colours are written
 * to XML and to JSON, where the background colour's key is backgroundColor rather than background.
 * readXML gives index 0 and null colours for missing attributes.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.image.BufferedImage;

/**
 * A background of a two-colour pattern, repeated in tiles of 8x8 pixels: the foreground colour
 * where the pattern is set, the background colour elsewhere. In XML: a PatternBackground element
 * with the pattern index and both colours.
 */
public class PatternBackground extends Background {
	private static final int TILE = 8;
	/**
	 * The patterns, one 8x8 bitmap each, a row a byte from the top, the left pixel the high bit:
	 * 50% dots, 25% dots, horizontal lines, vertical lines, down diagonals, up diagonals, grid,
	 * diagonal cross.
	 */
	private static final int[][] PATTERNS = {
			{0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55},
			{0x88, 0x00, 0x22, 0x00, 0x88, 0x00, 0x22, 0x00},
			{0xFF, 0x00, 0x00, 0x00, 0xFF, 0x00, 0x00, 0x00},
			{0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88},
			{0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01},
			{0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80},
			{0xFF, 0x80, 0x80, 0x80, 0xFF, 0x80, 0x80, 0x80},
			{0x81, 0x42, 0x24, 0x18, 0x18, 0x24, 0x42, 0x81},
	};

	private int patternIndex;
	private Color foreground;
	private Color background;

	public PatternBackground() {
		this(0, Color.BLACK, Color.WHITE);
	}

	public PatternBackground(int patternIndex, Color foreground, Color background) {
		this.patternIndex = patternIndex;
		this.foreground = foreground;
		this.background = background;
	}

	public int getPatternIndex() {
		return patternIndex;
	}

	public Color getForeground() {
		return foreground;
	}

	public Color getBackground() {
		return background;
	}

	/**
	 * @return 一块8x8的图案
	 */
	public Image getImage() {
		// Any index is folded into the table: 9 gives pattern 1 and -3 gives pattern 3.
		int[] pattern = PATTERNS[Math.abs(patternIndex) % PATTERNS.length];
		BufferedImage tile = new BufferedImage(TILE, TILE, BufferedImage.TYPE_INT_ARGB);
		// A null colour becomes 0, a fully transparent pixel, so whatever lies under the shape
		// shows through in those places.
		int fg = foreground == null ? 0 : foreground.getRGB();
		int bg = background == null ? 0 : background.getRGB();
		for (int y = 0; y < TILE; y++) {
			for (int x = 0; x < TILE; x++) {
				// Pixel x tests bit 7-x of its row, with the high bit on the left: a row of 0x81
				// sets only x = 0 and x = 7.
				boolean set = (pattern[y] & (0x80 >> x)) != 0;
				tile.setRGB(x, y, set ? fg : bg);
			}
		}
		return tile;
	}

	public void paint(Graphics g, Shape shape) {
		// getImage builds a new tile for each paint, so nothing is cached between calls.
		BackgroundUtils.fillWithTexture((Graphics2D) g, shape, getImage());
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("background", "PatternBackground");
		jo.put("patternIndex", patternIndex);
		if (foreground != null) {
			jo.put("foreground", BackgroundUtils.toCSSColor(foreground));
		}
		if (background != null) {
			jo.put("backgroundColor", BackgroundUtils.toCSSColor(background));
		}
		return jo;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "PatternBackground".equals(reader.getTagName())) {
			this.patternIndex = reader.getAttrAsInt("patternIndex", 0);
			this.foreground = reader.getAttrAsColor("foreground", null);
			this.background = reader.getAttrAsColor("background", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("PatternBackground").attr("patternIndex", patternIndex);
		if (foreground != null) {
			writer.attr("foreground", foreground.getRGB());
		}
		if (background != null) {
			writer.attr("background", background.getRGB());
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof PatternBackground)) {
			return false;
		}
		PatternBackground other = (PatternBackground) obj;
		return other.patternIndex == patternIndex && ComparatorUtils.equals(other.foreground, foreground)
				&& ComparatorUtils.equals(other.background, background);
	}

	public int hashCode() {
		// Equal objects share a pattern index, so it alone is a consistent hash.
		return patternIndex;
	}
}
