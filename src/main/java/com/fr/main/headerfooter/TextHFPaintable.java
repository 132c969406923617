/*
 * Draws a TextHFElement at the location set during layout, one token of its text per line. Each
 * baseline sits at the location's y plus the font ascent, and each following line one font height
 * lower. The drawn block therefore matches the size that TextHFElement.getSize reports.
 */
package com.fr.main.headerfooter;

import com.fr.base.GraphHelper;
import com.fr.general.FRFont;
import com.fr.report.core.PaintUtils;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.StringTokenizer;

/**
 * 文本类型的抽象页眉页脚 文本类型，
 * 包括PageNumberHFElement、NumberOfPageHFElement、DateHFElement、TimeHFElement、TextHFElement
 *
 */
public class TextHFPaintable extends AbstractHFPaintable {

	
	private TextHFElement textHFElement;

	public TextHFPaintable(TextHFElement textHFElement){
		super();
		this.textHFElement = textHFElement;
	}

	/**
	 * @param p 绘制位置
	 * @param textHFElement 文本元素
	 */
	public TextHFPaintable(Point2D p, TextHFElement textHFElement) {
		super(p);
		this.textHFElement = textHFElement;
	}

	public HFElement getHFElement() {
		return this.textHFElement;
	}

	public void paint(Graphics2D g2d, int resolution){
		
		// The text colour comes from the font's foreground, and the font is scaled to the
		// resolution as in getSize.
		FRFont frfont = this.textHFElement.getFRFont();
		Font lastFont = frfont.applyResolutionNP(resolution);
		FontMetrics fm = g2d.getFontMetrics(lastFont);
		Font originFont = g2d.getFont();
		g2d.setPaint(frfont.getForeground());
		g2d.setFont(lastFont);

		StringTokenizer st = PaintUtils.text2StringTokenizer(this.textHFElement.getText());
		int dy = 0;
		while(st.hasMoreElements()) {
			String s = st.nextToken();

			if (s == null) {
				s = "";
			}
			GraphHelper.drawString(g2d, s,this.getPaintLocation().getX(),dy + this.getPaintLocation().getY() + fm.getAscent());
			dy += fm.getHeight();
		}
		
		// Restores the font the caller had set before this call.
		g2d.setFont(originFont);
	}

}
