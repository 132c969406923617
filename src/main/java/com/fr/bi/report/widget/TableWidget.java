package com.fr.bi.report.widget;

import com.fr.bi.cube.engine.report.sumary.PolyCubeECBlock;
import com.fr.bi.report.data.BITableReportSetting;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.json.JSONObject;
import com.fr.report.poly.TemplateBlock;

/**
 * A table that sums targets by dimensions: "view" names the row dimensions ("vertical"), the
 * column dimensions ("horizontal") and the targets shown ("target").
 */
public class TableWidget extends BISumaryWidget {

	/**
	 * Never null, so setSelectedSwitchable and the getters work before any parse.
	 */
	private BITableReportSetting setting = new BITableReportSetting();

	public void parseJSON(JSONObject jo, long userId) throws Exception {
		super.parseJSON(jo, userId);
		// Every parse starts from empty settings, so settings from an earlier view without "view"
		// do not carry over.
		setting = new BITableReportSetting();
		if (jo.has("view")) {
			setting.parseJSON(jo.getJSONObject("view"));
		}
	}

	public void setSelectedSwitchable(String selectedSwitchable) {
		setting.setSelectedSwitchable(selectedSwitchable);
	}

	public BITableReportSetting getSetting() {
		return setting;
	}

	public BIDimension[] getRowDimensions() {
		return getDimensionsByNames(setting.getRow());
	}

	public BIDimension[] getColumnDimensions() {
		return getDimensionsByNames(setting.getColumn());
	}

	/**
	 * The targets the table shows; all of them when the view names none.
	 */
	public BISumaryTarget[] getUsedTargets() {
		// Example: an empty "target" list shows every target of the widget. A list naming two
		// targets shows only those two.
		return setting.getSumary().length == 0 ? getTargets() : getTargetsByNames(setting.getSumary());
	}

	public TemplateBlock createPolyBlock(String sessionID) {
		return new PolyCubeECBlock(this, sessionID);
	}
}
