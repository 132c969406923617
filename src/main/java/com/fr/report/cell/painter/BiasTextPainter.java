/*
 * Paints a diagonal header cell: the text is split on "|" into n parts. n-1 lines run from the
 * top-left corner to points spaced evenly along a path down the right edge and then left along the
 * bottom edge. Each part is drawn near the middle of its own slice. Text with no separator is
 * centered with no lines. The text round-trips through a Text child element.
 */
package com.fr.report.cell.painter;

import com.fr.base.AbstractPainter;
import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * 斜线表头: 文本按"|"分成几段, 从左上角画斜线把格子分成同样多的区域,
 * 第一段放在最靠右上的区域, 最后一段放在最靠左下的区域.
 */
public class BiasTextPainter extends AbstractPainter {

	private static final String SEPARATOR = "|";

	private String text;

	public BiasTextPainter() {
		this(StringUtils.EMPTY);
	}

	public BiasTextPainter(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void paint(Graphics g, int width, int height, int resolution, Style style) {
		Graphics2D g2d = (Graphics2D) g;
		if (style == null) {
			style = Style.DEFAULT_STYLE;
		}
		// Null text is painted as empty text.
		String[] parts = StringUtils.split(text == null ? StringUtils.EMPTY : text, SEPARATOR);
		Font font = BaseUtils.getStyleFont(g2d, style, resolution);
		FontMetrics fm = g2d.getFontMetrics(font);
		Color color = style.getFRFont().getForeground();
		g2d.setPaint(color == null ? Color.BLACK : color);
		int n = parts.length;
		// Zero or one part: the text is centered both ways, with the baseline placed by the font
		// ascent.
		if (n <= 1) {
			String s = n == 1 ? parts[0] : StringUtils.EMPTY;
			g2d.drawString(s, (width - fm.stringWidth(s)) / 2, (height - fm.getHeight()) / 2 + fm.getAscent());
			return;
		}
		for (int i = 1; i < n; i++) {
			Point2D p = pointOnEdge(width, height, (double) i / n);
			g2d.drawLine(0, 0, (int) p.getX(), (int) p.getY());
		}
		for (int i = 0; i < n; i++) {
			// Each part sits at its slice midpoint, pulled two thirds of the way from the top-left
			// corner; in the same 100×50 example part 0 has ratio 1/6, giving point (100, 25) and
			// text anchor (66.7, 16.7).
			Point2D p = pointOnEdge(width, height, (i + 0.5) / n);
			double x = p.getX() * 2 / 3;
			double y = p.getY() * 2 / 3;
			int tw = fm.stringWidth(parts[i]);
			// The text is centered on the anchor, then clamped so it stays inside the cell
			// horizontally.
			int tx = (int) Math.max(0, Math.min(width - tw, x - tw / 2.0));
			// The baseline is clamped between the ascent and height minus the descent, keeping the
			// glyphs within the cell vertically.
			int ty = (int) Math.max(fm.getAscent(), Math.min(height - fm.getDescent(), y + fm.getAscent() / 2.0));
			g2d.drawString(parts[i], tx, ty);
		}
	}

	/**
	 * 沿右边从上到下, 再沿下边从右到左, 走过全长的ratio处的点
	 */
	private static Point2D pointOnEdge(int width, int height, double ratio) {
		double distance = (width + height) * ratio;
		// Distances up to height lie on the right edge; the rest run leftward along the bottom, so
		// for 100×50 a ratio of 0.5 gives distance 75 and point (75, 50).
		if (distance <= height) {
			return new Point2D.Double(width, distance);
		}
		return new Point2D.Double(width - (distance - height), height);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Text".equals(reader.getTagName())) {
			String value = reader.getElementValue();
			// A Text element with no content yields empty text rather than null.
			this.text = value == null ? StringUtils.EMPTY : value;
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Text").textNode(text == null ? StringUtils.EMPTY : text).end();
	}

	public boolean equals(Object obj) {
		return obj instanceof BiasTextPainter && ComparatorUtils.equals(text, ((BiasTextPainter) obj).text);
	}

	public int hashCode() {
		return text == null ? 0 : text.hashCode();
	}

	public String toString() {
		return text;
	}
}
