/*
 * Value object for one relation: the related objects, their ids in the order of the ClassArrayKey,
 * and the relation id. Equality and hashing use only the key instance and the id array, so
 * relations to the same objects compare equal whatever their relation id or bean instances.
 */
package com.fr.data.dao;

import java.util.Arrays;

/**
 * 一条关联: 关联到的一个或几个对象(按ClassArrayKey中类的顺序)及它们的id.
 */
public class RelationObject {
	private long id;
	private ClassArrayKey classArrayKey;
	private Object[] beans;
	private long[] ids;
	private boolean isTwo;

	private RelationObject(long id, ClassArrayKey classArrayKey, Object[] beans, long[] ids, boolean isTwo) {
		this.id = id;
		this.classArrayKey = classArrayKey;
		this.beans = beans;
		this.ids = ids;
		this.isTwo = isTwo;
	}

	/**
	 * @param id 关联的id
	 * @param classArrayKey 关联到的类
	 * @param beans 关联到的对象, 与类一一对应
	 * @param isTwo 是否从另一端取得的关联
	 */
	public static RelationObject getInstance(long id, ClassArrayKey classArrayKey, DAOBean[] beans, boolean isTwo) {
		long[] ids = new long[beans == null ? 0 : beans.length];
		for (int i = 0; i < ids.length; i++) {
			// A missing bean is recorded as id -1, the same value getValue returns for a class the
			// relation does not hold.
			ids[i] = beans[i] == null ? -1 : beans[i].getId();
		}
		return new RelationObject(id, classArrayKey, beans, ids, isTwo);
	}

	/**
	 * 由DAO读出的关联, 对象可能不是DAOBean或没有读到
	 */
	static RelationObject create(long id, ClassArrayKey classArrayKey, Object[] beans, long[] ids) {
		return new RelationObject(id, classArrayKey, beans, ids, false);
	}

	/**
	 * 关联到的某类对象的id, 没有该类时为-1
	 */
	public long getValue(Class cls) {
		// Example: with key classes [Department, User] and ids [3, 7], getValue(User) gives 7. A
		// class with a negative index, or an index past the id array, gives -1.
		int index = classArrayKey == null ? -1 : classArrayKey.indexOf(cls);
		return index < 0 || index >= ids.length ? -1 : ids[index];
	}

	public boolean equals(Object obj) {
		// Keys are compared by identity, not equals, so relations are equal only when built with
		// the same ClassArrayKey object.
		return obj instanceof RelationObject && ((RelationObject) obj).classArrayKey == classArrayKey
				&& Arrays.equals(ids, ((RelationObject) obj).ids);
	}

	public int hashCode() {
		return Arrays.hashCode(ids);
	}

	public String toString() {
		return "Relation" + Arrays.toString(ids);
	}
}
