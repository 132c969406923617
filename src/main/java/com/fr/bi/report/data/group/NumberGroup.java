/*
 * Maps numbers to named intervals, and turns either row indexes per value or a raw column of
 * doubles into row indexes per interval name. parseJSON fills the interval array, and every lookup
 * scans it in order, so the first interval that contains a value wins. createJSON writes the
 * intervals back in a form that parses to an equal group. Both grouping methods collect one index
 * per interval in an array parallel to the intervals, then share toMap, which puts the non-empty
 * ones in interval order or reversed.
 */
package com.fr.bi.report.data.group;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.CubeLinkedHashMap;
import com.fr.bi.cube.engine.io.read.DoubleReadMappedList;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.ParseJSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Groups the values of a number field into named intervals. JSON:
 * {"groups": [{"value": name, "min": n, "max": n, "closemin": true, "closemax": false}]}; a missing
 * bound is open to infinity. A value in no interval is in no group.
 */
public class NumberGroup implements ParseJSON, Serializable {

	private static final long serialVersionUID = -1785217047829912431L;
	/**
	 * Never null: the array constructor and parseJSON turn a null or missing list into an empty
	 * array.
	 */
	private GroupInfo[] groups = new GroupInfo[0];

	public NumberGroup() {
	}

	public NumberGroup(GroupInfo[] groups) {
		this.groups = groups == null ? new GroupInfo[0] : groups;
	}

	public GroupInfo[] getGroups() {
		return groups;
	}

	public boolean isNullGroup() {
		return groups.length == 0;
	}

	/**
	 * The interval of the given name, or null.
	 */
	public GroupInfo getGroupInfo(String name) {
		for (int i = 0; i < groups.length; i++) {
			if (ComparatorUtils.equals(groups[i].getName(), name)) {
				return groups[i];
			}
		}
		return null;
	}

	/**
	 * Gives the index of the first interval that contains the value, or -1. With [0,10) "low" and
	 * [10,∞) "high", 9.5 gives 0 and 10 gives 1.
	 */
	private int groupOf(double value) {
		for (int i = 0; i < groups.length; i++) {
			if (groups[i].contains(value)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Regroups a map of value to rows into a map of interval name to rows, the intervals in their
	 * order (sort type 0) or reversed.
	 */
	public CubeCollectionGetter createGroupedMap(CubeCollectionGetter valueMap, int sortType) {
		GroupValueIndex[] indexes = new GroupValueIndex[groups.length];
		if (valueMap != null) {
			for (Iterator it = valueMap.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry) it.next();
				// Entries whose key is not a number or that carry no index are dropped, as are
				// values that fall in no interval.
				if (!(entry.getKey() instanceof Number) || entry.getValue() == null) {
					continue;
				}
				int g = groupOf(((Number) entry.getKey()).doubleValue());
				if (g < 0) {
					continue;
				}
				GroupValueIndex gvi = (GroupValueIndex) entry.getValue();
				// Values in the same interval have their row indexes ORed, so with 3 and 7 both in
				// "low" that group holds the rows of either.
				indexes[g] = indexes[g] == null ? gvi : indexes[g].OR(gvi);
			}
		}
		return toMap(indexes, sortType);
	}

	/**
	 * Groups the rows of a number column read straight from its values.
	 */
	public CubeCollectionGetter createGroupedMap(DoubleReadMappedList list, int rowCount, int sortType) {
		IntList[] rows = new IntList[groups.length];
		for (int i = 0; i < rowCount; i++) {
			double d = list.get(i);
			// NaN fails every comparison in contains, so it would land in no interval anyway; it
			// is skipped early.
			if (Double.isNaN(d)) {
				continue;
			}
			int g = groupOf(d);
			if (g < 0) {
				continue;
			}
			if (rows[g] == null) {
				rows[g] = new IntList(1);
			}
			// Row numbers are added in ascending order because i only increases.
			rows[g].add(i);
		}
		GroupValueIndex[] indexes = new GroupValueIndex[groups.length];
		for (int g = 0; g < groups.length; g++) {
			if (rows[g] != null) {
				// Intervals with no rows keep a null index, which toMap leaves out.
				indexes[g] = LargeGroupValueIndex.createLargetGroupValueIndex(rowCount, rows[g].toArray());
			}
		}
		return toMap(indexes, sortType);
	}

	private CubeCollectionGetter toMap(GroupValueIndex[] indexes, int sortType) {
		CubeLinkedHashMap map = new CubeLinkedHashMap();
		for (int i = 0; i < groups.length; i++) {
			// With three intervals and a non-zero sort type, i = 0, 1, 2 visits g = 2, 1, 0.
			int g = sortType == 0 ? i : groups.length - 1 - i;
			if (indexes[g] != null) {
				map.put(groups[g].getName(), indexes[g]);
			}
		}
		return map;
	}

	public void parseJSON(JSONObject jo) throws Exception {
		List list = new ArrayList();
		if (jo.has("groups")) {
			JSONArray ja = jo.getJSONArray("groups");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject g = ja.getJSONObject(i);
				// A missing bound becomes an infinity, closemin defaults to true and closemax to
				// false, so {"value": "a", "max": 10} reads as every number below 10.
				double min = g.has("min") ? g.getDouble("min") : Double.NEGATIVE_INFINITY;
				double max = g.has("max") ? g.getDouble("max") : Double.POSITIVE_INFINITY;
				boolean closeMin = !g.has("closemin") || g.getBoolean("closemin");
				boolean closeMax = g.has("closemax") && g.getBoolean("closemax");
				list.add(new GroupInfo(g.getString("value"), min, closeMin, max, closeMax));
			}
		}
		// The parsed list replaces any earlier intervals instead of adding to them.
		groups = (GroupInfo[]) list.toArray(new GroupInfo[list.size()]);
	}

	public JSONObject createJSON() throws JSONException {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < groups.length; i++) {
			JSONObject g = new JSONObject();
			g.put("value", groups[i].getName());
			// Infinite bounds are left out so that parseJSON restores them as infinities; both
			// close flags are always written.
			if (!Double.isInfinite(groups[i].getMin())) {
				g.put("min", groups[i].getMin());
			}
			if (!Double.isInfinite(groups[i].getMax())) {
				g.put("max", groups[i].getMax());
			}
			g.put("closemin", groups[i].getCloseMin());
			g.put("closemax", groups[i].getCloseMax());
			ja.put(g);
		}
		return new JSONObject().put("groups", ja);
	}

	/**
	 * Depends on order, like equals, so two groups holding the same intervals in a different order
	 * are unequal and may hash differently.
	 */
	public int hashCode() {
		int result = 1;
		for (int i = 0; i < groups.length; i++) {
			result = 31 * result + groups[i].hashCode();
		}
		return result;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof NumberGroup)) {
			return false;
		}
		GroupInfo[] other = ((NumberGroup) obj).groups;
		if (other.length != groups.length) {
			return false;
		}
		for (int i = 0; i < groups.length; i++) {
			if (!groups[i].equals(other[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A named interval of numbers; each end is closed or open.
	 */
	public static class GroupInfo implements Serializable {

		private static final long serialVersionUID = 5306384710658265532L;
		private String name;
		private double min;
		private boolean closeMin;
		private double max;
		private boolean closeMax;

		public GroupInfo(String name, double min, boolean closeMin, double max, boolean closeMax) {
			this.name = name;
			this.min = min;
			this.closeMin = closeMin;
			this.max = max;
			this.closeMax = closeMax;
		}

		/**
		 * The single value, both ends closed.
		 */
		public static GroupInfo createOneValueGroup(Number value) {
			double d = value.doubleValue();
			// The name is the number's own text, so Integer 5 gives "5", covering only 5.
			return new GroupInfo(value.toString(), d, true, d, true);
		}

		/**
		 * [start, end], both ends closed.
		 */
		public static GroupInfo createGroupInfo(double start, double end) {
			// The name joins the doubles as text, so (1, 5) gives "1.0-5.0".
			return new GroupInfo(start + "-" + end, start, true, end, true);
		}

		public String getName() {
			return name;
		}

		public double getMin() {
			return min;
		}

		public double getMax() {
			return max;
		}

		public boolean getCloseMin() {
			return closeMin;
		}

		public boolean getCloseMax() {
			return closeMax;
		}

		public boolean contains(double d) {
			// Each end uses >= or <= when closed and > or < when open; for [0, 10), 0 is inside
			// and 10 is not.
			return (closeMin ? d >= min : d > min) && (closeMax ? d <= max : d < max);
		}

		public int hashCode() {
			long bits = Double.doubleToLongBits(min) * 31 + Double.doubleToLongBits(max);
			return (int) (bits ^ (bits >>> 32)) * 31 + (name == null ? 0 : name.hashCode()) + (closeMin ? 1 : 0) + (closeMax ? 2 : 0);
		}

		public boolean equals(Object obj) {
			if (!(obj instanceof GroupInfo)) {
				return false;
			}
			GroupInfo o = (GroupInfo) obj;
			return ComparatorUtils.equals(name, o.name) && min == o.min && max == o.max
					&& closeMin == o.closeMin && closeMax == o.closeMax;
		}
	}
}
