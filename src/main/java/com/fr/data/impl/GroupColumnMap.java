/*
 * Keys GroupLists by a position string. getOrCreate makes and stores a list on first use, get
 * returns null for an unknown position, and listIterator walks all the lists in HashMap order,
 * which is unspecified.
 */
package com.fr.data.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 一列的分组: 上级各列组值连成的位置串 -> 这一列在该位置下的GroupList.
 */
public class GroupColumnMap {
	private Map map = new HashMap();

	public GroupList get(String pos) {
		return (GroupList) map.get(pos);
	}

	/**
	 * 某位置的GroupList, 没有时新建
	 */
	public GroupList getOrCreate(String pos) {
		GroupList list = get(pos);
		if (list == null) {
			list = new GroupList();
			map.put(pos, list);
		}
		return list;
	}

	/**
	 * The GroupLists of every position.
	 */
	public Iterator listIterator() {
		return map.values().iterator();
	}
}
