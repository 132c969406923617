/*
 * Base for mappers whose data lives outside the owner's table. Subclasses supply load, add, remove
 * and clear, keyed by the owner's class and id, and removeReferences builds on clear.
 */
package com.fr.data.dao;

import java.sql.Types;
import java.util.List;

/**
 * 关联映射: 对象的表中没有列, 关联存在关联表或对方的表里. 通过DAOHashSet读写.
 */
public abstract class RelationFCMapper extends FieldColumnMapper {

	protected RelationFCMapper(String fieldName) {
		// ObjectTableMapper.getColumnMappers leaves out mappers whose isRelation is true, so this
		// BIGINT column named after the field is never part of the owner's table.
		super(fieldName, Types.BIGINT, fieldName, null, true);
	}

	public boolean isRelation() {
		return true;
	}

	/**
	 * 某对象的全部关联
	 */
	public abstract List load(DAOSession session, Class ownerClass, long ownerId);

	/**
	 * 增加一个关联; 重复时抛出UniqueViolationException
	 */
	public abstract boolean add(DAOSession session, Class ownerClass, long ownerId, Object element);

	public abstract boolean remove(DAOSession session, Class ownerClass, long ownerId, Object element);

	/**
	 * 删除某对象的全部关联
	 */
	public abstract void clear(DAOSession session, Class ownerClass, long ownerId);

	/**
	 * 某个对象被删除时, 去掉关联中对它的引用
	 * @param ownerClass 本映射所属的类
	 * @param deletedClass 被删除的对象的类
	 * @param id 被删除的对象的id
	 */
	public void removeReferences(DAOSession session, Class ownerClass, Class deletedClass, long id) {
		// The deleted object's own relations are cleared, with its id used as the owner id, only
		// when it is of the owner class or a subclass. Other deletions leave this relation
		// untouched here.
		if (ownerClass.isAssignableFrom(deletedClass)) {
			clear(session, ownerClass, id);
		}
	}
}
