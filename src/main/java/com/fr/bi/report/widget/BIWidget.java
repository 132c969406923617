package com.fr.bi.report.widget;

import com.fr.bi.cube.engine.base.ParseJSONWithUID;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.poly.TemplateBlock;

/**
 * A widget of a BI report: a table, a chart or a detail table, shown as one block of the report's
 * poly sheet. JSON: {"name", "view": {"type", ...}, ...}.
 */
public abstract class BIWidget implements ParseJSONWithUID {

	/**
	 * Stays null until a parsed JSON or a caller gives a name.
	 */
	private String name;

	/**
	 * A JSON without "name" keeps the name set before.
	 */
	public void parseJSON(JSONObject jo, long userId) throws Exception {
		if (jo.has("name")) {
			name = jo.getString("name");
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Shows the given switchable dimension in the widget; a widget without switchable dimensions
	 * has nothing to change.
	 */
	public void setSelectedSwitchable(String selectedSwitchable) {
	}

	/**
	 * Narrows the widget to the given dimension values ([{"name": dimension, "value": [...],
	 * "filter_type": ...}]); a widget without dimensions has nothing to narrow.
	 */
	public void parseFilter(JSONArray filters) throws Exception {
	}

	/**
	 * The block of the poly sheet that shows this widget to the session.
	 */
	public abstract TemplateBlock createPolyBlock(String sessionID);
}
