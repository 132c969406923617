package com.fr.bi.report.data.group;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.CubeLinkedHashMap;
import com.fr.bi.cube.engine.store.StringColumnKey;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.json.ParseJSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups the values of a string field under names chosen by the user. JSON:
 * {"groups": [{"value": name, "content": [value, ...]}]}. A value in no group stays a group of its
 * own under its own name.
 */
public class StringGroup implements ParseJSON, Serializable {

	private static final long serialVersionUID = 2960913744873250173L;
	private String[] names = new String[0];
	private String[][] contents = new String[0][];

	public boolean isNullGroup() {
		return names.length == 0;
	}

	/**
	 * The first group listing the value wins. A value in no group is named by its toString, and
	 * null stays null.
	 */
	private String nameOf(Object value) {
		for (int i = 0; i < names.length; i++) {
			for (int j = 0; j < contents[i].length; j++) {
				if (ComparatorUtils.equals(contents[i][j], value)) {
					return names[i];
				}
			}
		}
		return value == null ? null : value.toString();
	}

	/**
	 * Regroups a map of value to rows into a map of group name to rows, in the order the values
	 * come.
	 */
	public CubeCollectionGetter createGroupedMap(CubeCollectionGetter valueMap) {
		CubeLinkedHashMap map = new CubeLinkedHashMap();
		if (valueMap == null) {
			return map;
		}
		for (Iterator it = valueMap.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry) it.next();
			// Entries without rows are skipped.
			if (entry.getValue() == null) {
				continue;
			}
			String name = nameOf(entry.getKey());
			GroupValueIndex gvi = (GroupValueIndex) entry.getValue();
			GroupValueIndex old = (GroupValueIndex) map.get(name);
			// Values that map to the same name share one entry, with their rows ORed together.
			map.put(name, old == null ? gvi : old.OR(gvi));
		}
		return map;
	}

	/**
	 * The values that the group of the given name holds; a name that is no group stands for
	 * itself.
	 */
	public Set createFilterValueSet(String name, StringColumnKey key) {
		Set set = new HashSet();
		for (int i = 0; i < names.length; i++) {
			if (ComparatorUtils.equals(names[i], name)) {
				// The first group of that name wins. Its contents may be empty when the group had
				// no "content".
				set.addAll(Arrays.asList(contents[i]));
				return set;
			}
		}
		set.add(name);
		return set;
	}

	public void parseJSON(JSONObject jo) throws Exception {
		List nameList = new ArrayList();
		List contentList = new ArrayList();
		if (jo.has("groups")) {
			JSONArray ja = jo.getJSONArray("groups");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject g = ja.getJSONObject(i);
				nameList.add(g.getString("value"));
				// A group without "content" gets an empty array and so matches no value.
				JSONArray content = g.has("content") ? g.getJSONArray("content") : new JSONArray();
				String[] values = new String[content.length()];
				for (int j = 0; j < values.length; j++) {
					values[j] = content.getString(j);
				}
				contentList.add(values);
			}
		}
		// names and contents stay parallel: index i of one belongs to index i of the other.
		// Parsing replaces both.
		names = (String[]) nameList.toArray(new String[nameList.size()]);
		contents = (String[][]) contentList.toArray(new String[contentList.size()][]);
	}

	public int hashCode() {
		return Arrays.hashCode(names) * 31 + Arrays.deepHashCode(contents);
	}

	public boolean equals(Object obj) {
		return obj instanceof StringGroup && Arrays.equals(names, ((StringGroup) obj).names)
				&& Arrays.deepEquals(contents, ((StringGroup) obj).contents);
	}
}
