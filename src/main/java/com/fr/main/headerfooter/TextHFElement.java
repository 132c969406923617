/*
 * A header or footer element that carries plain text and an FRFont, and measures itself for
 * layout. A null font is replaced by the default font when constructed. getSize treats each token
 * of the text as one line, so the height is the font's line height times the line count and the
 * width is that of the widest line.
 */
package com.fr.main.headerfooter;

import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.report.core.PaintUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.geom.Dimension2D;
import java.util.StringTokenizer;

/**
 * 文本元素.
 *
 */
public class TextHFElement extends AbstractHFElement {

	protected String text = null;//文本

	private FRFont frFont = null;//字体

	/**
	 * Empty text with the default font.
	 */
	public TextHFElement(){
		this("", null);
	}

	public TextHFElement(String text, FRFont frFont){
		this.setText(text);
		if(frFont == null) frFont = FRContext.getDefaultValues().getFRFont();
		this.setFRFont(frFont);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public FRFont getFRFont() {
		return this.frFont;
	}

	public void setFRFont(FRFont frFont) {
		this.frFont = frFont;
	}

	public Dimension2D getSize(int resolution){
		StringTokenizer st = PaintUtils.text2StringTokenizer(this.getText());
		int lineCount = st.countTokens();
		int maxWidth = 0;

		FontMetrics fm = GraphHelper.getFontMetrics(this.getFRFont().applyResolutionNP(resolution));

		while(st.hasMoreElements()) {
			String s = st.nextToken();

			if (s == null) {
				s = "";
			}

			maxWidth = Math.max(fm.stringWidth(s), maxWidth);
		}
		return new Dimension(maxWidth,fm.getHeight()*lineCount);
	}

	/**
	 * 是否相等
	 * @param o 要比较的对象
	 * @return 是否相等。
	 */
	public boolean equals(Object o) {
		return (o instanceof TextHFElement) &&
				ComparatorUtils.equals(this.frFont,((TextHFElement) o).frFont)
				&&
				ComparatorUtils.equals(this.getText(),((TextHFElement) o).getText());

	}

	public Object clone()
			throws CloneNotSupportedException {

		// The font is cloned so a copy can change it without affecting this element.
		TextHFElement hfTex = (TextHFElement) super.clone();
		if (this.getFRFont() != null) {
			hfTex.setFRFont((FRFont) this.getFRFont().clone());
		}
		return hfTex;
	}

	/**
	 * iteratorList uses this for elements it has no special case for, so it yields the raw text.
	 */
	public String toString() {
		return this.text;
	}
}
