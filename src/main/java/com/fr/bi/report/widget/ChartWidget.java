package com.fr.bi.report.widget;

import com.fr.bi.cube.engine.chart.PolyCubeChartBlock;
import com.fr.bi.report.widget.chart.BIAbstractChart;
import com.fr.bi.report.widget.chart.BIChartSetting;
import com.fr.json.JSONObject;
import com.fr.report.poly.TemplateBlock;

/**
 * A chart of targets summed by dimensions; its chart reads its own settings from "view".
 */
public class ChartWidget extends BISumaryWidget {

	private BIAbstractChart chart;

	public ChartWidget(BIAbstractChart chart) {
		this.chart = chart;
	}

	/**
	 * The name is read first. The chart then reads only the "view" object.
	 */
	public void parseJSON(JSONObject jo, long userId) throws Exception {
		super.parseJSON(jo, userId);
		// A widget built with no chart, or a JSON without "view", leaves the chart's settings as
		// they were.
		if (chart != null && jo.has("view")) {
			chart.parseJSON(jo.getJSONObject("view"));
		}
	}

	/**
	 * Without a chart, the switch has nothing to go to.
	 */
	public void setSelectedSwitchable(String selectedSwitchable) {
		if (chart != null) {
			chart.setSelectedSwitchable(selectedSwitchable);
		}
	}

	public BIChartSetting getChartSetting() {
		return chart;
	}

	/**
	 * The chart block, drawing the chart that the settings give; its data are computed when the
	 * block is.
	 */
	public TemplateBlock createPolyBlock(String sessionID) {
		// Without a chart, the block has no chart collection and only its name is set.
		PolyCubeChartBlock block = new PolyCubeChartBlock(this, sessionID);
		if (chart != null) {
			// A null switchable makes the chart use the one set by setSelectedSwitchable.
			block.setChartCollection(chart.createChartCollection(getDimensions(), getTargets(), null));
		}
		block.setBlockName(getName());
		return block;
	}
}
