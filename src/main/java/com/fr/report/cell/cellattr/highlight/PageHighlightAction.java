/*
 * Highlight action that sets the page-break flags of a cell's CellPageAttr. The page field selects
 * between clearing all four breaks and turning on one break before or after the row or column. The
 * value is persisted as attribute i of a P tag.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class PageHighlightAction extends AbstractHighlightAction {
	/**
	 * Page codes 0 to 4. writeXML persists only values in this range.
	 */
	public static final int NO_PAGE = 0;

	public static final int AFTER_ROW = 1;

	public static final int BEFORE_ROW = 2;

	public static final int AFTER_COL = 3;

	public static final int BEFORE_COL = 4;

	private int page = NO_PAGE;

	public PageHighlightAction() {
		
	}

	/**
	 * 构造.
	 */
	public PageHighlightAction(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * 动作.
	 */
	public void action(CellElement cellEle, Calculator cal) {
		// A cell without page attributes gets a new one. An existing one is cloned before it is
		// changed, so other holders of the same object are not affected.
		CellPageAttr cellPageAttr = cellEle.getCellPageAttr();
		if (cellPageAttr == null) {
			cellPageAttr = new CellPageAttr();
			cellEle.setCellPageAttr(cellPageAttr);
		}else{
			try {
				cellPageAttr = (CellPageAttr)cellPageAttr.clone();
			} catch (CloneNotSupportedException e) {
			}
			cellEle.setCellPageAttr(cellPageAttr);
		}
		
		// NO_PAGE clears all four flags. Each other code sets only its own flag to true and leaves
		// the rest as they were. For example, AFTER_ROW on a cell that already breaks before its
		// column ends up with both breaks. Unknown codes change no flag.
		switch (page) {
		case NO_PAGE:
			cellPageAttr.setPageAfterRow(false);
			cellPageAttr.setPageBeforeRow(false);
			cellPageAttr.setPageAfterColumn(false);
			cellPageAttr.setPageBeforeColumn(false);
			break;
		case AFTER_ROW:
			cellPageAttr.setPageAfterRow(true);
			break;
		case BEFORE_ROW:
			cellPageAttr.setPageBeforeRow(true);
			break;
		case AFTER_COL:
			cellPageAttr.setPageAfterColumn(true);
			break;
		case BEFORE_COL:
			cellPageAttr.setPageBeforeColumn(true);
			break;
		}
	}

	public void readXML(XMLableReader reader){
		if (reader.isChildNode() && "P".equals(reader.getTagName())) {
			// A missing i attribute gives NO_PAGE.
			this.setPage(reader.getAttrAsInt("i", NO_PAGE));
		}
	}

	public void writeXML(XMLPrintWriter writer){
		// Out-of-range codes write no P tag. For example, page 5 is written as nothing and rereads
		// as NO_PAGE.
		if(this.page >= NO_PAGE && this.page <= BEFORE_COL){
			writer.startTAG("P").attr("i", page).end();
		}
	}

	public boolean equals(Object o) {
		return o instanceof PageHighlightAction && super.equals(o) && this.page == ((PageHighlightAction)o).page;
	}
}
