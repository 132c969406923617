/*
 * Wraps a chart block so that cell-based export code can handle it: a case with one cell at column
 * 0, row 0 holds the chart painter, sized to the block's effective width and height.
 */
package com.fr.io;

import com.fr.chart.chartattr.ChartPainter;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.poly.ResultChartBlock;

/**
 *paintReport为图表时：
 *生成一个只有一个格子的elementcase；
 *格子的值为图表的painter对象；
 *elementcase的宽度和高度从block中获得
 */
public class BIChartElementCase extends AbstractElementCase {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -7680744782189819423L;

    public BIChartElementCase(ResultChartBlock resultChartBlock) {
        super();
        // This replaces the inherited cell store with one that already holds the chart cell.
        cellcase = new BIChartBlockCellCase(resultChartBlock.getChartPainter());
        setColumnWidth(0, resultChartBlock.getEffectiveWidth());
        setRowHeight(0, resultChartBlock.getEffectiveHeight());
    }

    /**
     * 创建默认的单元格元素
     *
     * @return 默认的单元格元素
     */
    protected CellElement createDefaultCellElementCase() {
        // Empty cells in this case are plain page cell elements.
        return new DefaultPageCellElement();
    }

    private class BIChartBlockCellCase extends DefaultCellCase {

        private static final long serialVersionUID = -2364768191905536281L;

        public BIChartBlockCellCase(ChartPainter chartPainter) {
            add(new DefaultPageCellElement(0, 0, chartPainter), true);
        }
    }
}
