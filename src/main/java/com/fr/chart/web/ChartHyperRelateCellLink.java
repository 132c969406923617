/*
 * A linked-chart hyperlink whose target is a cell, so its script passes "Cells" to
 * FR.chart_Change_Parameter.
 */
package com.fr.chart.web;

/**
 * 单元格级别的联动
 */
public class ChartHyperRelateCellLink extends ChartHyperRelateLink {

    private static final long serialVersionUID = 8351157822563086520L;

    public ChartHyperRelateCellLink() {
        super();
    }

    public ChartHyperRelateCellLink(String ccName) {
        this();
        this.setRelateCCName(ccName);
    }

    public boolean isRealtedCell() {
        return true;
    }

}
