/*
 * Sizes a poly sheet by its first block: when that block is a cell case, the sheet takes that
 * block's row and column counts, and otherwise both counts are 0.
 */
package com.fr.report;

import com.fr.report.elementcase.ElementCase;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.report.stable.Block;

/**
 * BI分析的结果报表: 只有一个分析块, 行列数就是这个块的行列数.
 */
public class BIAnalyReport extends AnalyPolySheet {

	public BIAnalyReport() {
		super();
	}

	/**
	 * Returns null for an empty sheet as well as for a first block that is not a cell case, so the
	 * count methods fall back to 0 instead of failing.
	 */
	private ElementCase firstCase() {
		if (getBlockCount() == 0) {
			return null;
		}
		Block block = getBlock(0);
		return block instanceof ElementCase ? (ElementCase) block : null;
	}

	/**
	 * 第一个块不是单元格块时为0
	 */
	public int getColumnCount() {
		ElementCase ec = firstCase();
		return ec == null ? 0 : ec.getColumnCount();
	}

	public int getRowCount() {
		ElementCase ec = firstCase();
		return ec == null ? 0 : ec.getRowCount();
	}
}
