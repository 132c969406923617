/*
 * Paged cell block that differs from its parent only in creating DefaultPageCellElement instances
 * as its default cell elements.
 */
package com.fr.report.poly;

import com.fr.report.block.PagePolyBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;

/**
 * 复合模板PageBlock块。输出到性能吧.使用机理见<code>PageBlock</code>.
 */
public class PageECBlock extends ResultECBlock implements PagePolyBlock {

	protected CellElement createDefaultCellElementCase() {
		return new DefaultPageCellElement();
	}

}
