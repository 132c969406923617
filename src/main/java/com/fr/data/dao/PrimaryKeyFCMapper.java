/*
 * Marks a column mapper as the primary key and carries a flag for whether ids are generated for
 * it.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 主键字段. 保存时主键没有值(小于等于0)的对象由DAO生成新的id.
 */
public class PrimaryKeyFCMapper extends CommonFieldColumnMapper {
	private boolean selfIncrease = true;

	public PrimaryKeyFCMapper(String fieldName, int columnType, ColumnSize columnSize) {
		// The short constructors use the field name as the column name, and this one also turns
		// selfIncrease on.
		this(fieldName, columnType, fieldName, columnSize, false, true);
	}

	public PrimaryKeyFCMapper(String fieldName, int columnType, ColumnSize columnSize, boolean nullable, boolean selfIncrease) {
		this(fieldName, columnType, fieldName, columnSize, nullable, selfIncrease);
	}

	public PrimaryKeyFCMapper(String fieldName, int columnType, String columnName, ColumnSize columnSize,
			boolean nullable, boolean selfIncrease) {
		// The nullable argument is not passed on; the base class always receives false, so the key
		// column is declared not nullable.
		super(fieldName, columnType, columnName, columnSize, false);
		this.selfIncrease = selfIncrease;
	}

	public boolean isPrimaryKey() {
		return true;
	}

	public boolean isSelfIncrease() {
		return selfIncrease;
	}
}
