/*
 * Draws a text label inside a rectangular glyph. draw moves the origin to the bounds corner, and
 * sharedDraw runs the superclass draw before drawText splits the text into lines, measures each
 * with GlyphUtils and places it by the position field and the text alignment. TitleGlyph overrides
 * drawText and getHorizontalLabelX to add padding. Of the condition-style hooks, only alpha
 * changes anything. Equality, cloning and JSON output add text and textAttr to the superclass
 * state.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.StyleContactWithConditionCollection;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Collections;
import java.util.Iterator;

/**
 * 以字符串作为显示标记
 */
public class TextGlyph extends RectangleGlyph implements StyleContactWithConditionCollection {
	private static final long serialVersionUID = 3174115473314167774L;

	protected String text;
	protected TextAttr textAttr;

	// 0: 居中, 2: 居左, 4: 居右
	protected int position = 0;

	public TextGlyph() {
		super();
	}

	public TextGlyph(String text, TextAttr textAttr) {
		super();
		this.text = text;
		this.textAttr = textAttr;
	}

	public void draw(Graphics g, int imageWidth) {
		if (getBounds() == null) {
			return;
		}

		Graphics2D g2d = (Graphics2D) g;
		// drawText and getOutline4Fill work relative to the bounds origin, so the translate is
		// undone after drawing to leave the caller's transform intact.
		g2d.translate(getBounds().getX(), getBounds().getY());
		sharedDraw(g2d, imageWidth);
		g2d.translate(-getBounds().getX(), -getBounds().getY());

	}

	public Shape getShape() {
		// Absolute-position copy of the bounds, unlike getOutline4Fill, which is origin-based.
		return new Rectangle2D.Double(getBounds().getX(), getBounds().getY(), getBounds().getWidth(), getBounds().getHeight());
	}

	public Iterator selectableChildren() {
		return Collections.EMPTY_LIST.iterator();
	}

	protected void sharedDraw(Graphics2D g2d, int imageWidth) {
		// Paint and composite are restored at the end so text drawing does not leak state to later
		// glyphs.
		Paint paint = g2d.getPaint();
		super.draw(g2d, imageWidth);
		Composite composite = g2d.getComposite();
		// Forces full opacity, so the text is drawn opaque whatever composite the superclass draw
		// left behind.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
		drawText(g2d, imageWidth);

		g2d.setPaint(paint);
		g2d.setComposite(composite);
	}

	protected void drawBackground(Graphics2D g2d, int imageWidth) {
		// Runs only the superclass draw, restoring the paint without drawing text; TitleGlyph uses
		// it before clipping.
		Paint paint = g2d.getPaint();
		super.draw(g2d, imageWidth);
		g2d.setPaint(paint);
	}

	protected void drawText(Graphics2D g2d, int imageWidth) {
		if (getBounds() == null) {
			return;
		}
		// Each resulting line is measured and drawn on its own.
		String []lines = GlyphUtils.changeAllReline2Normal(text).split("\n");
		for (int i = 0; i < lines.length; i++) {
			Dimension2D dimension = GlyphUtils.calculateTextDimensionWithNoRotation(lines[i], textAttr, imageWidth);

			double x = getHorizontalLabelX(getBounds(), dimension);
			/**
			 * 文字按水平方向排列时,按字宽横向依次排开;否则按行高纵向排列.
			 * */
			double suitableY = 0;
			double suitableX = 0;
			if (textAttr != null && textAttr.getAlignText() == 1) {
				suitableX = dimension.getWidth() * i;
				x = suitableX;
				suitableY = 0;
			} else {
				suitableX = x;
				suitableY = dimension.getHeight() * i;
			}

			// Bounds are relative to the translated origin set in draw.
			Rectangle2D.Double newBounds = new Rectangle2D.Double(suitableX, suitableY, dimension.getWidth(), dimension.getHeight());
			GlyphUtils.drawLabelWithNoRotation(g2d, lines[i], textAttr, newBounds, imageWidth);
		}
	}

	/**
	 * position 0 centers, 2 aligns left and 4 aligns right; any other value falls through to x 0.
	 * With bounds width 100 and text width 40: centered gives 30, right gives 60.
	 */
	protected double getHorizontalLabelX(Rectangle2D bounds, Dimension2D dimension) {
		double x = 0;
		if (position == 0) {
			x = (bounds.getWidth() - dimension.getWidth()) / 2;
		} else if (position == 2) {
			x = 0;
		} else if (position == 4) {
			x = bounds.getWidth() - dimension.getWidth();
		}
		return x;
	}

	public Shape getOutline4Fill() {
		// Origin-based because filling happens after draw's translate; round corners keep their
		// arc sizes.
		if (bounds instanceof RoundRectangle2D) {
			RoundRectangle2D rRect = (RoundRectangle2D) bounds;
			return new RoundRectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight(), rRect.getArcWidth(), rRect.getArcHeight());
		}
		return new Rectangle2D.Double(0, 0, getBounds().getWidth(), getBounds().getHeight());
	}

	/*
	 * 计算TextGlyph的合适大小
	 */
	public Dimension2D preferredDimensionWithNoRotation(int imageWidth) {
		// Measures the whole text without wrapping or padding.
		return GlyphUtils.calculateTextDimensionWithNoRotation(text, textAttr, imageWidth);
	}

	/**
	 * 设置文本内容
	 *
	 * @param text String 文本内容
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * 获取文本内容
	 *
	 * @return String
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * 获取文本属性
	 *
	 * @return TextAttr
	 */
	public TextAttr getTextAttr() {
		return textAttr;
	}

	/**
	 * 设置文本属性
	 *
	 * @param textAttr 文本属性
	 */
	public void setTextAttr(TextAttr textAttr) {
		this.textAttr = textAttr;
	}


	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public boolean equals(Object obj) {
		// position is not part of the comparison; only text, textAttr and superclass equality are.
		if (!(obj instanceof TextGlyph)) {
			return false;
		}
		return super.equals(obj) &&
				ComparatorUtils.equals(((TextGlyph) obj).text, text) &&
				ComparatorUtils.equals(((TextGlyph) obj).textAttr, textAttr);
	}

	public Object clone() throws CloneNotSupportedException {
		// textAttr is cloned so changing the copy's text style does not alter this glyph.
		TextGlyph textGlyph = (TextGlyph) super.clone();
		if (this.textAttr != null) {
			textGlyph.textAttr = (TextAttr) this.textAttr.clone();
		}
		return textGlyph;
	}

	public void changeStyleAttrAlpha(AttrAlpha attrAlpha) {
		// Only alpha conditions affect a text glyph; the handlers below intentionally leave line,
		// color, background, border and contents unchanged.
		setAlpha(attrAlpha.getAlpha());
	}

	public void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle) {
	}

	public void changeStyleAttrColor(AttrColor attrColor) {
	}

	public void changeStyleAttrBackground(AttrBackground attrBackground) {
	}

	public void changeStyleAttrBorder(AttrBorder attrBorder) {
	}

	public void changeStyleAttrContents(AttrContents attrContents) {
	}

	public JSONObject toJSONObject() throws JSONException {
		// textAttr is written only when present.
		JSONObject glyph = super.toJSONObject();
		glyph.put("text", text);
		glyph.put("position", getPosition());

		if (textAttr != null) {

			glyph.put("textAttr", textAttr.toJSONObject());
		}

		return glyph;
	}
}
