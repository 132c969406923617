/*
 * Sizes an element case in screen pixels for web output. The constructor picks the width and
 * height unit lists, converts them to pixel lists and sums them into whole-sheet totals at the
 * repository's resolution. Later per-row and per-column queries convert single entries with that
 * same stored resolution.
 */
package com.fr.web.core.reportcase;

import com.fr.base.DynamicPixList;
import com.fr.base.DynamicUnitList;
import com.fr.report.ReportHelper;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.web.Repository;

/**
 * 存放于JSP中的reportCase
 */
public class WebElementReportCase extends AbstractWebReportCase {
    private DynamicPixList colPixList;
    private DynamicPixList rowPixList;

    private int resolution;

    private int columnWidth;
    private int rowHeight;

	public WebElementReportCase(ElementCase ec, Repository repository) {
		super(ec);
		DynamicUnitList columnWidthList;
		DynamicUnitList rowHeightList;
		// Analysis sheets get newly created width and height lists, while other cases read their
		// existing lists; the pixel conversion that follows is the same in both branches.
		if (ec instanceof AnalysisRWorkSheet) {
			columnWidthList = ReportHelper.createColumnWidthList(ec);
			rowHeightList = ReportHelper.createRowHeightList(ec);
			colPixList = columnWidthList.toDynamicPixList();
			rowPixList = rowHeightList.toDynamicPixList();
		} else {
			columnWidthList = ReportHelper.getColumnWidthList(ec);
			rowHeightList = ReportHelper.getRowHeightList(ec);
			colPixList = columnWidthList.toDynamicPixList();
			rowPixList = rowHeightList.toDynamicPixList();
		}
		// The resolution is read before the totals below need it, and is kept so later per-index
		// lookups convert at the same value.
		resolution = repository.getResolution();
		// The range from 0 to getColumnCount() spans every column, so the total is the full sheet
		// width; it is computed only here, so later changes to the case do not update it.
		columnWidth = columnWidthList.getRangeValue(0, ec.getColumnCount()).toPixI(resolution);
		rowHeight = rowHeightList.getRangeValue(0, ec.getRowCount()).toPixI(resolution);
	}

	/**
	 * 
	 * 第i列的像素宽度,i从0开始
	 * 
	 * @param i
	 * @return 像素
	 */
	public int getColumnPixWidth(int i) {
		return colPixList.get(i, resolution);
	}

	/**
	 * 
	 * 第j行的像素高度,j从0开始
	 * 
	 * @param j
	 * @return 像素
	 */
	public int getRowPixHeight(int j) {
		return rowPixList.get(j, resolution);
	}

	/**
	 * 整个页面像素高度
	 * @return 像素
	 */
	public int getRowHeight() {
		return this.rowHeight;
	}

	/**
	 * 整个页面像素宽度
	 * @return 像素
	 */
	public int getColWidth() {
		return this.columnWidth;
	}
}
