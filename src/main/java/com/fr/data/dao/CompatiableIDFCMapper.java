/*
 * The field holds an object of refClass, and the column stores that object's long id. A given
 * FCValueMapper replaces this id handling completely.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 字段是另一个映射对象, 列中存它的id: 保存时先保存该对象, 读取时按id载入.
 * 给了FCValueMapper时由它转换.
 */
public class CompatiableIDFCMapper extends CommonFieldColumnMapper {
	private Class refClass;

	public CompatiableIDFCMapper(Class refClass, String fieldName, int columnType, String columnName, ColumnSize columnSize, boolean nullable) {
		this(refClass, fieldName, columnType, columnName, columnSize, nullable, null);
	}

	public CompatiableIDFCMapper(Class refClass, String fieldName, int columnType, String columnName, ColumnSize columnSize,
			boolean nullable, FCValueMapper valueMapper) {
		super(fieldName, columnType, columnName, columnSize, nullable, valueMapper);
		this.refClass = refClass;
	}

	public Object field2Value(Object fieldValue, DAOSession session) {
		if (getValueMapper() != null) {
			return super.field2Value(fieldValue, session);
		}
		if (fieldValue == null) {
			return null;
		}
		// The referenced object is saved through the session before DAOUtils.idOf reads its id,
		// which is then wrapped as a Long.
		session.saveOrUpdate(fieldValue);
		return new Long(DAOUtils.idOf(fieldValue));
	}

	public Object value2Field(Object value, DAOSession session) {
		if (getValueMapper() != null) {
			return super.value2Field(value, session);
		}
		// A non-number or a negative value, such as the -1 a DAOBean starts with, gives null.
		// Example: Integer 5 gives session.load(refClass, 5L).
		if (!(value instanceof Number) || ((Number) value).longValue() < 0) {
			return null;
		}
		return session.load(refClass, ((Number) value).longValue());
	}
}
