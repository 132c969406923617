/*
 * Paged chart block whose constructor only stores the given painter in the inherited chartPainter
 * field.
 */
package com.fr.report.poly;

import com.fr.chart.chartattr.ChartPainter;
import com.fr.report.block.PagePolyBlock;

/**
 * 复合Block中的图表块。输出到性能吧
 */
public class PageChartBlock extends ResultChartBlock implements PagePolyBlock {

	public PageChartBlock(ChartPainter cp) {
		this.chartPainter = cp;
	}

}
