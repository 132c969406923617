/*
 * Builds a DetailExecutor from the widget's table key, targets, view dimension and parent widget
 * and target for the session, takes its [column][row] cell grid, and copies each filled cell into
 * a fresh analysis block as a view cell. The block then takes its attributes, name and bounds from
 * the poly block given to the constructor.
 */
package com.fr.bi.cube.engine.report.detail;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.bi.report.widget.BIDetailWidget;
import com.fr.report.TemplateReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.DefaultViewCellElement;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.poly.AbstractPolyECBlock;
import com.fr.report.poly.AnalyECBlock;

import java.util.Map;

/**
 * Computes the rows of a detail widget for a session and lays them into an analysis block.
 */
public class CubeDetailExecutor extends DataSourceCalculator {

	private BIDetailWidget widget;
	private String sessionID;
	private AbstractPolyECBlock ecBlock;

	public CubeDetailExecutor(TemplateReport tpl, BIDetailWidget widget, String sessionID, AbstractPolyECBlock ecBlock, Map paraMap) {
		super(paraMap);
		this.widget = widget;
		this.sessionID = sessionID;
		this.ecBlock = ecBlock;
	}

	/**
	 * The cells of the detail table, [column][row], the header in row 0; none when the session may
	 * not use a field of the widget.
	 */
	public CBCell[][] createCells() {
		// A new executor is made on each call, so nothing carries over between calls.
		DetailExecutor executor = new DetailExecutor(widget.getTableKey(), widget.getTargets(), widget.getViewDimension(),
				widget.getParentWidget(), widget.getParentTarget(), sessionID);
		try {
			return executor.createCellElement();
		} catch (NoneAccessablePrivilegeException e) {
			FRContext.getLogger().info("no privilege on a field of widget " + widget.getName());
			// An empty grid makes execute4Poly's loops run zero times, so the block still gets its
			// attributes but holds no cells.
			return new CBCell[0][0];
		}
	}

	public ResultBlock execute4Poly(int mode, long start) {
		AnalyECBlock block = new AnalyECBlock();
		CBCell[][] cells = createCells();
		for (int c = 0; c < cells.length; c++) {
			for (int r = 0; r < cells[c].length; r++) {
				CBCell cell = cells[c][r];
				if (cell == null) {
					continue;
				}
				// The position and spans come from the cell itself, not from the loop indexes c
				// and r.
				DefaultViewCellElement view = new DefaultViewCellElement(cell.getColumn(), cell.getRow(),
						cell.getColumnSpan(), cell.getRowSpan(), cell.getValue());
				view.setStyle(cell.getStyle());
				view.setCellGUIAttr(cell.getCellGUIAttr());
				block.addCellElement(view);
			}
		}
		block.setBlockAttr(ecBlock.getBlockAttr());
		block.setBlockName(ecBlock.getBlockName());
		block.setBounds(ecBlock.getBounds());
		return block;
	}
}
