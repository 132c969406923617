/*
 * Presents one owner's relation as set operations, passing each one to RelationFCMapper with the
 * session, owner class and owner id. It holds no elements itself; toSet loads them again on every
 * call.
 */
package com.fr.data.dao;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 某个对象的一个关联集合. 增加, 删除与清空直接写入数据库(在会话的事务中).
 */
public class DAOHashSet {
	private DAOSession session;
	private RelationFCMapper mapper;
	private Class ownerClass;
	private long ownerId;

	public DAOHashSet(DAOSession session, RelationFCMapper mapper, Class ownerClass, Long ownerId) {
		this.session = session;
		this.mapper = mapper;
		this.ownerClass = ownerClass;
		// A null owner id is stored as -1.
		this.ownerId = ownerId == null ? -1 : ownerId.longValue();
	}

	/**
	 * 增加关联, 重复时抛出UniqueViolationException
	 */
	public boolean add(Object element) {
		return mapper.add(session, ownerClass, ownerId, element);
	}

	public boolean remove(Object element) {
		return mapper.remove(session, ownerClass, ownerId, element);
	}

	public void clear() {
		mapper.clear(session, ownerClass, ownerId);
	}

	/**
	 * 当前的全部关联
	 */
	public Set toSet() {
		return toSet(false);
	}

	/**
	 * @param noStatusCheck 不检查关联对象的状态; 这里的对象没有状态, 结果相同
	 */
	public Set toSet(boolean noStatusCheck) {
		// Reloaded from the mapper on each call; duplicates in the loaded list merge under the
		// elements' equals, which for a DAOBean means property equality.
		List list = mapper.load(session, ownerClass, ownerId);
		Set set = new HashSet();
		for (Iterator it = list.iterator(); it.hasNext();) {
			set.add(it.next());
		}
		return set;
	}
}
