package com.fr.bi.cube.engine.report;

import com.fr.report.cell.DefaultTemplateCellElement;

/**
 * A cell of a BI table: a template cell with the box that tells the page what the cell stands for.
 */
public class CBCell extends DefaultTemplateCellElement {

	private CBBoxElement boxElement;

	public CBCell(Object value) {
		// Placed at 0,0. Callers set the column and row afterwards.
		super(0, 0, value);
	}

	public CBBoxElement getBoxElement() {
		return boxElement;
	}

	public void setBoxElement(CBBoxElement boxElement) {
		this.boxElement = boxElement;
	}
}
