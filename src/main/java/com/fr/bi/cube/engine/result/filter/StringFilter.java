/*
 * Keeps a value when it equals a member of a set, as decided by the set's equals and hashCode.
 * parseJSON replaces the set with the raw entries of a "value" array. AND intersects two sets
 * through CubeUtils.andSet into a new filter. An empty set counts as show-all.
 */
package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * 某一个值等于的筛选
 * 
 */
public class StringFilter implements NodeFilter {
	
	private Set filterValue;
	
	public StringFilter(){
		filterValue = new HashSet();
	}
	
	
	@Override
	public boolean contains(Object key) {
		// Matching uses Java equality, so a String "1" does not match an Integer 1 taken from
		// JSON.
		return filterValue.contains(key);
	}

	@Override
	public ColumnKey createNewColumnKey(ColumnKey column) {
		return column;
	}

	@Override
	public int size() {
		return filterValue.size();
	}

	@Override
	public NodeFilter AND(NodeFilter filter) {
		if(filter instanceof StringFilter) {
			StringFilter valueFilter = (StringFilter) filter;
			StringFilter sg = new StringFilter();
			sg.filterValue = CubeUtils.andSet(this.filterValue, valueFilter.filterValue);
			return sg;
		}
		// For a filter of any other type, the argument is returned and this filter's values are
		// dropped.
		return filter;
	}
	
	 public void setFilterSet(Set filterValue){
		 // Stores the caller's set itself without copying, and getFilterSet hands back that same
		 // live set.
		 this.filterValue = filterValue;
	 }

	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		// Replaced on each call, so a parse with no "value" key leaves an empty set, which means
		// show-all rather than show-nothing.
		filterValue = new HashSet();
		if (jo.has("value")) {
			JSONArray valueArray = jo.getJSONArray("value");
			int size = valueArray.length();
			 for (int i = 0; i < size; i++){
				 filterValue.add(valueArray.get(i));
			 }
		}
	}


	@Override
	public boolean isAllShow() {
		return size() == 0;
	}
	
	public Set getFilterSet(){
		return filterValue;
	}
}
