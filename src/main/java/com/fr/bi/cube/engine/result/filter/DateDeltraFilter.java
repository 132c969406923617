/*
 * Keeps DateKey values that fall between an optional start and end bound, where a null bound
 * leaves that side open. parseJSON reads each bound from a "value" object as either a number
 * passed to CubeUtils.getDayKeyFormTimeInMillis or a relative-date object resolved by
 * CubeUtils.getDayKeyFromVarible. AND combines two such filters into a new one with the later
 * start and the earlier end. createNewColumnKey wraps a DateColumnKey in a
 * DateDeltraFilterColumnKey, and isAllShow is true only while both bounds are null.
 */
package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.cube.engine.store.DateDeltraFilterColumnKey;
import com.fr.json.JSONObject;

public class DateDeltraFilter implements NodeFilter {

	private DateKey start;
	private DateKey end;
	public static final int group = 0;

	/**
	 * Leaves both bounds null, so the filter passes every DateKey until parseJSON or AND fills
	 * them.
	 */
	public DateDeltraFilter() {

	}

	public DateDeltraFilter(DateKey start, DateKey end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public boolean contains(Object num) {
		// Null and any non-DateKey value are rejected, even when both bounds are open.
		if (!(num instanceof DateKey)) {
			return false;
		}
		DateKey dk = (DateKey) num;
		// A key equal to a bound is neither smallThan nor largeThan it, so it passes.
		if (start != null && dk.smallThan(start)) {
			return false;
		}
		if (end != null && dk.largeThan(end)) {
			return false;
		}
		return true;
	}

	@Override
	public ColumnKey createNewColumnKey(ColumnKey column) {
		if (column instanceof DateColumnKey) {
			return new DateDeltraFilterColumnKey(
					(DateColumnKey) column);
		}

		return column;

	}

	@Override
	public int size() {
		// Always 2, whether or not the bounds are set; use isAllShow to tell whether the range is
		// open.
		return 2;
	}

	@Override
	public NodeFilter AND(NodeFilter filter) {
		// A null bound on one side takes the other side's bound. For example, [Jan 5, Mar 1] AND
		// [Feb 1, null] gives [Feb 1, Mar 1]. A filter of any other type is ignored and this one
		// is returned.
		if (filter instanceof DateDeltraFilter) {
			DateDeltraFilter dDeltraFilter = new DateDeltraFilter();

			if (this.start == null) {
				dDeltraFilter.start = ((DateDeltraFilter) filter).start;
			} else if (((DateDeltraFilter) filter).start == null) {
				dDeltraFilter.start = this.start;
			} else {
				// When the two starts are equal, smallThan is false and this.start is kept, which
				// is the same value.
				dDeltraFilter.start = this.start.smallThan(((DateDeltraFilter) filter).start) ? ((DateDeltraFilter) filter).start : this.start;
			}

			if (this.end == null) {
				dDeltraFilter.end = ((DateDeltraFilter) filter).end;
			} else if (((DateDeltraFilter) filter).end == null) {
				dDeltraFilter.end = this.end;
			} else {
				dDeltraFilter.end = this.end.largeThan(((DateDeltraFilter) filter).end) ? ((DateDeltraFilter) filter).end : this.end;
			}

			return dDeltraFilter;
		}
		return this;
	}



	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		// A missing "value" key, or a missing "start" or "end" key inside it, leaves that bound as
		// it was before the call.
		if (jo.has("value")) {
			JSONObject valueObject = jo.getJSONObject("value");

			if (valueObject.has("start")) {
				Object startValueObject = valueObject.get("start");
				if (startValueObject instanceof JSONObject) {
					if (((JSONObject) startValueObject).has("number")) {
						int number = ((JSONObject) startValueObject).getInt("number");
						int unit = 4;
						int operator = 0;
						// With number 0, "unit" and "type" are not read and may be absent; the
						// fixed 4 and 0 are passed instead.
						if (number != 0) {
							unit = ((JSONObject) startValueObject).getInt("unit");
							operator = ((JSONObject) startValueObject).getInt("type");
						}
						start = CubeUtils.getDayKeyFromVarible(number, unit, operator);
					} else {
						// Without "number", the two-argument overload is used, and both "unit" and
						// "type" are required.
						start = CubeUtils.getDayKeyFromVarible(((JSONObject) startValueObject).getInt("unit"), ((JSONObject) startValueObject).getInt("type"));
					}
				} else {
					// A bound that is not a JSON object must read as a long, or getLong throws.
					start = CubeUtils.getDayKeyFormTimeInMillis(valueObject.getLong("start"));
				}

			}
			// The end bound is parsed exactly as start is, through the same three cases.
			if (valueObject.has("end")) {
				Object endValueObject = valueObject.get("end");
				if (endValueObject instanceof JSONObject) {
					if (((JSONObject) endValueObject).has("number")) {
						int number = ((JSONObject) endValueObject).getInt("number");
						int unit = 4;
						int operator = 0;
						if (number != 0) {
							unit = ((JSONObject) endValueObject).getInt("unit");
							operator = ((JSONObject) endValueObject).getInt("type");
						}
						end = CubeUtils.getDayKeyFromVarible(number, unit, operator);
					} else {
						end = CubeUtils.getDayKeyFromVarible(((JSONObject) endValueObject).getInt("unit"), ((JSONObject) endValueObject).getInt("type"));
					}
				} else {
					end = CubeUtils.getDayKeyFormTimeInMillis(valueObject.getLong("end"));
				}

			}

		}
	}

	@Override
	public boolean isAllShow() {
		return start == null && end == null;
	}

	/**
	 * @return the start
	 */
	public DateKey getStart() {
		return start;
	}

	/**
	 * @return the end
	 */
	public DateKey getEnd() {
		return end;
	}
}
