/*
 * Base class for the per-sheet report builders. It holds the template sheet and parameters, asks
 * each template block for its calculator, and collects result blocks into a list indexed like the
 * template's blocks. Subclasses turn that list into a finished report and give the mode number
 * passed to block executers.
 */
package com.fr.report.core.element.executer;

import com.fr.report.ResultReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.poly.PolyCoreUtils;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.TemplateBlock;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.unit.UnitRectangle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用来处理块集合的执行过程。
 */
public abstract class ReportExecuter {
	public List blocks;
	protected PolyWorkSheet sheet;
	protected Map parameters;

	public ReportExecuter(PolyWorkSheet sheet, Map params) {
		this.sheet = sheet;
		this.parameters = params;
		initBlocks(sheet);
	}

	void initBlocks(PolyWorkSheet sheet) {
		int j = sheet.getBlockCount();
		// The list is pre-filled with nulls so setResultBlock can fill any index in any order;
		// ArrayList.set on an index that does not exist yet would throw.
		blocks = new ArrayList(sheet.getBlockCount());
		for (int i = 0; i < j; i++) {
			blocks.add(null);
		}
	}

	public DataSourceCalculator createExecuter(TemplateBlock block,
			PolySheetExecuter sheetExecuter) {
		return block.createExecuter(sheet, parameters, sheetExecuter);
	}

	/**
	 * 设置执行结果块，并调整其宽高.
	 */
	public void setResultBlock(int i, ResultBlock rb) {
		UnitRectangle ur = rb.getBounds();
		// A frozen width or height is trimmed by DELTA; otherwise the block's effective width or
		// height replaces it in the rectangle returned by getBounds.
		if (PolyCoreUtils.isFreezeWidth(rb))
			ur.width = (ur.width.subtract(UNITConstants.DELTA));
		else
			ur.width = (rb.getEffectiveWidth());
		if (PolyCoreUtils.isFreezeHeight(rb))
			ur.height = (ur.height.subtract(UNITConstants.DELTA));
		else
			ur.height = (rb.getEffectiveHeight());
		blocks.set(i, rb);
	}

	public abstract ResultReport buildReport();

	public abstract int getReportType();
}
