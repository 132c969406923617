/*
 * Reads a summary widget's dimensions, targets, per-dimension filters and bind from JSON, and
 * answers lookups of dimensions and targets by name. After the targets are parsed, one name-to-key
 * map of all of them is built and the same map is handed to every target, which lets a calculated
 * target find the others of its widget. Filters live in a map from dimension name to NodeFilter;
 * parseJSON replaces that map, and parseFilter later ANDs extra filters into it.
 */
package com.fr.bi.report.widget;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.filter.DateDeltraFilter;
import com.fr.bi.cube.engine.result.filter.DateMonthFilter;
import com.fr.bi.cube.engine.result.filter.DateSeasonFilter;
import com.fr.bi.cube.engine.result.filter.DateYearFilter;
import com.fr.bi.cube.engine.result.filter.NodeFilter;
import com.fr.bi.cube.engine.result.filter.NumberFieldFilter;
import com.fr.bi.cube.engine.result.filter.StringFilter;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A widget that sums targets by dimensions. JSON, besides the widget's: "dimensions" (each as
 * BIDimension.parseDimension reads it), "targets" (each as BISumaryTarget.parseTarget reads it),
 * "filter" ({dimension name: {"filter_type": BIConstant.FILTER, "value": ...}}) and "bind" (the
 * widget and target whose selection narrows this one).
 */
public abstract class BISumaryWidget extends BIWidget {

	private BIDimension[] dimensions = new BIDimension[0];
	private BISumaryTarget[] targets = new BISumaryTarget[0];
	private Map filterMap = new HashMap();
	private BITargetBind targetBind;

	public void parseJSON(JSONObject jo, long userId) throws Exception {
		super.parseJSON(jo, userId);
		if (jo.has("dimensions")) {
			JSONArray ja = jo.getJSONArray("dimensions");
			dimensions = new BIDimension[ja.length()];
			for (int i = 0; i < dimensions.length; i++) {
				dimensions[i] = BIDimension.parseDimension(ja.getJSONObject(i), userId);
			}
		}
		if (jo.has("targets")) {
			JSONArray ja = jo.getJSONArray("targets");
			targets = new BISumaryTarget[ja.length()];
			for (int i = 0; i < targets.length; i++) {
				targets[i] = BISumaryTarget.parseTarget(ja.getJSONObject(i), null, userId);
			}
			// The map is built only after every target is parsed, because a target may refer to
			// one listed after it; null entries are skipped in both loops.
			Map targetMap = new HashMap();
			for (int i = 0; i < targets.length; i++) {
				if (targets[i] != null) {
					// Each key wraps the target's own summary key under the target's name, so with
					// a duplicate name the later target's key stays in the map.
					targetMap.put(targets[i].getName(), new TargetGettingKey(targets[i].createSumaryKey(), targets[i].getName()));
				}
			}
			for (int i = 0; i < targets.length; i++) {
				if (targets[i] != null) {
					// Every target is handed the same map object.
					targets[i].setTargetMap(targetMap);
				}
			}
		}
		// The filter map is reset on every parse, so filters from an earlier parseJSON or
		// parseFilter call do not survive.
		filterMap = new HashMap();
		if (jo.has("filter")) {
			JSONObject filters = jo.getJSONObject("filter");
			for (Iterator it = filters.keys(); it.hasNext(); ) {
				String name = (String) it.next();
				NodeFilter filter = createFilter(filters.getJSONObject(name));
				if (filter != null) {
					filterMap.put(name, filter);
				}
			}
		}
		if (jo.has("bind")) {
			targetBind = new BITargetBind();
			targetBind.parseJSON(jo.getJSONObject("bind"));
		}
	}

	/**
	 * Each given filter is ANDed with the widget's filter of its dimension.
	 */
	public void parseFilter(JSONArray filters) throws Exception {
		for (int i = 0; i < filters.length(); i++) {
			JSONObject jo = filters.getJSONObject(i);
			String name = jo.getString("name");
			NodeFilter filter = createFilter(jo);
			NodeFilter old = (NodeFilter) filterMap.get(name);
			// A dimension without a filter takes the new one as is; otherwise, for example, a year
			// filter and a later month filter on the same dimension combine into old.AND(new).
			filterMap.put(name, old == null ? filter : old.AND(filter));
		}
	}

	private static NodeFilter createFilter(JSONObject jo) throws Exception {
		// A missing filter_type reads as a string filter, and any unmatched type also falls back
		// to StringFilter.
		int type = jo.has("filter_type") ? jo.getInt("filter_type") : BIConstant.FILTER.STRING;
		NodeFilter filter;
		switch (type) {
			case BIConstant.FILTER.DATE_YEAR:
				filter = new DateYearFilter();
				break;
			case BIConstant.FILTER.DATE_SEASON:
				filter = new DateSeasonFilter();
				break;
			case BIConstant.FILTER.DATE_MONTH:
				filter = new DateMonthFilter();
				break;
			case BIConstant.FILTER.DATE_DELTRA:
				filter = new DateDeltraFilter();
				break;
			case BIConstant.FILTER.NUMBER_FIELD:
				filter = new NumberFieldFilter();
				break;
			default:
				filter = new StringFilter();
				break;
		}
		filter.parseJSON(jo);
		return filter;
	}

	public BIDimension[] getDimensions() {
		return dimensions;
	}

	public BISumaryTarget[] getTargets() {
		return targets;
	}

	/**
	 * Dimension name to its NodeFilter.
	 */
	public Map getFilterMap() {
		return filterMap;
	}

	public BITargetBind getTargetBind() {
		return targetBind;
	}

	/**
	 * The dimensions of the given names, in that order; names of no dimension are left out.
	 */
	public BIDimension[] getDimensionsByNames(String[] names) {
		java.util.List list = new java.util.ArrayList();
		for (int i = 0; i < names.length; i++) {
			for (int j = 0; j < dimensions.length; j++) {
				// Null dimensions and null names never match, and only the first dimension with a
				// name is taken. A name asked for twice yields its dimension twice. For names
				// {"b", "x", "a"} with dimensions a and b, the result is [b, a].
				if (dimensions[j] != null && names[i] != null && names[i].equals(dimensions[j].getName())) {
					list.add(dimensions[j]);
					break;
				}
			}
		}
		return (BIDimension[]) list.toArray(new BIDimension[list.size()]);
	}

	/**
	 * The targets of the given names, in that order; names of no target are left out.
	 */
	public BISumaryTarget[] getTargetsByNames(String[] names) {
		java.util.List list = new java.util.ArrayList();
		for (int i = 0; i < names.length; i++) {
			for (int j = 0; j < targets.length; j++) {
				// Follows the same rules as getDimensionsByNames: one match per name, unknown and
				// null names skipped, and the order of names kept.
				if (targets[j] != null && names[i] != null && names[i].equals(targets[j].getName())) {
					list.add(targets[j]);
					break;
				}
			}
		}
		return (BISumaryTarget[]) list.toArray(new BISumaryTarget[list.size()]);
	}
}
