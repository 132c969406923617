package com.fr.page.stable;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.general.ComparatorUtils;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import com.fr.stable.FCloneable;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 纸张设置: 纸张大小, 页边距和纸张方向.
 * Orientation 0 is portrait; 1 is landscape, where the paper's width and height swap.
 */
public class PaperSetting implements XMLable, FCloneable, java.io.Serializable {

	/**
	 * Only LANDSCAPE turns the page; any other orientation value prints as portrait.
	 */
	public static final int PORTRAIT = 0;
	public static final int LANDSCAPE = 1;

	private PaperSize paperSize = new PaperSize();
	private Margin margin = new Margin();
	private int orientation = PORTRAIT;

	public PaperSetting() {
	}

	public PaperSize getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(PaperSize paperSize) {
		this.paperSize = paperSize;
	}

	public Margin getMargin() {
		return margin;
	}

	public void setMargin(Margin margin) {
		this.margin = margin;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * Sets the paper size and orientation of this setting on a copy of the given page format (at 72
	 * points an inch). The imageable area starts at the printer's offsets and covers the rest of
	 * the paper; the page's own margins are painted by the page itself.
	 */
	public PageFormat modifyPageFormat(PageFormat pageFormat, INCH imageableX, INCH imageableY) {
		// Works on a clone, so the caller's page format keeps its own paper.
		PageFormat result = (PageFormat) pageFormat.clone();
		Paper paper = result.getPaper();
		// Sizes become points at 72 per inch: an 8.5 by 11 inch paper is 612 by 792.
		double width = paperSize.getWidth().toPixD(72);
		double height = paperSize.getHeight().toPixD(72);
		double x = imageableX.toPixD(72);
		double y = imageableY.toPixD(72);
		paper.setSize(width, height);
		// The offset is taken off both sides of each axis. With 0.25 inch offsets on 612 by 792,
		// the area starts at 18, 18 and is 576 by 756.
		paper.setImageableArea(x, y, width - 2 * x, height - 2 * y);
		result.setPaper(paper);
		result.setOrientation(orientation == LANDSCAPE ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
		return result;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// A missing attribute leaves the page portrait, matching writeXML, which omits
			// portrait.
			this.orientation = reader.getAttrAsInt("orientation", PORTRAIT);
		} else if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("PaperSize".equals(tagName)) {
				// A missing width or height reads as 0.
				this.paperSize = new PaperSize(FU.getInstance(reader.getAttrAsLong("width", 0)),
						FU.getInstance(reader.getAttrAsLong("height", 0)));
			} else if ("Margin".equals(tagName)) {
				this.margin = new Margin(FU.getInstance(reader.getAttrAsLong("top", 0)),
						FU.getInstance(reader.getAttrAsLong("left", 0)),
						FU.getInstance(reader.getAttrAsLong("bottom", 0)),
						FU.getInstance(reader.getAttrAsLong("right", 0)));
			}
		}
	}

	/**
	 * Writes the attributes and child tags of the PaperSetting tag that the caller has opened.
	 */
	public void writeXML(XMLPrintWriter writer) {
		if (orientation != PORTRAIT) {
			writer.attr("orientation", orientation);
		}
		// A null paper size or margin writes no tag, so reading back keeps the defaults from the
		// field initialisers.
		if (paperSize != null) {
			writer.startTAG("PaperSize").attr("width", paperSize.getWidth().toFU())
					.attr("height", paperSize.getHeight().toFU()).end();
		}
		if (margin != null) {
			writer.startTAG("Margin").attr("top", margin.getTop().toFU()).attr("left", margin.getLeft().toFU())
					.attr("bottom", margin.getBottom().toFU()).attr("right", margin.getRight().toFU()).end();
		}
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof PaperSetting)) {
			return false;
		}
		PaperSetting other = (PaperSetting) obj;
		return orientation == other.orientation && ComparatorUtils.equals(paperSize, other.paperSize)
				&& ComparatorUtils.equals(margin, other.margin);
	}

	public int hashCode() {
		// The margin is left out of the hash. Equal settings still hash alike, because both fields
		// used here are also compared in equals.
		return orientation + (paperSize == null ? 0 : paperSize.hashCode());
	}

	public Object clone() throws CloneNotSupportedException {
		// super.clone copies only references; paper size and margin are cloned so the copy can
		// change them on its own.
		PaperSetting cloned = (PaperSetting) super.clone();
		if (paperSize != null) {
			cloned.paperSize = (PaperSize) paperSize.clone();
		}
		if (margin != null) {
			cloned.margin = (Margin) margin.clone();
		}
		return cloned;
	}
}
