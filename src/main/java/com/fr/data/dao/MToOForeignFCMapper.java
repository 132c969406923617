/*
 * Describes a plain column that holds another object's id. It adds two things to the common column
 * settings: the referenced class and a cascade-delete flag, which other code reads through the
 * getters.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 多对一的外键字段: 列中存所引用对象的id. cascadeDelete时删除被引用的对象会删除引用它的行.
 */
public class MToOForeignFCMapper extends CommonFieldColumnMapper {
	private Class refClass;
	private boolean cascadeDelete;

	public MToOForeignFCMapper(String fieldName, int columnType, String columnName, ColumnSize columnSize,
			boolean nullable, Class refClass, boolean cascadeDelete) {
		super(fieldName, columnType, columnName, columnSize, nullable);
		this.refClass = refClass;
		this.cascadeDelete = cascadeDelete;
	}

	public Class getRefClass() {
		return refClass;
	}

	public boolean isCascadeDelete() {
		return cascadeDelete;
	}
}
