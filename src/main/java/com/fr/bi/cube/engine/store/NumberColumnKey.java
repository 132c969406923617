/*
 * Column key for a numeric field that may bucket values through a NumberGroup.
 * createValueMapIterator picks the value map that a grouping walk iterates.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.collection.NumberReadGroupMap;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.io.read.DoubleReadMappedList;
import com.fr.bi.report.data.group.NumberGroup;

import java.util.Iterator;

public class NumberColumnKey extends BIFieldColumnKey {

	private static final long serialVersionUID = 3390820525586731145L;
	protected NumberGroup group;
	
	@Override
	public  NumberGroup.GroupInfo getGroupInfo(String path){
		// Returns null both when no group is set and when the group reports isNullGroup.
		if (group != null && !group.isNullGroup()) {
			return group.getGroupInfo(path);
		} else {
			return null;
		}
	}

	public NumberColumnKey(ColumnKey columnKey, int sort,NumberGroup group) {
		super(columnKey, sort);
		this.group = group;
	}

	/**
	 * With an active group it builds grouped entries from the column's mapped list when the table
	 * key hash codes match and the map holds at least 64 values, and from the loaded map
	 * otherwise. Without a group it returns the raw map, ascending for sort type 0 and reversed
	 * for any other type, or null if no map was loaded.
	 */
	public Iterator createValueMapIterator(BITableKey tableKey,Object filter) {
		NumberReadGroupMap group = createNormalMap(tableKey);
		if (this.group != null && !this.group.isNullGroup()) {
			// Only hash codes are compared here, not equality.
			if(createKey().hashCode() == tableKey.hashCode() && group.size() >= 64){
				TableIndex ti = CubeIndexLoader.getInstance().getTableIndex(this);
				DoubleReadMappedList gm = ti.getMapList(getColumnIndex());
				return this.group.createGroupedMap(gm, ti.getRowCount(),getSortType()).entrySet().iterator();
			}
			return this.group.createGroupedMap(group, getSortType()).entrySet().iterator();
		} else {
			if (group == null) {
				return null;
			}
			return getSortType() == 0 ? group.entrySet().iterator()
					: group.previousEntrySet().iterator();
		}
	}

	private NumberReadGroupMap createNormalMap(BITableKey tableKey) {
		return (NumberReadGroupMap) CubeIndexLoader.getInstance().getGroup(this);
	}



	public NumberGroup getGroup() {
		return group;
	}

	public void setGroup(NumberGroup group) {
		this.group = group;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Two keys with different groups differ, so they land in separate Groups in GroupManager.
		result = prime * result + ((group == null) ? 0 : group.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		NumberColumnKey other = (NumberColumnKey) obj;
		if (group == null) {
			if (other.group != null) {
				return false;
			}
		} else if (!group.equals(other.group)) {
			return false;
		}
		return true;
	}


}
