/*
 * Keeps a report's page setup: paper, header and footer heights, page order, first page number,
 * centring, background, shrink-to-fit mode and the write freeze cell. readXML is called once per
 * reader event: the attribute event fills the scalar fields, and PaperSetting and Background child
 * events replace those objects. writeXML writes an attribute only when it differs from the default
 * that readXML falls back to, so field initialisers, read defaults and write conditions have to
 * change together. clone also clones paperSetting and background, and equals compares every
 * setting by value.
 */
package com.fr.report.stable;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.page.stable.PaperSetting;
import com.fr.stable.ColumnRow;
import com.fr.stable.FCloneable;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 报表的页面设置: 纸张, 页眉页脚高度, 页码顺序, 居中, 背景, 自动调整与填报冻结.
 */
public class ReportSettings implements XMLable, FCloneable, java.io.Serializable {

	public static final String XML_TAG = "ReportSettings";

	/**
	 * 先列后行
	 */
	public static final int PAGE_ORDER_TOP_TO_BOTTOM = 0;
	/**
	 * 先行后列
	 */
	public static final int PAGE_ORDER_LEFT_TO_RIGHT = 1;

	/**
	 * 没有页面设置的报表共用的默认设置
	 */
	public static final ReportSettings DEFAULTSETTINGS = new ReportSettings();

	/**
	 * Replaced, not filled in, when a PaperSetting child is read; if set to null, writeXML writes
	 * no PaperSetting tag.
	 */
	private PaperSetting paperSetting = new PaperSetting();
	private UNIT headerHeight = UNIT.ZERO;
	private UNIT footerHeight = UNIT.ZERO;
	/**
	 * One of the PAGE_ORDER constants; setPageOrder does not check the value.
	 */
	private int pageOrder = PAGE_ORDER_TOP_TO_BOTTOM;
	private int firstPageNumber = 1;
	private boolean horizontalCenterOnPage = false;
	private boolean verticalCenterOnPage = false;
	private Background background = null;
	private boolean printBackground = false;
	/**
	 * AUTO_SHRINK_TO_FIT_NONE is the default and is the one value not written to XML.
	 */
	private int shrinkToFitMode = ReportConstants.AUTO_SHRINK_TO_FIT_NONE;
	private ColumnRow writeFrozenColumnRow = null;

	public ReportSettings() {
	}

	public PaperSetting getPaperSetting() {
		return paperSetting;
	}

	public void setPaperSetting(PaperSetting paperSetting) {
		this.paperSetting = paperSetting;
	}

	public UNIT getHeaderHeight() {
		return headerHeight;
	}

	public void setHeaderHeight(UNIT headerHeight) {
		this.headerHeight = headerHeight;
	}

	public UNIT getFooterHeight() {
		return footerHeight;
	}

	public void setFooterHeight(UNIT footerHeight) {
		this.footerHeight = footerHeight;
	}

	public int getPageOrder() {
		return pageOrder;
	}

	public void setPageOrder(int pageOrder) {
		this.pageOrder = pageOrder;
	}

	public int getFirstPageNumber() {
		return firstPageNumber;
	}

	public void setFirstPageNumber(int firstPageNumber) {
		this.firstPageNumber = firstPageNumber;
	}

	public boolean isHorizontalCenterOnPage() {
		return horizontalCenterOnPage;
	}

	public void setHorizontalCenterOnPage(boolean horizontalCenterOnPage) {
		this.horizontalCenterOnPage = horizontalCenterOnPage;
	}

	public boolean isVerticalCenterOnPage() {
		return verticalCenterOnPage;
	}

	public void setVerticalCenterOnPage(boolean verticalCenterOnPage) {
		this.verticalCenterOnPage = verticalCenterOnPage;
	}

	public Background getBackground() {
		return background;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	public boolean isPrintBackground() {
		return printBackground;
	}

	public void setPrintBackground(boolean printBackground) {
		this.printBackground = printBackground;
	}

	/**
	 * 0 不调整, 1 调整行高, 2 调整列宽
	 */
	public int getShrinkToFitMode() {
		return shrinkToFitMode;
	}

	public void setShrinkToFitMode(int shrinkToFitMode) {
		this.shrinkToFitMode = shrinkToFitMode;
	}

	/**
	 * 填报时冻结到的单元格, 没有冻结为null
	 */
	public ColumnRow getWriteFrozenColumnRow() {
		return writeFrozenColumnRow;
	}

	public void setWriteFrozenColumnRow(ColumnRow writeFrozenColumnRow) {
		this.writeFrozenColumnRow = writeFrozenColumnRow;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// A missing attribute gives a zero height, which equals UNIT.ZERO under equals because
			// heights compare by FU value.
			this.headerHeight = FU.getInstance(reader.getAttrAsLong("headerHeight", 0));
			this.footerHeight = FU.getInstance(reader.getAttrAsLong("footerHeight", 0));
			this.pageOrder = reader.getAttrAsInt("pageOrder", PAGE_ORDER_TOP_TO_BOTTOM);
			this.firstPageNumber = reader.getAttrAsInt("firstPageNumber", 1);
			this.horizontalCenterOnPage = reader.getAttrAsBoolean("isHorizontalCenterOnPage", false);
			this.verticalCenterOnPage = reader.getAttrAsBoolean("isVerticalCenterOnPage", false);
			this.printBackground = reader.getAttrAsBoolean("printBackground", false);
			this.shrinkToFitMode = reader.getAttrAsInt("shrinkToFitMode", ReportConstants.AUTO_SHRINK_TO_FIT_NONE);
			// Read back with ColumnRow.valueOf from the text writeXML produced with toString, so
			// those two must stay inverse; an absent attribute means no freeze.
			String frozen = reader.getAttrAsString("writeFrozenColumnRow", null);
			this.writeFrozenColumnRow = frozen == null ? null : ColumnRow.valueOf(frozen);
		} else if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("PaperSetting".equals(tagName)) {
				// A new PaperSetting is read and then swapped in, so the previous object is
				// replaced rather than updated.
				PaperSetting ps = new PaperSetting();
				reader.readXMLObject(ps);
				this.paperSetting = ps;
			} else if ("Background".equals(tagName)) {
				this.background = BaseXMLUtils.readBackground(reader);
			}
		}
	}

	/**
	 * 写出ReportSettings标签, 纸张设置的内容写在PaperSetting子标签里.
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Opens the ReportSettings tag itself and closes it at the end, so callers must not wrap
		// it again.
		writer.startTAG(XML_TAG);
		// Heights are always written, even when zero.
		writer.attr("headerHeight", headerHeight.toFU()).attr("footerHeight", footerHeight.toFU());
		// Each following attribute is skipped when it equals the default readXML uses, e.g.
		// firstPageNumber 1 writes nothing and reads back as 1.
		if (pageOrder != PAGE_ORDER_TOP_TO_BOTTOM) {
			writer.attr("pageOrder", pageOrder);
		}
		if (firstPageNumber != 1) {
			writer.attr("firstPageNumber", firstPageNumber);
		}
		if (horizontalCenterOnPage) {
			writer.attr("isHorizontalCenterOnPage", true);
		}
		if (verticalCenterOnPage) {
			writer.attr("isVerticalCenterOnPage", true);
		}
		if (printBackground) {
			writer.attr("printBackground", true);
		}
		if (shrinkToFitMode != ReportConstants.AUTO_SHRINK_TO_FIT_NONE) {
			writer.attr("shrinkToFitMode", shrinkToFitMode);
		}
		if (writeFrozenColumnRow != null) {
			writer.attr("writeFrozenColumnRow", writeFrozenColumnRow.toString());
		}
		if (paperSetting != null) {
			// paperSetting writes only its contents, so its PaperSetting tag is opened and closed
			// here; this is the child tag readXML matches.
			writer.startTAG("PaperSetting");
			paperSetting.writeXML(writer);
			writer.end();
		}
		if (background != null) {
			BaseXMLUtils.writeBackground(writer, background);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		// The shallow copy shares the UNIT heights and the freeze ColumnRow with this object; only
		// the two objects below are cloned.
		ReportSettings cloned = (ReportSettings) super.clone();
		if (paperSetting != null) {
			cloned.paperSetting = (PaperSetting) paperSetting.clone();
		}
		if (background != null) {
			cloned.background = (Background) background.clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ReportSettings)) {
			return false;
		}
		ReportSettings o = (ReportSettings) obj;
		// Heights compare by FU value, so two UNIT objects of the same length are equal; nullable
		// fields go through ComparatorUtils.equals.
		return headerHeight.toFU() == o.headerHeight.toFU() && footerHeight.toFU() == o.footerHeight.toFU()
				&& pageOrder == o.pageOrder && firstPageNumber == o.firstPageNumber
				&& horizontalCenterOnPage == o.horizontalCenterOnPage
				&& verticalCenterOnPage == o.verticalCenterOnPage
				&& printBackground == o.printBackground && shrinkToFitMode == o.shrinkToFitMode
				&& ComparatorUtils.equals(writeFrozenColumnRow, o.writeFrozenColumnRow)
				&& ComparatorUtils.equals(paperSetting, o.paperSetting)
				&& ComparatorUtils.equals(background, o.background);
	}

	public int hashCode() {
		// Uses two ints that equals also compares, so equal settings give equal hashes; e.g.
		// pageOrder 1 and firstPageNumber 1 give 32.
		return pageOrder * 31 + firstPageNumber;
	}
}
