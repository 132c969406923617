/*
 * Adds to the number dimension a unit read from JSON. When the definition yields a time-difference
 * column key, that key is given the unit, group and sort type and returned. Otherwise the number
 * dimension's key is built instead.
 */
package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.store.BITimeDeltraColumnKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BITargetDimensionDefine;
import com.fr.json.JSONObject;

/**
 * A dimension over the difference of two dates, counted in the given unit ("unit").
 */
public class BITimeDeltraDimension extends BINumberDimension {

	private int unit;

	public void parseJSON(JSONObject jo, long userId) throws Exception {
		super.parseJSON(jo, userId);
		if (jo.has("unit")) {
			unit = jo.getInt("unit");
		}
	}

	public ColumnKey createColumnKey(BITargetDimensionDefine define) {
		ColumnKey key = define.createColumnKey();
		if (key instanceof BITimeDeltraColumnKey) {
			BITimeDeltraColumnKey tkey = (BITimeDeltraColumnKey) key;
			tkey.setUnit(unit);
			tkey.setGroup(group);
			tkey.setSortType(sortType);
			return tkey;
		}
		return super.createColumnKey(define);
	}
}
