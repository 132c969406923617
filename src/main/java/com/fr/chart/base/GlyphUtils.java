/*
 * Measures and draws chart label text from TextAttr settings: font, rotation and vertical
 * alignment. Drawing first turns the TextAttr into a Style, with or without its rotation. It then
 * shifts the graphics to the bound's corner and draws each line either horizontally through
 * BaseUtils or character by character in a vertical stack. Measuring adds up line or character
 * heights from the font and, when asked, enlarges the box to hold the rotated text. Before text is
 * split into lines, a literal backslash followed by n becomes a line break.
 */
package com.fr.chart.base;

import com.fr.base.BaseUtils;
import com.fr.base.DoubleDimension2D;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.stable.CoreConstants;
import com.fr.stable.StringUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.font.FontRenderContext;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * 文字显示相关工具类
 * 
 */
public abstract class GlyphUtils {
	/**
	 * Characters up to 127 count as 0.8 of the font size in vertical layout; all others count as
	 * the full size.
	 */
	private static final int CHAR_INDEX = 127;
	private static final double FONT_HSCALE = 0.8;
	/**
	 * Divisor that turns degrees into radians.
	 */
	private static final double PIE_ANGLE = 180d;
	
	/**
	 * 直接画到给定的graph上面
	 * 如果不想旋转，使用drawLabelWithNoRotation更为方便
	 * @param g2d Graphics2D
	 * @param text 文本内容
	 * @param textAttr TextAttr
	 * @param bound 范围
	 * @param resolution 分辨率
	 */
	public static void drawLabelWithRotation(Graphics g2d, String text, TextAttr textAttr, 
			Rectangle2D bound, int resolution) {
		// A null bound or empty text draws nothing.
		if(bound == null || StringUtils.isEmpty(text)){
			return;
		}
		Style style = createStyleFromTextAttr(textAttr);
		drawStringWithStyle(g2d, bound, text, style, resolution);
	}


	/**
	 * 直接画到给定的graph上面
	 * 不支持旋转，使用drawLabelWithRotation支持旋转，更为方便
	 * 
	 * @param g2d 目标Graphics
	 * @param text 文本内容
	 * @param textAttr TextAttr
	 * @param bound 范围
	 * @param resolution 像素
	 */
	public static void drawLabelWithNoRotation(Graphics g2d, String text, TextAttr textAttr,
			Rectangle2D bound, int resolution) {
		if(bound == null || StringUtils.isEmpty(text)){
			return;
		}
		// The Style keeps its default rotation here instead of the TextAttr's.
		Style style = createStyleNoRotationFormTextAttr(textAttr);
		drawStringWithStyle(g2d, bound, text, style, resolution);
	}

	private static void drawStringWithStyle(Graphics g2d, Rectangle2D bound, String text, Style style, int resolution){
		Graphics2D g2D = (Graphics2D) g2d;
		// Drawing is done relative to the bound's top-left corner; the matching translate at the
		// end restores the caller's transform, so the two must stay paired.
		g2D.translate(bound.getX(), bound.getY());
		String[] texts = changeAllReline2Normal(text).split("\n");
		for (int i = 0; i < texts.length; i++) {
			// A vertical-text value of 1, which comes from the TextAttr's alignText, selects the
			// stacked layout; any other value draws horizontally.
			if(style.getVerticalText() != 1){
				BaseUtils.drawStringStyleInRotation(g2D, (int) bound.getWidth(), (int) bound.getHeight(), text, style, resolution);
				if(style.getRotation() != 0){
					BaseUtils.drawStringStyleInRotation(g2D, (int) bound.getWidth(), (int) bound.getHeight(), text, style, resolution);
				}
			} else {
				if(style.getRotation() == 0){
					drawStringStyleInVertical(g2D, texts[i], style, bound.getHeight(), resolution);
				}else {
					drawStringStyleInVerticalWithRotation(g2D, texts[i], style, bound, resolution);
				}
			}
		}
		g2D.translate(-bound.getX() , -bound.getY());
	}
	
	/**
	 * Stacks the characters downward at x = 0. The first baseline is at 0.8 of the font size, and
	 * each next one moves down by the height of the previous character. For size 10 and "A中", A is
	 * drawn at y = 8 and 中 at y = 16.
	 */
	private static void drawStringStyleInVertical(Graphics2D g2d, String text, Style style, double h, int resolution){
		Font graph2DFont = g2d.getFont(); 
		Paint paint = g2d.getPaint();
		FRFont style_font = style.getFRFont();
		g2d.setPaint(style_font.getForeground());
		Font font = style_font.applyResolutionNP(resolution);
		g2d.setFont(font);
		double charWidth = font.getSize() * FONT_HSCALE;
		double dy = charWidth ;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if(i!=0){
				dy += getVerticalStringHeight(String.valueOf(text.charAt(i - 1)), font);
			}
			// 非ASCII字符(省略号除外)直接竖排，其余字符旋转90度
			if(c > CHAR_INDEX && c != '\u2026'){
				g2d.drawString(String.valueOf(c), 0, (float)dy);
			} else {
				double charH = font.getSize();
				// Rotated characters get an x offset of half the font size, or 0.7 of it for the
				// ellipsis, and are raised by half the size. At size 10 an ASCII character is
				// drawn at x = 5, y = dy − 5.
				double charL = c == '\u2026' ? (charH * 0.7) : (charH * 0.5);
				GraphHelper.drawRotatedString(g2d, String.valueOf(c), charL, dy - font.getSize() * 0.5, 90);
			}
		}
		// Paint and font are restored so the caller's settings are unchanged.
		g2d.setPaint(paint);
		g2d.setFont(graph2DFont);
	}
	
	private static void drawStringStyleInVerticalWithRotation(Graphics2D g2d, String text, Style style, Rectangle2D bound, int resolution){
		Font graph2DFont = g2d.getFont(); 
		Paint paint = g2d.getPaint();
		FRFont style_font = style.getFRFont();
		int rotation = style.getRotation();
		g2d.setPaint(style_font.getForeground());
		Font font = style_font.applyResolutionNP(resolution);
		g2d.setFont(font);
		// Only rotations of exactly 90 or −90 draw anything. At −90 the first character sits 8
		// units above the bound's bottom and each next one moves up by the font size; at 90 it
		// starts 4 units below the top and moves down.
		if(rotation == -90 || rotation == 90){
			double rotationMargin = 4d;	
			double y = rotation == -90 ? bound.getY() + bound.getHeight() - 2 * rotationMargin : bound.getY() + rotationMargin;			
			for (int i = 0; i < text.length(); i++) {
				GraphHelper.drawRotatedString(g2d, String.valueOf(text.charAt(i)), bound.getX(),  y, rotation);
				y = rotation == -90 ? y - font.getSize() : y + font.getSize();
			}
		}
		g2d.setPaint(paint);
		g2d.setFont(graph2DFont);
	}

	private static Style createStyleNoRotationFormTextAttr(TextAttr textAttr){
		// A null TextAttr is replaced by a default one, and a null font falls back to Style's
		// default instance.
		textAttr = null == textAttr ? new TextAttr() : textAttr;
		Style style = textAttr.getFRFont() != null ? Style.getInstance(textAttr.getFRFont()) : Style.getInstance();
		// alignText becomes the vertical-text flag, and zero padding lets the text use the whole
		// bound.
		style = style.deriveVerticalText(textAttr.getAlignText());
		style = style.derivePadding(0, 0);
		return style;
	}
	
	/**
	 * 
	 * 把TextAttr里的字体，颜色等属性转化成Style属性
	 * @param textAttr
	 * @return Style
	 */
	public static Style createStyleFromTextAttr(TextAttr textAttr){
		Style style = createStyleNoRotationFormTextAttr(textAttr);
		// A null TextAttr gets rotation 0.
		style = style.deriveRotation(textAttr == null ? 0 : textAttr.getRotation());
		return style;
	}	
	
	/**
	 * 传入字符串和TextAttr属性。返回字符串的总尺寸。允许旋转
	 * @param text
	 * @param textAttr
	 * @param resolution
	 * @return TextDimension
	 */
	public static Dimension2D calculateTextDimensionWithRotation(String text, TextAttr textAttr, int resolution) {
		
		Dimension2D dimension2D = calculateTextDimensionWithNoRotation(text, textAttr, resolution);
		dimension2D = calDimWithRotation(dimension2D, textAttr);
		return dimension2D;
		
	}
	
	
	/**
	 * Returns the bounding box of the rectangle rotated by the TextAttr's angle; a null TextAttr
	 * or an angle of 0 returns the input unchanged. A 100×20 box turned 90° becomes 20×100; turned
	 * 45°, both sides become about (100 + 20) × 0.707 ≈ 84.9.
	 */
	public static Dimension2D calDimWithRotation(Dimension2D dimension2D, TextAttr textAttr){
		if (textAttr != null && textAttr.getRotation() != 0) {
			double angle = (textAttr.getRotation() * Math.PI) / PIE_ANGLE;
			// 绕原点为原点,将宽高变成旋转后的宽高
			double rotateWidth = Math.abs(Math.cos(angle) * dimension2D.getWidth())
					+ Math.abs(Math.sin(angle) * dimension2D.getHeight());
			double rotateHeight = Math.abs(Math.cos(angle) * dimension2D.getHeight())
					+ Math.abs(Math.sin(angle) * dimension2D.getWidth());
			dimension2D = new DoubleDimension2D(rotateWidth, rotateHeight);
		}
		return dimension2D;
	}
	
	/**
	 * 传入字符串和TextAttr属性。返回字符串的总尺寸。不考虑旋转
	 * @param text
	 * @param textAttr
	 * @param resolution
	 * @return TextDimension
	 */
	public static Dimension2D calculateTextDimensionWithNoRotation(String text, TextAttr textAttr, int resolution) {
		// Empty text measures 0 × 0.
		if(StringUtils.isEmpty(text)) {
			return new Dimension(0, 0);
		}
		FRFont frFont = (textAttr == null ? null : textAttr.getFRFont());
		frFont = frFont == null ? FRFont.getInstance() : frFont;
		Font font  = frFont.applyResolutionNP(resolution);
		// If any character cannot be shown in the chosen font, the whole string is measured in the
		// fallback typeface.
		font = getFont4StringInSystem(font, text);
		
		if(textAttr == null){
			textAttr = new TextAttr();
		}
		
		double width = 0 , height =0;
		// Horizontal text is as wide as its widest line and as tall as the sum of its line
		// heights. Widths come from a small scratch image's render context, and heights from
		// CoreConstants.DEFAULT_FRC.
		if(textAttr.getAlignText() != 1){
			BufferedImage bi = GraphHelper.createBufferedImage(10, 10, BufferedImage.TYPE_4BYTE_ABGR);
			Graphics2D g2d = bi.createGraphics();
			FontRenderContext frc = g2d.getFontRenderContext();
			String[] texts = changeAllReline2Normal(text).split("\n");
			for (int i = 0; i < texts.length; i++) {
				Dimension2D di = GraphHelper.stringDimensionWithRotation(texts[i], font, 0, CoreConstants.DEFAULT_FRC);
				width = Math.max(width, GraphHelper.stringWidth(texts[i], font, frc));
				height += di.getHeight(); 
			}
		} else{	
			// Vertical text is one font size wide and as tall as the sum of its per-character
			// heights over the whole string, without splitting into lines. At size 10, "ab中" gives
			// 8 + 8 + 10 = 26.
			width += font.getSize();
			for (int i = 0; i < text.length(); i++) {
				height += getVerticalStringHeight(new StringBuffer().append(text.charAt(i)).toString(), font);
			}
		}
		
		return new DoubleDimension2D(width, height);
	}

	/**
	 * 返回一个系统可显示的Font
	 * @param font
	 * @return font
	 */
	public static Font getFont4StringInSystem(Font font, String text){
		// The fallback font keeps the given style and size and uses the typeface named by the
		// localized "Song_TypeFace" text. It is returned as soon as any character cannot be
		// displayed; otherwise the original font is returned.
		Font defaultFont = FRFont.getInstance(Inter.getLocText("Song_TypeFace"), font.getStyle(), font.getSize()) ;
		int len = text.length();
		for (int i = 0; i < len; i++) {
			if(!font.canDisplay(text.charAt(i))){
				return defaultFont;
			}
		}
		return font;
	}
	
	
	/**
	 * 返回竖排字符在给定字体下的height
	 * @param verticalString 竖排字符
	 * @param font 字体
	 * @return 高
	 */
	public static double getVerticalStringHeight(String verticalString, Font font) {
		// With size 10, "a中" gives 8 + 10 = 18.
		double size = font.getSize();
		double height = 0;
		int len = verticalString.length();
		for (int i = 0; i < len; i++) {
			if (verticalString.charAt(i) <= CHAR_INDEX) {//如果是英文和符号
				height += size * FONT_HSCALE;
			} else {
				height += size;
			}
		}
		return height;
	}
	
	/**
	 * Turns each two-character sequence of backslash and n into a real newline and keeps any other
	 * backslash, so a\nb typed literally becomes "a", a newline, "b". Null or empty text is
	 * returned as it is.
	 */
	public static String changeAllReline2Normal(String text) {
        if (StringUtils.isEmpty(text)) {
            return text;
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\\' && (i + 1) < text.length()
                && text.charAt(i + 1) == 'n') {
                // Skips the n so it is not copied as well.
                i++;
                sb.append("\n");
            } else {
                sb.append(text.charAt(i));
            }
        }

        return sb.toString();
    }

}
