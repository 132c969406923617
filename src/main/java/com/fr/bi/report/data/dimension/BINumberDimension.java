/*
 * Represents a number field as a dimension: parseJSON reads an optional interval grouping after
 * the base fields, createColumnKey hands that grouping and the sort type to a number column key,
 * and toString prints whole values without a decimal part.
 */
package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.NumberColumnKey;
import com.fr.bi.data.BITargetDimensionDefine;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.json.JSONObject;

/**
 * A dimension over a number field; its values may be gathered into named intervals.
 */
public class BINumberDimension extends BIDimension {

	protected NumberGroup group;

	public void parseJSON(JSONObject jo, long userId) throws Exception {
		super.parseJSON(jo, userId);
		if (jo.has("group") && jo.get("group") instanceof JSONObject) {
			group = new NumberGroup();
			group.parseJSON(jo.getJSONObject("group"));
		}
	}

	public void setGroup(Object group) {
		this.group = group instanceof NumberGroup ? (NumberGroup) group : null;
	}

	public NumberGroup getGroup() {
		return group;
	}

	public ColumnKey createColumnKey(BITargetDimensionDefine define) {
		return new NumberColumnKey(define.createColumnKey(), sortType, group);
	}

	/**
	 * A whole number is shown without decimals.
	 */
	public String toString(Object data) {
		if (data instanceof Number) {
			double d = ((Number) data).doubleValue();
			// Whole, finite values print as a long, so 3.0 gives "3" while 2.5 gives "2.5";
			// infinities and NaN fall through to String.valueOf(double).
			if (d == Math.rint(d) && !Double.isInfinite(d)) {
				return String.valueOf((long) d);
			}
			return String.valueOf(d);
		}
		return super.toString(data);
	}
}
