/*
 * Builds the widget object for one widget's JSON config. The numeric type under view chooses the
 * widget class, and for most chart types the shape of the target entry chooses between a
 * multi-target and a one-target chart. The chosen widget then parses the whole config, not just
 * the view part, together with the user id, so construction always comes before parsing.
 */
package com.fr.bi.util;

import com.fr.bi.data.BIConstant;
import com.fr.bi.report.widget.BIDetailWidget;
import com.fr.bi.report.widget.BIWidget;
import com.fr.bi.report.widget.ChartWidget;
import com.fr.bi.report.widget.TableWidget;
import com.fr.bi.report.widget.chart.AccumulatedTiaoMutiTargetChart;
import com.fr.bi.report.widget.chart.AccumulatedTiaoOneTargetChart;
import com.fr.bi.report.widget.chart.AxesMutiTargetChart;
import com.fr.bi.report.widget.chart.AxesOneTargetChart;
import com.fr.bi.report.widget.chart.BIAbstractChart;
import com.fr.bi.report.widget.chart.DashboardMutiTargetChart;
import com.fr.bi.report.widget.chart.DashboardOneTargetChart;
import com.fr.bi.report.widget.chart.MapChart;
import com.fr.bi.report.widget.chart.PIEMutiTargetChart;
import com.fr.bi.report.widget.chart.PIEOneTargetChart;
import com.fr.bi.report.widget.chart.TiaoMutiTargetChart;
import com.fr.bi.report.widget.chart.TiaoOneTargetChart;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

/**
 * The type Bi widget utils.
 *
 */
public class BIWidgetUtils {
    /**
     * Parse widget bi widget.
     *
     * @param jo     the widget config
     * @param userId the user id
     * @return the bi widget
     * @throws Exception the exception
     */
    public static BIWidget parseWidget(JSONObject jo, long userId) throws Exception {
        // Every switch branch assigns widget, including the default, so parseJSON below never sees
        // an unset variable.
        BIWidget widget;
        JSONObject viewObj = jo.getJSONObject("view");
        //根据widget的type创建出widget
        int wtype = viewObj.getInt("type");
        // Any type value not listed falls to the default and gets a summary table widget, the same
        // as TABLE_SUMARY.
        switch (wtype) {
            case BIConstant.WIDGET.TABLE_SUMARY:
                widget = new TableWidget();
                break;
            case BIConstant.WIDGET.CHART.TIAO:
                BIAbstractChart chart;
                // A JSONArray under target means several measures and selects the multi-target
                // class, while any other value, such as a single object, selects the one-target
                // class. The same test repeats for the cumulative bar, pie and dashboard types.
                if (viewObj.get("target") instanceof JSONArray) {
                    chart = new TiaoMutiTargetChart();

                } else {
                    chart = new TiaoOneTargetChart();
                }
                widget = new ChartWidget(chart);

                break;
            case BIConstant.WIDGET.CHART.ACCUMULATED_TIAO:
                BIAbstractChart chart2;
                if (viewObj.get("target") instanceof JSONArray) {
                    chart2 = new AccumulatedTiaoMutiTargetChart();

                } else {
                    chart2 = new AccumulatedTiaoOneTargetChart();
                }
                widget = new ChartWidget(chart2);

                break;
            case BIConstant.WIDGET.CHART.PIE:
                BIAbstractChart pieChart;
                if (viewObj.get("target") instanceof JSONArray) {
                    pieChart = new PIEMutiTargetChart();

                } else {
                    pieChart = new PIEOneTargetChart();
                }
                widget = new ChartWidget(pieChart);

                break;
            case BIConstant.WIDGET.CHART.DASHBOARD:
                BIAbstractChart dashboardChart;
                if (viewObj.get("target") instanceof JSONArray) {
                    dashboardChart = new DashboardMutiTargetChart();

                } else {
                    dashboardChart = new DashboardOneTargetChart();
                }
                widget = new ChartWidget(dashboardChart);

                break;
            case BIConstant.WIDGET.CHART.AXES:
                BIAbstractChart chart3;
                // Axes charts test for left_target or right_target keys instead of the type of
                // target, and either key alone is enough for the multi-target class.
                if (viewObj.has("left_target") || viewObj.has("right_target")) {
                    chart3 = new AxesMutiTargetChart();

                } else {
                    chart3 = new AxesOneTargetChart();
                }
                widget = new ChartWidget(chart3);

                break;
            case BIConstant.WIDGET.CHART.MAP:
                // Map charts use a single class whatever their targets.
                MapChart mapChart = new MapChart();
                widget = new ChartWidget(mapChart);

                break;
            case BIConstant.WIDGET.TABLE_DETAIL:
                widget = new BIDetailWidget();
                break;
            default:
                widget = new TableWidget();
                break;
        }
        // The full config jo is passed, so the widget reads its own settings beyond view.
        widget.parseJSON(jo, userId);
        return widget;
    }
}
