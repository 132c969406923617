/*
 * Filter holding a set of selected values and a type flag. parseJSON fills the set from a JSON
 * range array, resolving login-user placeholders and column references through the user with the
 * given id. createIndex ORs the stored group index of each value's string form, inverting the
 * result for a non-zero type, and AND intersects the sets of two filters.
 */
package com.fr.bi.cube.engine.calculator.filter;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.collection.StringReadGroupMap;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.filter.UserRightFilter;
import com.fr.bi.data.BIDataColumn;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StringTargetFilter implements TargetFilter, UserRightFilter {
	/**
	 * Values are matched by their string form; a null or empty set means no restriction.
	 */
	protected Set valueSet;
	protected int type = 0;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + type;
		result = prime * result + ((valueSet == null) ? 0 : valueSet.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StringTargetFilter other = (StringTargetFilter) obj;
		if (type != other.type)
			return false;
		if (valueSet == null) {
			if (other.valueSet != null)
				return false;
		} else if (!valueSet.equals(other.valueSet))
			return false;
		return true;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy gets its own HashSet so either filter's set can change alone; the elements
		// themselves are shared.
		StringTargetFilter filter = (StringTargetFilter) super.clone();
		if(this.valueSet != null){
			filter.valueSet = new HashSet();
			Iterator iter = this.valueSet.iterator();
			while(iter.hasNext()){
				filter.valueSet.add(iter.next());
			}
		}
		return filter;
	}

	@Override
	public void parseJSON(JSONObject jo, long uid) throws Exception {
		// The set is replaced on every parse, so values from an earlier parse are dropped.
		valueSet = new HashSet();
		if (jo.has("type")) {
			type = jo.getInt("type");
		}
		if (jo.has("range")) {
			JSONArray ja = jo.getJSONArray("range");
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				Object obj = ja.get(i);
				if (obj instanceof JSONObject) {
					JSONObject jObject = (JSONObject) obj;
					// A login_user entry stands for the name of the user with this uid.
					if (jObject.has("login_user")) {
						User user = UserControl.getInstance().getUser(uid);
						valueSet.add(user.getUsername());
						continue;
					}
					BIDataColumn column = null;
					column = new BIDataColumn();
					column.parseJSON(jObject);
					// Any other object entry is read as a column and resolved to that column's
					// value for the current user; the step is skipped when no login user info is
					// configured, and a null value is not added.
					if (null != column && null != BIConnectionManager.getInstance().getLoginUserInfo()) {
						User user = UserControl.getInstance().getUser(uid);
						Object object = BIConnectionManager.getInstance().getLoginUserInfo().getFieldValue(user.getUsername(), column.createColumnKey());
						if (object != null){
							valueSet.add(object);
						}
					}
				} else {
					// Plain entries such as strings or numbers are added as they are.
					valueSet.add(obj);
				}
			}
		}
	}

	@Override
	public GroupValueIndex createIndex(ColumnKey key, BITargetKey targetKey) {
		StringReadGroupMap group = null;
		GroupValueIndex qualifiedLookups = null;
		// With nothing selected, type 0 returns null and any other type an index of every row in
		// the target table.
		if (valueSet == null || valueSet.size() == 0) {
			TableIndex tableIndex = CubeIndexLoader.getInstance().getTableIndex(
					targetKey);
			return this.type == 0 ? null
					: LargeGroupValueIndex.createAllShowIndex(tableIndex
							.getRowCount());
		}
		group = (StringReadGroupMap) CubeIndexLoader.getInstance()
				.getGroup(key);
		for (Object selectedObject : valueSet) {
			// A null selection stays a null key rather than the text "null".
			String selectedStringObject = selectedObject == null ? null : selectedObject.toString();
			GroupValueIndex subLookups = (GroupValueIndex) group.get(selectedStringObject);
			if (qualifiedLookups == null) {
				qualifiedLookups = subLookups;
			} else {
				qualifiedLookups = qualifiedLookups.OR(subLookups);
			}
		}
		if (qualifiedLookups==null) {
			TableIndex tableIndex = CubeIndexLoader.getInstance().getTableIndex(
					targetKey);
			return this.type == 0 ? null
					: LargeGroupValueIndex.createAllShowIndex(tableIndex
							.getRowCount());
		}
		return this.type == 0 ? qualifiedLookups
				: qualifiedLookups.NOT();
	}

	private StringTargetFilter and(StringTargetFilter stringFilter) {
		StringTargetFilter filter = new StringTargetFilter();
		// The new filter holds the intersection computed by CubeUtils.andSet and starts with type
		// 0, whatever either input's type was.
		filter.valueSet = CubeUtils.andSet(this.valueSet, stringFilter.valueSet);
		return filter;
	}

	@Override
	public TargetFilter AND(TargetFilter filter) {
		if (filter instanceof StringTargetFilter) {
			return and((StringTargetFilter) filter);
		}
		return this;
	}

	@Override
	public UserRightFilter AND(UserRightFilter filter) {
		if (filter instanceof StringTargetFilter) {
			return and((StringTargetFilter) filter);
		}
		return this;
	}

	@Override
	public boolean isAllShow() {
		// 如果filter集合的size为0，说明filter的过滤器里面没有任何值
		return this.size() == 0;
	}

	@Override
	public int size() {
		return valueSet == null ? 0 : valueSet.size();
	}

	/**
	 * Stores the given set itself, so later changes to it show up in this filter.
	 */
	public void setFilterSet(Set set) {
		this.valueSet = set;

	}

}
