package com.fr.bi.aconfig;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A role that may use a business package, and the filters that narrow the rows its users see.
 * JSON: {"role_id", "role_type" (0 a company role, 1 a custom role), "filter": [ {"statistics_element":
 * field, "range": ...} ]}; saved as an RA element of the package.
 */
public class BIRoleAccessability implements XMLable {

	private static final long serialVersionUID = -5116739802417836525L;
	/**
	 * -1 means no role was given.
	 */
	private long roleId = -1;
	private int type;
	private JSONArray filters = new JSONArray();

	public long getRoleId() {
		return roleId;
	}

	public int getType() {
		return type;
	}

	public void parseJson(JSONObject jo) throws JSONException {
		// Replaces all three fields. Missing keys fall back to -1, 0 (a company role) and no
		// filters.
		roleId = jo.has("role_id") ? jo.getLong("role_id") : -1;
		type = jo.has("role_type") ? jo.getInt("role_type") : 0;
		filters = jo.has("filter") ? jo.getJSONArray("filter") : new JSONArray();
	}

	public JSONObject asJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("role_id", roleId);
		jo.put("role_type", type);
		jo.put("filter", filters);
		return jo;
	}

	/**
	 * The filters of the role, each a JSONObject.
	 */
	public List createFilterJSONCollection() throws JSONException {
		List list = new ArrayList();
		for (int i = 0; i < filters.length(); i++) {
			list.add(filters.getJSONObject(i));
		}
		return list;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			roleId = reader.getAttrAsLong("roleId", -1);
			type = reader.getAttrAsInt("type", 0);
			try {
				// A filter attribute that can't be parsed is logged and read as no filters, so the
				// role still loads.
				filters = new JSONArray(reader.getAttrAsString("filter", "[]"));
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				filters = new JSONArray();
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("RA");
		// The filters are kept as JSON text in an attribute.
		writer.attr("roleId", roleId).attr("type", type).attr("filter", filters.toString());
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		BIRoleAccessability clone = (BIRoleAccessability) super.clone();
		try {
			// Copies the filters through their JSON text, so the clone's filters are separate from
			// these. If that fails, the clone gets no filters.
			clone.filters = new JSONArray(filters.toString());
		} catch (Exception e) {
			clone.filters = new JSONArray();
		}
		return clone;
	}
}
