/*
 * Keeps numbers inside the closed range [start, end]. The bounds default to the two infinities, so
 * an unset bound is open. parseJSON overrides only the bounds present under "value". AND
 * intersects two ranges, and createNumberGroupInfo passes the same bounds to NumberGroup.
 */
package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.json.JSONObject;

/**
 * 对数字进行的筛选
 */
public class NumberFieldFilter implements NodeFilter {

	/**
	 * isAllShow compares against these exact defaults, so an explicit infinite bound also counts
	 * as open.
	 */
	private double start = Double.NEGATIVE_INFINITY;
	private double end = Double.POSITIVE_INFINITY;

	@Override
	public boolean isAllShow() {
		return start == Double.NEGATIVE_INFINITY && end == Double.POSITIVE_INFINITY;
	}

	@Override
	public int size() {
		return 2;
	}

	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		if (jo.has("value")) {
			JSONObject valueObject = jo.getJSONObject("value");
			if (valueObject.has("start")) {
				start = valueObject.getDouble("start");
			}
			if (valueObject.has("end")) {
				end = valueObject.getDouble("end");
			}
		}
	}

	@Override
	public NodeFilter AND(NodeFilter filter) {
		if (filter instanceof NumberFieldFilter) {
			NumberFieldFilter number = (NumberFieldFilter) filter;
			NumberFieldFilter result = new NumberFieldFilter();
			// For example, [0, 100] AND [50, +inf] gives [50, 100]. Ranges that do not overlap
			// give start greater than end, and then contains rejects every number.
			result.start = Math.max(start, number.start);
			result.end = Math.min(end, number.end);
			return result;
		}

		// A filter of any other type is ignored and this one is returned.
		return this;
	}

	@Override
	public ColumnKey createNewColumnKey(ColumnKey column) {
		return column; 
	}

	@Override
	public boolean contains(Object key) {
		// Null and any non-Number value are rejected. Integer, Long and the other Number types are
		// widened to double.
		if (!(key instanceof Number)) {
			return false;
		}
		double d = ((Number) key).doubleValue();
		// Both ends are inclusive. NaN fails both comparisons, so it is rejected.
		return d >= start && d <= end;
	}

	public NumberGroup.GroupInfo createNumberGroupInfo() {
		return NumberGroup.GroupInfo.createGroupInfo(start, end);
	}
}
