/*
 * Relates an owner to child objects whose own table has a column holding the owner's id. Loading,
 * adding, removing and clearing all go through the DAOSession and the child's own rows, with no
 * link table involved.
 */
package com.fr.data.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * 一对多关联: 子对象的表中有一列存父对象的id, 例如权限表的roleid.
 * 读出的是子对象本身.
 */
public class OToMRelationFCMapper extends RelationFCMapper {
	private Class childClass;
	private String childColumnName;

	public OToMRelationFCMapper(String fieldName, Class childClass, String childColumnName) {
		super(fieldName);
		this.childClass = childClass;
		this.childColumnName = childColumnName;
	}

	public List load(DAOSession session, Class ownerClass, long ownerId) {
		// a child class without a mapping (its plate is not started) has no table and no children
		if (session.getManager().findMapper(childClass) == null) {
			return new ArrayList();
		}
		return session.listByFieldValue(childClass, childColumnName, new Long(ownerId));
	}

	/**
	 * 保存子对象, 它指向父对象的字段设为父对象的id
	 */
	public boolean add(DAOSession session, Class ownerClass, long ownerId, Object element) {
		// The child column is looked up by field or column name. When it is found, that field on
		// the element is set to the owner id before saving; otherwise the element is saved
		// unchanged.
		FieldColumnMapper mapper = session.getManager().getMapper(childClass).getColumnMapper(childColumnName);
		if (mapper != null) {
			DAOUtils.setFieldValue(element, mapper.getFieldName(), new Long(ownerId));
		}
		return session.save(element);
	}

	public boolean remove(DAOSession session, Class ownerClass, long ownerId, Object element) {
		long id = DAOUtils.idOf(element);
		// An element without a positive id has no stored row, so it is reported as not removed and
		// no delete is issued.
		return id > 0 && session.deleteByPrimaryKey(element.getClass(), id);
	}

	public void clear(DAOSession session, Class ownerClass, long ownerId) {
		// Clearing deletes every loaded child row one by one rather than just unlinking them from
		// the owner.
		List children = load(session, ownerClass, ownerId);
		for (int i = 0; i < children.size(); i++) {
			Object child = children.get(i);
			session.deleteByPrimaryKey(child.getClass(), DAOUtils.idOf(child));
		}
	}
}
