/*
 * Immutable name and type of one result column, where columnType is a java.sql.Types code and
 * columnTypeName the database's own type name, printed as name:typeName.
 */
package com.fr.data.core.db;

/**
 * 查询结果中一列的名字与类型.
 */
public class ColumnInformation {
	private String columnName;
	private int columnType;
	private String columnTypeName;

	public ColumnInformation(String columnName, int columnType, String columnTypeName) {
		this.columnName = columnName;
		this.columnType = columnType;
		this.columnTypeName = columnTypeName;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getColumnType() {
		return columnType;
	}

	public String getColumnTypeName() {
		return columnTypeName;
	}

	public String toString() {
		return columnName + ":" + columnTypeName;
	}
}
