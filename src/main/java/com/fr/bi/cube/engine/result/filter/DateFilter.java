/*
 * Base for filters that keep a date when one of its parts is in a set of integers. Each subclass
 * picks which part is tested and which group code is used. parseJSON fills the set from a "value"
 * array. AND intersects two sets into a new instance of this filter's class. createNewColumnKey
 * stamps the subclass's group onto a DateColumnKey in place. A null or empty set counts as
 * show-all.
 */
package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 年、季、月的筛选
 */
public abstract class DateFilter implements NodeFilter {

	/**
	 * Raw set of Integer; it stays null until parseJSON or setFilterSet runs.
	 */
	protected Set set;


	 public void setFilterSet(Set set){
		 this.set=set;
	 }


	@Override
	public int size() {
		return set == null ? 0 : set.size();
	}

	@Override
	public ColumnKey createNewColumnKey(ColumnKey column) {
		// Changes the given column and returns that same object, rather than wrapping it as
		// DateDeltraFilter does.
		if(column instanceof DateColumnKey){
			 ((DateColumnKey)column).setGroup(this.getGroup());
		 }
		 return column;
	 }

	@Override
	public NodeFilter AND(NodeFilter filter) {
		// Any two DateFilter subclasses intersect, for example a year filter with a month filter.
		// The result takes this filter's class.
		if(filter instanceof DateFilter){
			DateFilter yearFilter=(DateFilter)filter;
			try {
				// A new instance of the concrete subclass receives the intersected set. The method
				// returns that instance; instantiation errors are swallowed and the argument filter
				// is returned instead.
				DateFilter value=((DateFilter)Class.forName(this.getClass().getName()).newInstance());
				value.set =  CubeUtils.andSet(this.set,yearFilter.set);
				return value;
			} catch (Exception e) {
			}
		}
		return filter;
	}

	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		// The set is replaced on every call, so repeated parses do not add up. With no "value" key
		// the set is empty, which counts as show-all.
		this.set = new HashSet();
		if (jo.has("value")) {
			JSONArray valueArray = jo.getJSONArray("value");
			int size = valueArray.length();
			 for (int i = 0; i < size; i++){
				 Object value = valueArray.get(i);
				 // Entries whose text is empty are skipped. Every other entry must read as an int,
				 // or getInt throws.
				 if(StringUtils.isEmpty(value.toString())){
					 continue;
				 }
				 set.add(new Integer(valueArray.getInt(i)));
			 }
		}

	}

	protected  abstract int getGroup();

	@Override
	public boolean isAllShow() {
		return size() == 0;
	}



	public abstract Set getDateKeyFilterSet();



	public Iterator getSetValueIter() {
		// Returns null, not an empty iterator, when no set has been given.
		return set == null ? null : set.iterator();
	}
}
