/*
 * Dashboard form of the pie one-target chart: it reports chart type code 7, uses a dashboard style
 * when the JSON has one, and builds a meter definition for its single target.
 */
package com.fr.bi.report.widget.chart;

import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.chart.style.DashBoardStyle;
import com.fr.chart.chartdata.MeterTableDefinition;
import com.fr.chart.chartdata.TopDefinition;
import com.fr.json.JSONObject;

public class DashboardOneTargetChart extends PIEOneTargetChart {

    @Override
    protected int getChartType() {
        return 7;
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        // The parent parse runs first so that the dashboard style overrides any style it set.
        super.parseJSON(jo);
        if (jo.has("style")) {
            this.style = new DashBoardStyle();
            this.style.parseJSON(jo.getJSONObject("style"));
        }
    }

    /**
     * The target name becomes the meter value; the name is set only for a non-null switchable, so
     * a null switchable leaves it unset here.
     */
    protected TopDefinition crateChartOneValueDefinition(BISumaryTarget target, String targetSwitchable) {
        MeterTableDefinition vd = new MeterTableDefinition();
        vd.setValue(target.getName());
        if (targetSwitchable != null) {
            vd.setName(targetSwitchable);
        }
        return vd;
    }
}
