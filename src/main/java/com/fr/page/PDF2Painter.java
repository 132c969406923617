/*
 * Page painter for a PDF pass that draws little itself. Headers, footers and floating elements are
 * skipped, and only cells holding an image or a subreport have their content painted.
 */
package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.report.stable.ReportSettings;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

public class PDF2Painter extends PagePainter {

	public PDF2Painter(ReportPage rpage, Graphics2D g2d, int resolution, boolean isPrint) {
		super(rpage, g2d, resolution, isPrint);
	}

	/**
	 * Empty, so no header or footer is prepared.
	 */
	protected void prepareHF(int true_page_number, ReportSettings rs) {
	}
	
	@Override
	protected void paintCellContent(CellGUIAttr attr, boolean print_only, PageExportCellElement ce, Rectangle newContainer, Rectangle obj) {
		// Any other cell value, such as text or numbers, is skipped here.
		if(ce.getValue() instanceof Image || ce.getValue() instanceof ResultSubReport){
			super.paintCellContent(attr, print_only, ce, newContainer, obj);
		}
	}

	/**
	 * Empty, so floating elements are not prepared in this pass.
	 */
	@Override
	public void prepareFloat(ClippedECPage cpage, DynamicNumberList rowList, DynamicNumberList columnList, int containerX, int containerY) {
	}
}
