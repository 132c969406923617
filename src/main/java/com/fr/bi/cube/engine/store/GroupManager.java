/*
 * Singleton registry mapping GroupKey to Group in a Hashtable, which lets callers look up, add and
 * recalculate groups by table and columns.
 */
package com.fr.bi.cube.engine.store;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class GroupManager {

	private static GroupManager instance;
	private volatile Map groups = new Hashtable();

	public static GroupManager getGroupManager() {
		if (instance == null) {
			instance = GROUPHOLDER.manager;
		}
		return instance;
	}

	// GROUPHOLDER实现懒加载
	// 仅在调用getGroupManager()方法时
	// 才会装载GROUPHOLDER，才会实例化manager
	private static class GROUPHOLDER {
		private static GroupManager manager = new GroupManager();
	}

	private GroupManager() {
	}

	
	/**
	 * 重新计算Group里的汇总数据
	 */
	public void reCalculateGroups(){
		synchronized(groups){//重算之时同步
			
			Iterator<Map.Entry<GroupKey, Group>>it = groups.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<GroupKey, Group>en = it.next();
				GroupKey key = en.getKey();
				if(key.checkKey()){
					Group group = en.getValue();
					group.reCalculate();
					
				} else {//移除
					it.remove();
				}
			}
		}
	}

	/**
	 * Replaces any group already stored for an equal key.
	 */
	public void addGroup(BITableKey tableKey, ColumnKey[] keys, Group group) {
		groups.put(new GroupKey(tableKey, keys), group);
	}

	public boolean contains(BITableKey tableKey, ColumnKey[] keys) {
		return groups.containsKey(new GroupKey(tableKey, keys));
	}

	public Group getGroup(BITableKey tableKey, ColumnKey[] keys) {
		return (Group) groups.get(new GroupKey(tableKey, keys));
	}
	public void release(){
		synchronized(groups){
			groups.clear();
		}
		System.gc();
	}
}
