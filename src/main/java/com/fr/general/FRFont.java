package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

/**
 * A font of the program: a font of a size in points (72 to the inch) with a colour and the
 * decorations a text may have (underline, strike through, shadow, superscript, subscript). It does
 * not change; each apply gives a new font.
 */
public class FRFont extends Font implements Cloneable {

	private static final String DEFAULT_NAME = "SimSun";
	private static final float DEFAULT_SIZE = 9f;
	private static final int POINTS_PER_INCH = 72;

	/**
	 * These defaults are overwritten by the constructor, which runs after Font's constructor has
	 * built the font from the attribute map.
	 */
	private Color foreground = Color.black;
	private int underline = 0;
	private boolean strikethrough = false;
	private boolean shadow = false;
	private boolean superscript = false;
	private boolean subscript = false;

	private FRFont(String name, int style, float size, Color foreground, int underline, boolean strikethrough,
	               boolean shadow, boolean superscript, boolean subscript) {
		// Font takes only family, size, weight and posture from the map; colour and decorations
		// live in the fields below.
		super(fontAttributes(name, style, size));
		// A null colour becomes black, so getForeground never gives null.
		this.foreground = foreground == null ? Color.black : foreground;
		this.underline = underline;
		this.strikethrough = strikethrough;
		this.shadow = shadow;
		this.superscript = superscript;
		this.subscript = subscript;
	}

	private static Map fontAttributes(String name, int style, float size) {
		Map map = new HashMap();
		// A null name takes the default family, so every FRFont has one.
		map.put(TextAttribute.FAMILY, name == null ? DEFAULT_NAME : name);
		map.put(TextAttribute.SIZE, new Float(size));
		// The bold and italic bits become weight and posture; any other style bits are dropped,
		// and getStyle reads back only PLAIN, BOLD, ITALIC or both.
		map.put(TextAttribute.WEIGHT, (style & Font.BOLD) != 0 ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
		map.put(TextAttribute.POSTURE, (style & Font.ITALIC) != 0 ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
		return map;
	}

	/**
	 * @return the default font, SimSun of 9 points in black
	 */
	public static FRFont getInstance() {
		return getInstance(DEFAULT_NAME, Font.PLAIN, DEFAULT_SIZE);
	}

	public static FRFont getInstance(String name, int style, float size) {
		return getInstance(name, style, size, Color.black, 0);
	}

	public static FRFont getInstance(String name, int style, float size, Color foreground, int underline) {
		return new FRFont(name, style, size, foreground, underline, false, false, false, false);
	}

	public static FRFont getInstance(String name, int style, float size, Color foreground, int underline,
	                                 boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {
		return new FRFont(name, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
	}

	/**
	 * The FRFont of an awt font: the font itself when it is one, else its name, style and size in
	 * black.
	 */
	public static FRFont getInstance(Font font) {
		// An FRFont is given back itself, not copied; that is sound only because it never changes.
		if (font instanceof FRFont) {
			return (FRFont) font;
		}
		if (font == null) {
			return getInstance();
		}
		// Only name, style and size are kept; any other attributes of the awt font are lost.
		return getInstance(font.getName(), font.getStyle(), font.getSize2D());
	}

	/**
	 * A size in points measured at 72 dots to the inch, as the size that draws as large at the
	 * given resolution.
	 */
	public static float convResolution(float size, int resolution) {
		// The reverse of applyResolutionNP: 12 dots at 96 dots to the inch give 12 * 72 / 96 = 9
		// points. The division is in float, so a resolution of 0 gives infinity rather than an
		// error.
		return size * POINTS_PER_INCH / resolution;
	}

	public Color getForeground() {
		return foreground;
	}

	public int getUnderline() {
		return underline;
	}

	public boolean isStrikethrough() {
		return strikethrough;
	}

	public boolean isShadow() {
		return shadow;
	}

	public boolean isSuperscript() {
		return superscript;
	}

	public boolean isSubscript() {
		return subscript;
	}

	public FRFont applyName(String name) {
		return new FRFont(name, getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
	}

	public FRFont applyStyle(int style) {
		return new FRFont(getName(), style, getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
	}

	public FRFont applySize(float size) {
		return new FRFont(getName(), getStyle(), size, foreground, underline, strikethrough, shadow, superscript, subscript);
	}

	public FRFont applyForeground(Color foreground) {
		return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
	}

	public FRFont applyUnderline(int underline) {
		return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
	}

	public FRFont applyStrikethrough(boolean strikethrough) {
		return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
	}

	public FRFont applyShadow(boolean shadow) {
		return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
	}

	public FRFont applySuperscript(boolean superscript) {
		return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
	}

	public FRFont applySubscript(boolean subscript) {
		return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
	}

	/**
	 * The font as it draws at a resolution: its size in points turned into dots, size * resolution
	 * / 72. At 96 dots to the inch a font of 9 points draws 12 dots high.
	 */
	public FRFont applyResolutionNP(int resolution) {
		return applySize(getSize2D() * resolution / POINTS_PER_INCH);
	}

	/**
	 * The whole size in dots that the font draws at a resolution.
	 */
	public int getShowSize(int resolution) {
		// The fraction is cut off, not rounded: 10 points at 96 dots to the inch make 13.33 and
		// give 13.
		return (int) (getSize2D() * resolution / POINTS_PER_INCH);
	}

	/**
	 * The font for the browser: name, style, size, colour and decorations.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("fontName", getName());
		jo.put("style", getStyle());
		jo.put("size", getSize2D());
		// Setting the bit above the low 24 forces seven hex digits, and dropping the first keeps
		// the leading zeros: pure blue gives "#0000ff", not "#ff". Alpha is dropped.
		jo.put("foreground", foreground == null ? null : "#" + Integer.toHexString(foreground.getRGB() & 0xffffff | 0x1000000).substring(1));
		jo.put("underline", underline);
		jo.put("strikethrough", strikethrough);
		jo.put("shadow", shadow);
		jo.put("superscript", superscript);
		jo.put("subscript", subscript);
		return jo;
	}

	public boolean equals(Object obj) {
		// Font's own check comes first; then colour and every decoration must match as well.
		if (!(obj instanceof FRFont) || !super.equals(obj)) {
			return false;
		}
		FRFont font = (FRFont) obj;
		return ComparatorUtils.equals(foreground, font.foreground) && underline == font.underline
				&& strikethrough == font.strikethrough && shadow == font.shadow
				&& superscript == font.superscript && subscript == font.subscript;
	}

	/**
	 * A copy of this font; as a font never changes, the copy is only another object like it.
	 */
	public Object clone() {
		return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
	}

	/**
	 * Only the awt part is hashed; fonts equal here are equal as Fonts too, so the hash stays
	 * consistent with equals.
	 */
	public int hashCode() {
		return super.hashCode();
	}

	public String toString() {
		return "[FRFont name=" + getName() + ",style=" + getStyle() + ",size=" + getSize2D() + "]";
	}
}
