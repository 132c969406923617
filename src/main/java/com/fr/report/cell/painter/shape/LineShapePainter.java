/*
 * Draws one diagonal line across the shape's box in the style's font colour, with the direction
 * chosen by positiveArrow. Antialiasing and the null-style fallback come from ShapePainter.paint.
 * Only a true flag is written to XML, and reading defaults to false.
 */
package com.fr.report.cell.painter.shape;

import com.fr.base.Style;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics2D;

/**
 * 直线: positiveArrow为true时从左下画到右上, 否则从左上画到右下.
 */
public class LineShapePainter extends ShapePainter {

	private boolean positiveArrow = false;

	public LineShapePainter() {
	}

	public LineShapePainter(boolean positiveArrow) {
		this.positiveArrow = positiveArrow;
	}

	public boolean isPositiveArrow() {
		return positiveArrow;
	}

	public void setPositiveArrow(boolean positiveArrow) {
		this.positiveArrow = positiveArrow;
	}

	protected void paintShape(Graphics2D g2d, int width, int height, Style style) {
		g2d.setPaint(foreground(style));
		if (positiveArrow) {
			// Using width - 1 and height - 1 keeps both endpoints on the box's last pixel row and
			// column.
			g2d.drawLine(0, height - 1, width - 1, 0);
		} else {
			g2d.drawLine(0, 0, width - 1, height - 1);
		}
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.positiveArrow = reader.getAttrAsBoolean("positiveArrow", false);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (positiveArrow) {
			writer.attr("positiveArrow", true);
		}
	}

	public boolean equals(Object obj) {
		// hashCode is inherited from ShapePainter and depends only on the class, which stays
		// consistent with this equals.
		return obj instanceof LineShapePainter && positiveArrow == ((LineShapePainter) obj).positiveArrow;
	}
}
