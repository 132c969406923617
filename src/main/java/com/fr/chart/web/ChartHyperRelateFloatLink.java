/*
 * A linked-chart hyperlink whose script passes "Float" rather than "Cells" to
 * FR.chart_Change_Parameter as the target kind.
 */
package com.fr.chart.web;

/**
 * 联动图表
 */
public class ChartHyperRelateFloatLink extends ChartHyperRelateLink {

    private static final long serialVersionUID = -2281636652795980289L;

    public ChartHyperRelateFloatLink() {
        super();
    }

    public ChartHyperRelateFloatLink(String ccName) {
        this();
        this.setRelateCCName(ccName);
    }

    public boolean isRealtedCell() {
        return false;
    }

}
