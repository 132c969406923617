/*
 * Holds the string keys shared by the chart links, the session cache and the web actions: command
 * names, request parameter names and map keys.
 */
package com.fr.chart.web;

/**
 * 约定的常量
 *
 */
public class ChartCmdOpConstants {
    /**
     * Returned by ChartHyperPoplink.getChartOpCmd and sent to the page as chartCMD.
     */
    public static final String POP_CHART = "pop_chart";
    // 是否关联
    public static final String RELATE_CHART = "relate_chart";
    // 图表刷新关联数据
    public static final String REFRESH_RELATE_DATA = "refresh_relate_data";
    public static final String CATE = "cate";
    public static final String SERIES = "series";
    public static final String VALUE = "value";

    // 暂存ChartHyperlink
    public static final String CHARTHYPERLINK_ID = "ChartHyperlink_ID";
    /**
     * Key under which ChartHyperPoplink stores itself in the data map it caches.
     */
    public static final String CHARTHYPERLINK_VALUE = "ChartHyperlink_Value";

    // chart painter 缓存id
    public static final String CHARTPAINTER_ID_WEB_CHANGE_SELECTED = "chartpainter_id_web_change_selected";
}
