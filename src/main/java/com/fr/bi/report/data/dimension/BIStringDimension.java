package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.StringColumnKey;
import com.fr.bi.data.BITargetDimensionDefine;
import com.fr.bi.report.data.group.StringGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

/**
 * A dimension over a string field; its values may be gathered into named groups, and sorted in a
 * custom order ("sort_reg": the values in order).
 */
public class BIStringDimension extends BIDimension {

	private StringGroup group;
	private String[] sortReg;

	/**
	 * Any previous group is kept when "group" is absent or not a JSON object.
	 */
	public void parseJSON(JSONObject jo, long userId) throws Exception {
		super.parseJSON(jo, userId);
		if (jo.has("group") && jo.get("group") instanceof JSONObject) {
			group = new StringGroup();
			group.parseJSON(jo.getJSONObject("group"));
		}
		if (jo.has("sort_reg")) {
			JSONArray ja = jo.getJSONArray("sort_reg");
			// The array keeps the order of "sort_reg". Without the key, sortReg stays as it was,
			// which is null on a fresh dimension.
			sortReg = new String[ja.length()];
			for (int i = 0; i < sortReg.length; i++) {
				sortReg[i] = ja.getString(i);
			}
		}
	}

	public void setGroup(Object group) {
		// Anything but a StringGroup, null included, clears the group instead of failing on the
		// cast.
		this.group = group instanceof StringGroup ? (StringGroup) group : null;
	}

	public StringGroup getGroup() {
		return group;
	}

	public ColumnKey createColumnKey(BITargetDimensionDefine define) {
		return new StringColumnKey(define.createColumnKey(), sortType, sortReg, group);
	}
}
