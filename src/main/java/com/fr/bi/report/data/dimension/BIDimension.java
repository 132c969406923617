package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BITargetDimensionDefine;
import com.fr.bi.report.data.BITargetAndDimension;
import com.fr.json.JSONObject;

/**
 * A dimension of a BI widget: the rows are grouped by the values of the field that each target
 * maps this dimension to. JSON: {"name", "type" (BIConstant.COLUMN: 0 number, 1 string, 2 time
 * difference, 3 date), "sort" (0 ascending, 1 descending, 2 custom), "group"}.
 */
public abstract class BIDimension extends BITargetAndDimension {

	protected int sortType;

	/**
	 * The dimension of the type the JSON names; a string dimension when it names none.
	 */
	public static BIDimension parseDimension(JSONObject jo, long userId) throws Exception {
		// A missing type, and any type not listed below, give a string dimension.
		int type = jo.has("type") ? jo.getInt("type") : BIConstant.COLUMN.STRING;
		BIDimension dimension;
		switch (type) {
			case BIConstant.COLUMN.NUMBER:
				dimension = new BINumberDimension();
				break;
			case BIConstant.COLUMN.TIMEDELTRA:
				dimension = new BITimeDeltraDimension();
				break;
			case BIConstant.COLUMN.DATE:
				dimension = new BIDateDimension();
				break;
			default:
				dimension = new BIStringDimension();
				break;
		}
		// Parsed after the subclass is chosen, so each subclass reads its own "group".
		dimension.parseJSON(jo, userId);
		return dimension;
	}

	public void parseJSON(JSONObject jo, long userId) throws Exception {
		super.parseJSON(jo, userId);
		// Without "sort", the type stays 0, ascending.
		if (jo.has("sort")) {
			sortType = jo.getInt("sort");
		}
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	/**
	 * Sets the grouping of the values; null takes it away.
	 */
	public abstract void setGroup(Object group);

	/**
	 * The key that groups the rows of the given field the way this dimension does.
	 */
	public abstract ColumnKey createColumnKey(BITargetDimensionDefine define);

	/**
	 * The text a group value is shown with.
	 */
	public String toString(Object data) {
		// Null is shown as an empty text.
		return data == null ? "" : data.toString();
	}

	/**
	 * The text of a group value; a date key is shown at the given date level (1 year, 2 season, 3
	 * month, 4 week, 0 the whole date).
	 */
	public String toString(Object data, int dateGroup) {
		if (data instanceof DateKey) {
			return ((DateKey) data).toString(dateGroup);
		}
		// Calls the overridable one-argument form, so a subclass's formatting also applies here.
		return toString(data);
	}

	/**
	 * The value that a filter on this dimension is given for a group value.
	 */
	public Object toFilterObject(Object data) {
		return data;
	}
}
