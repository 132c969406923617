/*
 * Reads the settings of a detail table widget from JSON after the base widget fields, and exposes
 * them to the detail block that createPolyBlock builds from this widget and the session. parseJSON
 * fills the table key, the column targets, the ordered names of the shown columns, and the bound
 * widget and target. Each part is read only when its key is present, so an absent key leaves that
 * field as it was: an empty array or null on a new widget.
 */
package com.fr.bi.report.widget;

import com.fr.bi.cube.engine.report.detail.PolyCubeDetailECBlock;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.detailtarget.BIDateDetailTarget;
import com.fr.bi.report.data.detailtarget.BIDetailTarget;
import com.fr.bi.report.data.detailtarget.BINumberDetailTarget;
import com.fr.bi.report.data.detailtarget.BIStringDetailTarget;
import com.fr.bi.report.data.detailtarget.BITimeDeltraDetailTarget;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.poly.TemplateBlock;

/**
 * A table of the rows of one table. JSON, besides the widget's: "table" ({connection_name,
 * schema_name, table_name}, the table whose rows are listed), "targets" (the columns, each with
 * "type": BIConstant.COLUMN), "view": {"dimension": the names of the columns shown, in order} and
 * "bind" ({"name_of_widget", "name_of_target"}: the summary widget whose filters narrow the rows).
 */
public class BIDetailWidget extends BIWidget {

	private BITableKey tableKey;
	private BIDetailTarget[] targets = new BIDetailTarget[0];
	private String[] viewDimension = new String[0];
	private String parentWidget;
	private String parentTarget;

	public void parseJSON(JSONObject jo, long userId) throws Exception {
		super.parseJSON(jo, userId);
		if (jo.has("table")) {
			JSONObject table = jo.getJSONObject("table");
			// schema_name is optional and becomes null when absent, while connection_name and
			// table_name are always read.
			tableKey = new BITableKey(table.getString("connection_name"),
					table.has("schema_name") ? table.getString("schema_name") : null, table.getString("table_name"));
		}
		if (jo.has("targets")) {
			JSONArray ja = jo.getJSONArray("targets");
			targets = new BIDetailTarget[ja.length()];
			for (int i = 0; i < targets.length; i++) {
				// Targets keep the JSON order, so targets[i] is the i-th entry of "targets".
				targets[i] = parseTarget(ja.getJSONObject(i), userId);
			}
		}
		if (jo.has("view") && jo.getJSONObject("view").has("dimension")) {
			JSONArray ja = jo.getJSONObject("view").getJSONArray("dimension");
			viewDimension = new String[ja.length()];
			for (int i = 0; i < viewDimension.length; i++) {
				viewDimension[i] = ja.getString(i);
			}
		}
		if (jo.has("bind")) {
			JSONObject bind = jo.getJSONObject("bind");
			// Either name may be missing on its own, and is then null.
			parentWidget = bind.has("name_of_widget") ? bind.getString("name_of_widget") : null;
			parentTarget = bind.has("name_of_target") ? bind.getString("name_of_target") : null;
		}
	}

	private static BIDetailTarget parseTarget(JSONObject jo, long userId) throws Exception {
		// A missing type reads as a string column, and any type not matched below also yields a
		// string target.
		int type = jo.has("type") ? jo.getInt("type") : BIConstant.COLUMN.STRING;
		BIDetailTarget target;
		switch (type) {
			case BIConstant.COLUMN.NUMBER:
				target = new BINumberDetailTarget();
				break;
			case BIConstant.COLUMN.TIMEDELTRA:
				target = new BITimeDeltraDetailTarget();
				break;
			case BIConstant.COLUMN.DATE:
				target = new BIDateDetailTarget();
				break;
			default:
				target = new BIStringDetailTarget();
				break;
		}
		// The concrete target is chosen first so that the subclass's own parseJSON is the one that
		// runs.
		target.parseJSON(jo, userId);
		return target;
	}

	public BITableKey getTableKey() {
		return tableKey;
	}

	public BIDetailTarget[] getTargets() {
		return targets;
	}

	public String[] getViewDimension() {
		return viewDimension;
	}

	public String getParentWidget() {
		return parentWidget;
	}

	public String getParentTarget() {
		return parentTarget;
	}

	public TemplateBlock createPolyBlock(String sessionID) {
		return new PolyCubeDetailECBlock(this, sessionID);
	}
}
