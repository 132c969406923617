/*
 * Base for chart settings that holds an optional chart style and applies it to a plot.
 */
package com.fr.bi.report.widget.chart;

import com.fr.bi.report.widget.chart.style.ChartStyle;
import com.fr.chart.chartattr.Plot;

/**
 * 汇总类型图表
 */
public abstract class BIAbstractChart implements BIChartSetting{

    /**
     * This may be null, in which case dealWithChartStyle leaves the plot unchanged.
     */
    protected ChartStyle style;

    /**
     * 扩充设置
     *
     * @param plot 要应用样式的绘图区
     */
    protected void dealWithChartStyle(Plot plot){
        if (style != null) {
            style.dealWithStyle(plot);
        }
    }

}
