package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.data.BITargetDimensionDefine;
import com.fr.json.JSONObject;

/**
 * A dimension over a date field, grouped at one date level ("group": 0 the whole date, 1 year, 2
 * season, 3 month, 4 week).
 */
public class BIDateDimension extends BIDimension {

	private int group;

	public void parseJSON(JSONObject jo, long userId) throws Exception {
		super.parseJSON(jo, userId);
		if (jo.has("group")) {
			// Without "group", the level stays 0, the whole date.
			group = jo.getInt("group");
		}
	}

	/**
	 * A number sets the date level; anything else sets the whole date.
	 */
	public void setGroup(Object group) {
		// Null also gives 0.
		this.group = group instanceof Number ? ((Number) group).intValue() : 0;
	}

	public int getGroup() {
		return group;
	}

	public ColumnKey createColumnKey(BITargetDimensionDefine define) {
		return new DateColumnKey(define.createColumnKey(), group, sortType);
	}

	public String toString(Object data) {
		if (!(data instanceof DateKey)) {
			return super.toString(data);
		}
		// Date keys are shown at this dimension's level, not a level given by the caller.
		return toString(data, group);
	}

	public Object toFilterObject(Object data) {
		if (data instanceof DateKey) {
			return ((DateKey) data).toFilterObject(group);
		}
		return data;
	}
}
