/*
 * Highlight action that sets the height of every row spanned by a cell. The rows belong to the
 * ElementCase that the Calculator holds as an attribute. Heights are persisted in FU under a
 * RowHeight tag, and older files store a plain integer read as OLDPIX.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.script.Calculator;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 行高highlight.
 *
 */
public class RowHeightHighlightAction extends AbstractHighlightAction {
	

	/**
	 * Defaults to zero. A zero height is never written out.
	 */
	private UNIT rowHeight = UNIT.ZERO;

	public RowHeightHighlightAction() {
	    
	}

	/**
	 * 构造.
	 */
	public RowHeightHighlightAction(UNIT rowHeight) {
		this.rowHeight = rowHeight;
	}
	
	/**
	 * Get Row Height
	 * @return row height
	 * @see com.fr.stable.unit.UNIT
	 */
	public UNIT getRowHeight() {		
		return this.rowHeight;
	}
	
	/**
	 * Set Row Height
	 * @param rowHeihgt
	 */
	public void setRowHeight(UNIT rowHeihgt) {
		this.rowHeight = rowHeihgt;
	}

	/**
	 * 动作.
	 */
	public void action(CellElement cellEle, Calculator cal) {
		// Both the cell and the calculator are needed, because the sheet is obtained from the
		// calculator.
		if (cellEle == null || cal == null) {
			return;
		}
		ElementCase rc = (ElementCase) cal.getAttribute(ElementCase.class);
		// Without an ElementCase attribute there are no rows to resize, so an error is logged and
		// nothing changes.
		if (rc == null) {
			FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_RowCol"));
			return;
		}
		// Covers rows row to row + rowSpan - 1. For example, a cell at row 3 with rowSpan 2 sets
		// rows 3 and 4.
		int row = cellEle.getRow();
		int tempRowSpan = row + cellEle.getRowSpan();
		while (row < tempRowSpan) {
			rc.setRowHeight(row, this.rowHeight);
			row++;
		}
	}

	public void readXML(XMLableReader reader){
		if (reader.isChildNode() && "RowHeight".equals(reader.getTagName())) {
			// Newer files store the height as a long in FU. Older files store an int interpreted
			// as OLDPIX. A missing attribute gives 0 in either case.
			if (reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_4_XML_VERSION()) {
				this.setRowHeight(FU.getInstance(reader.getAttrAsLong("i",0)));
			} else {
				this.setRowHeight(new OLDPIX(reader.getAttrAsInt("i", 0)));				
			}		
		}
	}

	public void writeXML(XMLPrintWriter writer){
		// Only heights above zero are written. A zero height leaves no tag, and rereading keeps
		// the default UNIT.ZERO.
		if (this.rowHeight.more_than_zero()) {
			writer.startTAG("RowHeight").attr("i", this.rowHeight.toFU()).end();
		}
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof RowHeightHighlightAction)) {
			return false;
		}
		// The base class's equality must hold as well as the height comparison.
		if (!super.equals(obj)) {
			return false;
		}

		RowHeightHighlightAction rha = (RowHeightHighlightAction) obj;

		return ComparatorUtils.equals(rowHeight, rha.rowHeight);
	}
}
