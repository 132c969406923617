/*
 * Holds a cell's look and turns it into output in three ways: CSS class names and property maps
 * for web pages, drawing of background, borders and content on a Graphics2D, and display text
 * through valueToText. Each derive method makes a shallow clone through copy and changes only its
 * own fields, so styles are built by chaining derive calls from DEFAULT_STYLE. paintBackground and
 * the bounds-taking paintContent move the origin to the cell and put the clip and origin back
 * afterwards, and paintBorder puts back paint and stroke, so callers can draw cell after cell on
 * one Graphics2D.
 */
package com.fr.base;

import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.text.Format;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;

/**
 * The look of a cell: font, background, format, the four borders, alignment, text style,
 * rotation, padding and spacing. A Style is never changed once made: each deriveXXX method
 * returns a new Style that differs from this one in that attribute only.
 *
 * Alignment values are those of SwingConstants: 0 centre, 1 top, 2 left, 3 bottom, 4 right,
 * 6 distributed, and -1 for a horizontal alignment that follows the value (numbers right, text left).
 * Border line styles are Excel's codes: 0 none, 1 thin, 2 medium, 3 dashed, 4 dotted, 5 thick,
 * 6 double, 7 hair, 8 medium dashed, 9 dash-dot, 10 medium dash-dot, 11 dash-dot-dot,
 * 12 medium dash-dot-dot, 13 slanted dash-dot.
 */
public class Style implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	/** textStyle: wrap the text into lines */
	public static final int TEXTSTYLE_WRAPTEXT = 0;
	/** textStyle: one line, clipped */
	public static final int TEXTSTYLE_SINGLELINE = 1;
	/** textStyle: one line, may run over the neighbouring cells */
	public static final int TEXTSTYLE_SINGLELINEADJUSTFONT = 2;

	/** verticalText: horizontal text */
	public static final int HORIZONTALTEXT = 0;
	/** verticalText: vertical text */
	public static final int VERTICALTEXT = 1;

	/** textDirection of vertical text */
	public static final int LEFT_TO_RIGHT = 0;
	public static final int RIGHT_TO_LEFT = 1;

	/** imageLayout: the image is drawn at its size, at the alignment's place */
	public static final int IMAGE_CENTER = 0;
	/** imageLayout: the image is repeated over the area */
	public static final int IMAGE_TILED = 1;
	/** imageLayout: the image is stretched to the area */
	public static final int IMAGE_EXTEND = 2;
	/** imageLayout: the image keeps its size from the top left corner */
	public static final int IMAGE_DEFAULT = 3;
	/** imageLayout: the image is scaled to fit the area, keeping its proportions */
	public static final int IMAGE_ADJUST = 4;

	/**
	 * Left and right padding of a new style; getContentStyleCssMap writes a padding property only
	 * for a value other than this.
	 */
	public static final int DEFAULT_PADDING = 2;

	/**
	 * Must be declared before BORDER_STYLE, whose initializer derives from it; static fields
	 * initialize in text order, so with the order swapped DEFAULT_STYLE would still be null there.
	 */
	public static final Style DEFAULT_STYLE = new Style();

	/**
	 * The style that frames its content with a thin black line on every side.
	 */
	public static final Style BORDER_STYLE = DEFAULT_STYLE.deriveBorder(1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK);

	/**
	 * Each new Style gets FRFont.getInstance(); deriveFRFont also falls back to it when given
	 * null.
	 */
	private FRFont frFont = FRFont.getInstance();
	private Background background = null;
	private Format format = null;

	/**
	 * Border fields hold the line-style codes; 0 means no line, which putBorderCss and
	 * drawBorderLine both skip, and each colour starts black.
	 */
	private int borderTop = 0;
	private Color borderTopColor = Color.BLACK;
	private int borderLeft = 0;
	private Color borderLeftColor = Color.BLACK;
	private int borderBottom = 0;
	private Color borderBottomColor = Color.BLACK;
	private int borderRight = 0;
	private Color borderRightColor = Color.BLACK;

	private int horizontalAlignment = -1;
	private int verticalAlignment = 0;
	private int textStyle = TEXTSTYLE_WRAPTEXT;
	private int verticalText = HORIZONTALTEXT;
	private int textDirection = LEFT_TO_RIGHT;
	private int rotation = 0;
	private int imageLayout = IMAGE_CENTER;

	private int paddingLeft = DEFAULT_PADDING;
	private int paddingRight = DEFAULT_PADDING;
	private int lineSpacing = 0;
	private int spacingBefore = 0;
	private int spacingAfter = 0;

	/**
	 * Gives every field its declared default; DEFAULT_STYLE is made with it.
	 */
	protected Style() {
	}

	/**
	 * @return 默认样式
	 */
	public static Style getInstance() {
		// Returns the shared DEFAULT_STYLE itself, not a copy; the derive methods copy before
		// changing anything, so deriving from it leaves it as it was.
		return DEFAULT_STYLE;
	}

	/**
	 * @param frFont 字体
	 * @return 默认样式用这个字体
	 */
	public static Style getInstance(FRFont frFont) {
		return DEFAULT_STYLE.deriveFRFont(frFont);
	}

	/**
	 * @return 字体, 背景和格式与默认样式不同的样式
	 */
	public static Style getInstance(FRFont frFont, Background background, Format format) {
		// Three chained derives, each making its own copy; the first two copies are only steps
		// toward the result.
		return DEFAULT_STYLE.deriveFRFont(frFont).deriveBackground(background).deriveFormat(format);
	}

	/**
	 * Object.clone makes a shallow copy, so the font, background, format and colours are shared
	 * with this style, not duplicated. Style implements Cloneable, so the exception cannot occur;
	 * wrapping it keeps the derive methods free of checked exceptions.
	 */
	private Style copy() {
		try {
			return (Style) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same shallow copy as copy, but public and declaring the checked exception, as Object.clone
	 * does.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	// ---------------------------------------------------------------- getters

	public FRFont getFRFont() {
		return frFont;
	}

	public Background getBackground() {
		return background;
	}

	public Format getFormat() {
		return format;
	}

	public int getBorderTop() {
		return borderTop;
	}

	public Color getBorderTopColor() {
		return borderTopColor;
	}

	public int getBorderLeft() {
		return borderLeft;
	}

	public Color getBorderLeftColor() {
		return borderLeftColor;
	}

	public int getBorderBottom() {
		return borderBottom;
	}

	public Color getBorderBottomColor() {
		return borderBottomColor;
	}

	public int getBorderRight() {
		return borderRight;
	}

	public Color getBorderRightColor() {
		return borderRightColor;
	}

	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	public int getTextStyle() {
		return textStyle;
	}

	public int getVerticalText() {
		return verticalText;
	}

	public int getTextDirection() {
		return textDirection;
	}

	public int getRotation() {
		return rotation;
	}

	public int getImageLayout() {
		return imageLayout;
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	public int getSpacingBefore() {
		return spacingBefore;
	}

	public int getSpacingAfter() {
		return spacingAfter;
	}

	/**
	 * @return 左边框的像素宽度
	 */
	public int getBorderLeftWidth() {
		return BaseUtils.getBorderWidth(borderLeft);
	}

	/**
	 * @return 右边框的像素宽度
	 */
	public int getBorderRightWidth() {
		return BaseUtils.getBorderWidth(borderRight);
	}

	// ---------------------------------------------------------------- derive

	public Style deriveFRFont(FRFont frFont) {
		Style style = copy();
		// A null font is replaced by FRFont.getInstance(); deriveBackground and deriveFormat, by
		// contrast, store null as given.
		style.frFont = frFont == null ? FRFont.getInstance() : frFont;
		return style;
	}

	public Style deriveBackground(Background background) {
		Style style = copy();
		// A null background makes paintBackground draw nothing.
		style.background = background;
		return style;
	}

	/**
	 * A null format makes paintContent show values through Utils.objectToString.
	 */
	public Style deriveFormat(Format format) {
		Style style = copy();
		style.format = format;
		return style;
	}

	/**
	 * Arguments go top, bottom, left, right, not the order of the fields; each single-side deriver
	 * below passes this style's current values for the other three sides, so one call changes one
	 * side.
	 */
	public Style deriveBorder(int top, Color topColor, int bottom, Color bottomColor,
							  int left, Color leftColor, int right, Color rightColor) {
		Style style = copy();
		style.borderTop = top;
		style.borderTopColor = topColor;
		style.borderLeft = left;
		style.borderLeftColor = leftColor;
		style.borderBottom = bottom;
		style.borderBottomColor = bottomColor;
		style.borderRight = right;
		style.borderRightColor = rightColor;
		return style;
	}

	public Style deriveBorderTop(int top, Color topColor) {
		return deriveBorder(top, topColor, borderBottom, borderBottomColor, borderLeft, borderLeftColor, borderRight, borderRightColor);
	}

	public Style deriveBorderLeft(int left, Color leftColor) {
		return deriveBorder(borderTop, borderTopColor, borderBottom, borderBottomColor, left, leftColor, borderRight, borderRightColor);
	}

	public Style deriveBorderBottom(int bottom, Color bottomColor) {
		return deriveBorder(borderTop, borderTopColor, bottom, bottomColor, borderLeft, borderLeftColor, borderRight, borderRightColor);
	}

	public Style deriveBorderRight(int right, Color rightColor) {
		return deriveBorder(borderTop, borderTopColor, borderBottom, borderBottomColor, borderLeft, borderLeftColor, right, rightColor);
	}

	public Style deriveHorizontalAlignment(int horizontalAlignment) {
		Style style = copy();
		style.horizontalAlignment = horizontalAlignment;
		return style;
	}

	public Style deriveVerticalAlignment(int verticalAlignment) {
		Style style = copy();
		style.verticalAlignment = verticalAlignment;
		return style;
	}

	public Style deriveTextStyle(int textStyle) {
		Style style = copy();
		style.textStyle = textStyle;
		return style;
	}

	public Style deriveVerticalText(int verticalText) {
		Style style = copy();
		style.verticalText = verticalText;
		return style;
	}

	public Style deriveTextDirection(int textDirection) {
		Style style = copy();
		style.textDirection = textDirection;
		return style;
	}

	/**
	 * @param rotation 文字旋转的角度(度)
	 */
	public Style deriveRotation(int rotation) {
		Style style = copy();
		style.rotation = rotation;
		return style;
	}

	public Style deriveImageLayout(int imageLayout) {
		Style style = copy();
		style.imageLayout = imageLayout;
		return style;
	}

	public Style derivePadding(int paddingLeft, int paddingRight) {
		Style style = copy();
		style.paddingLeft = paddingLeft;
		style.paddingRight = paddingRight;
		return style;
	}

	public Style deriveLineSpacing(int lineSpacing) {
		Style style = copy();
		style.lineSpacing = lineSpacing;
		return style;
	}

	public Style deriveSpacingBefore(int spacingBefore) {
		Style style = copy();
		style.spacingBefore = spacingBefore;
		return style;
	}

	public Style deriveSpacingAfter(int spacingAfter) {
		Style style = copy();
		style.spacingAfter = spacingAfter;
		return style;
	}

	// ---------------------------------------------------------------- text

	/**
	 * 把值按格式转为显示的文本. null为空字符串, 格式化失败时用值本身的文本.
	 * 字符串遇到数字格式时先转为数字再格式化.
	 */
	public static String valueToText(Object value, Format format) {
		if (value == null) {
			return StringUtils.EMPTY;
		}
		if (format == null) {
			return Utils.objectToString(value);
		}
		Object toFormat = value;
		// When Utils.string2Number gives null the original string is returned as it stands,
		// without trying the format.
		if (value instanceof String && format instanceof java.text.NumberFormat) {
			Number number = Utils.string2Number((String) value);
			if (number == null) {
				return (String) value;
			}
			toFormat = number;
		}
		// Only a String not handled above can reach here; with a DateFormat it is returned
		// unchanged rather than handed to format.
		if (toFormat instanceof String && format instanceof java.text.DateFormat) {
			return (String) value;
		}
		// Example: a Date given to a NumberFormat makes format throw IllegalArgumentException, and
		// the catch returns Utils.objectToString of the Date.
		try {
			return format.format(toFormat);
		} catch (IllegalArgumentException e) {
			return Utils.objectToString(value);
		}
	}

	/**
	 * 网页上显示文本时用的样式: 单元格放不下换行后的文本时, 改为顶端对齐,
	 * 使文本从上往下显示, 不把开头挤出单元格.
	 */
	public static Style modCellStyleString(int cellWidth, int cellHeight, String text, Style style, int resolution) {
		// Styles already top-aligned, not wrapping, rotated, or with no text are returned as they
		// are; only wrapped, unrotated text is measured.
		if (style == null || StringUtils.isEmpty(text) || style.getVerticalAlignment() == SwingConstants.TOP
				|| style.getTextStyle() != TEXTSTYLE_WRAPTEXT || style.getRotation() != 0) {
			return style;
		}
		Font font = style.getFRFont().applyResolutionNP(resolution);
		FontMetrics fm = GraphHelper.getFontMetrics(font);
		List lines = BaseUtils.getLineTextList(text, style, font, cellWidth);
		// Height is lines times the font's line height. Example: 3 lines at 16 pixels give 48; in
		// a 40 pixel high cell 48 > 40, so the style is derived with vertical alignment 1,
		// SwingConstants.TOP.
		int textHeight = lines.size() * fm.getHeight();
		if (textHeight > cellHeight) {
			return style.deriveVerticalAlignment(1);
		}
		return style;
	}

	// ---------------------------------------------------------------- css

	/**
	 * @return 边框的css类名: 没有边框时为"bnone", 否则为空
	 */
	public String getBorderClsCss() {
		if (borderTop == 0 && borderLeft == 0 && borderBottom == 0 && borderRight == 0) {
			return "bnone";
		}
		return StringUtils.EMPTY;
	}

	/**
	 * @return 边框的css, 如 border-top: 1px solid #000000
	 */
	public Map getBorderStyleCssMap() {
		// LinkedHashMap keeps the order top, left, bottom, right; a side with code 0 is left out,
		// so a style with no borders gives an empty map.
		Map map = new LinkedHashMap();
		putBorderCss(map, "border-top", borderTop, borderTopColor);
		putBorderCss(map, "border-left", borderLeft, borderLeftColor);
		putBorderCss(map, "border-bottom", borderBottom, borderBottomColor);
		putBorderCss(map, "border-right", borderRight, borderRightColor);
		return map;
	}

	private static void putBorderCss(Map map, String name, int lineStyle, Color color) {
		if (lineStyle == 0) {
			return;
		}
		// The value is width, px, CSS line style and colour; a null colour is written as black.
		map.put(name, BaseUtils.getBorderWidth(lineStyle) + "px " + borderCssStyle(lineStyle) + " " + colorToCss(color == null ? Color.BLACK : color));
	}

	private static String borderCssStyle(int lineStyle) {
		// CSS has no dash-dot lines, so codes 9 to 13 are written as dashed along with 3 and 8; 4
		// and 7 become dotted, 6 double, and every other code, including 1, 2 and 5, solid.
		switch (lineStyle) {
			case 3:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				return "dashed";
			case 4:
			case 7:
				return "dotted";
			case 6:
				return "double";
			default:
				return "solid";
		}
	}

	static String colorToCss(Color color) {
		// getRGB carries alpha in its top byte, masked off here; toHexString drops leading zeros,
		// so the loop pads to six digits. Example: pure blue is 0xFF0000FF, masked 0xFF, hex "ff",
		// padded to "#0000ff".
		String hex = Integer.toHexString(color.getRGB() & 0xFFFFFF);
		StringBuffer sb = new StringBuffer("#");
		for (int i = hex.length(); i < 6; i++) {
			sb.append('0');
		}
		return sb.append(hex).toString();
	}

	/**
	 * @param value 单元格的值, 决定自动对齐时的方向
	 * @return 内容的css类名: 换行与否和水平对齐
	 */
	public String getContentClsCss(Object value) {
		// Wrap class first, then at most one alignment class; a resolved alignment other than
		// CENTER, RIGHT or LEFT adds none.
		StringBuffer cls = new StringBuffer(textStyle == TEXTSTYLE_WRAPTEXT ? "fwrap" : "fnowrap");
		int h = BaseUtils.getAlignment4Horizontal(this, value);
		if (h == SwingConstants.CENTER) {
			cls.append(" tac");
		} else if (h == SwingConstants.RIGHT) {
			cls.append(" tar");
		} else if (h == SwingConstants.LEFT) {
			cls.append(" tal");
		}
		return cls.toString();
	}

	/**
	 * @return 内容的css: 字体, 颜色, 对齐, 内边距, 换行
	 */
	public Map getContentStyleCssMap() {
		Map map = new LinkedHashMap();
		// Font size is written in points, unlike padding in pixels; underline is written for any
		// non-zero underline value, whatever its kind.
		FRFont font = frFont;
		if (font != null) {
			map.put("font-family", font.getName());
			map.put("font-size", font.getSize() + "pt");
			if (font.isBold()) {
				map.put("font-weight", "bold");
			}
			if (font.isItalic()) {
				map.put("font-style", "italic");
			}
			if (font.getUnderline() != 0) {
				map.put("text-decoration", "underline");
			}
			if (font.getForeground() != null) {
				map.put("color", colorToCss(font.getForeground()));
			}
		}
		// Uses the stored value as is, unlike getContentClsCss: the default -1 gives no
		// text-align, and 6 gives justify.
		if (horizontalAlignment == SwingConstants.CENTER) {
			map.put("text-align", "center");
		} else if (horizontalAlignment == SwingConstants.LEFT) {
			map.put("text-align", "left");
		} else if (horizontalAlignment == SwingConstants.RIGHT) {
			map.put("text-align", "right");
		} else if (horizontalAlignment == 6) {
			map.put("text-align", "justify");
		}
		// Any value other than TOP or BOTTOM, the default 0 included, is written as middle.
		if (verticalAlignment == SwingConstants.TOP) {
			map.put("vertical-align", "top");
		} else if (verticalAlignment == SwingConstants.BOTTOM) {
			map.put("vertical-align", "bottom");
		} else {
			map.put("vertical-align", "middle");
		}
		if (paddingLeft != DEFAULT_PADDING) {
			map.put("padding-left", paddingLeft + "px");
		}
		if (paddingRight != DEFAULT_PADDING) {
			map.put("padding-right", paddingRight + "px");
		}
		// Both single-line text styles write nowrap; only wrapped text keeps the default
		// white-space.
		if (textStyle != TEXTSTYLE_WRAPTEXT) {
			map.put("white-space", "nowrap");
		}
		return map;
	}

	// ---------------------------------------------------------------- paint

	/**
	 * 用样式的背景填充单元格
	 */
	public static void paintBackground(Graphics2D g2d, Style style, Rectangle cellBounds, Rectangle clip) {
		if (style == null || style.getBackground() == null) {
			return;
		}
		// The clip is saved before the translation and restored after translating back, so it
		// returns in the caller's coordinates; the clip argument is intersected after the
		// translation, so it is read relative to the cell's top left corner.
		Shape oldClip = g2d.getClip();
		g2d.translate(cellBounds.x, cellBounds.y);
		if (clip != null) {
			g2d.clip(clip);
		}
		style.getBackground().paint(g2d, new Rectangle2D.Double(0, 0, cellBounds.width, cellBounds.height));
		g2d.translate(-cellBounds.x, -cellBounds.y);
		g2d.setClip(oldClip);
	}

	/**
	 * 画单元格的四条边框
	 */
	public static void paintBorder(Graphics2D g2d, Style style, Rectangle cellBounds, Rectangle clip) {
		if (style == null) {
			return;
		}
		// Paint and stroke are saved because drawBorderLine sets the paint for each side; both are
		// put back after the four lines.
		java.awt.Paint oldPaint = g2d.getPaint();
		Stroke oldStroke = g2d.getStroke();
		double x = cellBounds.x;
		double y = cellBounds.y;
		double w = cellBounds.width;
		double h = cellBounds.height;
		// Right and bottom lines lie at x + w and y + h, on the cell's outer edge; each side is
		// drawn with its own code and colour.
		drawBorderLine(g2d, style.getBorderTop(), style.getBorderTopColor(), x, y, x + w, y);
		drawBorderLine(g2d, style.getBorderLeft(), style.getBorderLeftColor(), x, y, x, y + h);
		drawBorderLine(g2d, style.getBorderBottom(), style.getBorderBottomColor(), x, y + h, x + w, y + h);
		drawBorderLine(g2d, style.getBorderRight(), style.getBorderRightColor(), x + w, y, x + w, y + h);
		g2d.setPaint(oldPaint);
		g2d.setStroke(oldStroke);
	}

	private static void drawBorderLine(Graphics2D g2d, int lineStyle, Color color, double x1, double y1, double x2, double y2) {
		// Code 0 draws nothing and leaves the paint alone; a null colour is drawn black.
		if (lineStyle == 0) {
			return;
		}
		g2d.setPaint(color == null ? Color.BLACK : color);
		GraphHelper.drawLine(g2d, x1, y1, x2, y2, lineStyle);
	}

	/**
	 * 按样式在单元格中画值
	 */
	public static void paintContent(Graphics2D g2d, Object value, int resolution, Style style, Rectangle cellBounds, Rectangle clip) {
		// Same clip and translation handling as paintBackground, with the size of cellBounds
		// passed on as the area to draw in.
		Shape oldClip = g2d.getClip();
		g2d.translate(cellBounds.x, cellBounds.y);
		if (clip != null) {
			g2d.clip(clip);
		}
		paintContent(g2d, value, style, cellBounds.width, cellBounds.height, resolution);
		g2d.translate(-cellBounds.x, -cellBounds.y);
		g2d.setClip(oldClip);
	}

	/**
	 * 按样式在(0, 0, width, height)中画值: 图片按图片布局画, Painter自己画, 其余的按格式转为文本画.
	 */
	public static void paintContent(Graphics2D g2d, Object value, Style style, int width, int height, int resolution) {
		// A null value draws nothing; a null style falls back to DEFAULT_STYLE so the branches
		// below can read its attributes.
		if (value == null) {
			return;
		}
		if (style == null) {
			style = DEFAULT_STYLE;
		}
		if (value instanceof Image) {
			Image image = (Image) value;
			// The image layout is first passed through StyleUtils.changeImageLayout4Draw with the
			// image and area, and the result decides how GraphHelper.paintImage places it.
			int layout = com.fr.base.core.StyleUtils.changeImageLayout4Draw(image, style.getImageLayout(), width, height);
			GraphHelper.paintImage(g2d, width, height, image, layout,
					style.getHorizontalAlignment(), style.getVerticalAlignment(), -1, -1);
		} else if (value instanceof Painter) {
			((Painter) value).paint(g2d, width, height, resolution, style);
		} else {
			// Any value that is neither Image nor Painter is turned to text, then drawn by
			// BaseUtils.drawStringStyleInRotation, which receives the whole style.
			String text = value instanceof Date && style.getFormat() == null
					? Utils.objectToString(value) : valueToText(value, style.getFormat());
			BaseUtils.drawStringStyleInRotation(g2d, width, height, text, style, resolution);
		}
	}

	// ---------------------------------------------------------------- object

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Style)) {
			return false;
		}
		Style s = (Style) obj;
		// Compares every field; object fields go through ComparatorUtils.equals and primitives
		// through ==.
		return ComparatorUtils.equals(frFont, s.frFont)
				&& ComparatorUtils.equals(background, s.background)
				&& ComparatorUtils.equals(format, s.format)
				&& borderTop == s.borderTop && ComparatorUtils.equals(borderTopColor, s.borderTopColor)
				&& borderLeft == s.borderLeft && ComparatorUtils.equals(borderLeftColor, s.borderLeftColor)
				&& borderBottom == s.borderBottom && ComparatorUtils.equals(borderBottomColor, s.borderBottomColor)
				&& borderRight == s.borderRight && ComparatorUtils.equals(borderRightColor, s.borderRightColor)
				&& horizontalAlignment == s.horizontalAlignment
				&& verticalAlignment == s.verticalAlignment
				&& textStyle == s.textStyle
				&& verticalText == s.verticalText
				&& textDirection == s.textDirection
				&& rotation == s.rotation
				&& imageLayout == s.imageLayout
				&& paddingLeft == s.paddingLeft
				&& paddingRight == s.paddingRight
				&& lineSpacing == s.lineSpacing
				&& spacingBefore == s.spacingBefore
				&& spacingAfter == s.spacingAfter;
	}

	public int hashCode() {
		// Mixes only fields that equals also compares; format, colours, text direction, image
		// layout and spacing are left out.
		int h = frFont == null ? 0 : frFont.hashCode();
		h = h * 31 + (background == null ? 0 : background.hashCode());
		// Each border code is shifted four bits further, so codes 0 to 13 do not overlap. Example:
		// top 1, left 2, bottom 0, right 1 adds 1 + 32 + 0 + 4096 = 4129.
		h = h * 31 + borderTop + (borderLeft << 4) + (borderBottom << 8) + (borderRight << 12);
		h = h * 31 + horizontalAlignment * 7 + verticalAlignment;
		h = h * 31 + textStyle * 5 + verticalText * 3 + rotation;
		return h * 31 + paddingLeft * 11 + paddingRight;
	}

	public String toString() {
		// Lists font, background, format, the four border codes, both alignments, text style and
		// rotation only.
		return "Style[font=" + frFont + ",background=" + background + ",format=" + format
				+ ",border=" + borderTop + "," + borderLeft + "," + borderBottom + "," + borderRight
				+ ",align=" + horizontalAlignment + "," + verticalAlignment + ",textStyle=" + textStyle
				+ ",rotation=" + rotation + "]";
	}

}
