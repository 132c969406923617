/*
 * A one-target chart that takes its type from each target's own setting, and whose JSON parsing
 * installs a multi-axis style when a style object is present.
 */
package com.fr.bi.report.widget.chart;

import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.chart.style.BIMutileAxisChartStyle;
import com.fr.json.JSONObject;

public class AxesOneTargetChart extends TiaoOneTargetChart{

	@Override
	protected int getChartType(BISumaryTarget target) {
		return target.getChartType();
	}

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        // This runs after the parent parse, so it replaces any style the parent parse set.
        if(jo.has("style")){
            this.style = new BIMutileAxisChartStyle();
            this.style.parseJSON(jo.getJSONObject("style"));
        }
    }
}
