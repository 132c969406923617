/*
 * A column definition for DDL. By default it allows null, is not a primary key and is not
 * self-increasing. toColumnSQL renders the dialect's name and type with the size text, plus NOT
 * NULL when null is not allowed.
 */
package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Types;

/**
 * 建表用的列: 名字, 类型, 长度, 是否主键, 是否可空, 是否自增.
 */
public class Column {
	private String name;
	private int type;
	private ColumnSize columnSize;
	private boolean primaryKey = false;
	private boolean allowNull = true;
	private boolean selfIncrease = false;

	public Column(String name, int type, ColumnSize columnSize) {
		this.name = name;
		this.type = type;
		// A null size becomes an empty ColumnSize, so toColumnSQL can call toString without a null
		// check.
		this.columnSize = columnSize == null ? new ColumnSize() : columnSize;
	}

	public Column(String name, int type, ColumnSize columnSize, boolean allowNull, boolean primaryKey, boolean selfIncrease) {
		this(name, type, columnSize);
		this.allowNull = allowNull;
		this.primaryKey = primaryKey;
		this.selfIncrease = selfIncrease;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public ColumnSize getColumnSize() {
		return columnSize;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isAllowNull() {
		return allowNull;
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public boolean isSelfIncrease() {
		return selfIncrease;
	}

	public void setSelfIncrease(boolean selfIncrease) {
		this.selfIncrease = selfIncrease;
	}

	/**
	 * 建表语句中这一列的定义(不含主键约束), 例如 "NAME" VARCHAR(20) NOT NULL
	 */
	public String toColumnSQL(Dialect dialect) {
		String size = columnSize.toString();
		// VARCHAR with no size gets "255"; other types with no size pass "" and let the dialect
		// decide. Example: ColumnSize(10, 2) gives "10,2".
		if (size.length() == 0 && type == Types.VARCHAR) {
			size = "255";
		}
		StringBuffer sb = new StringBuffer().append(dialect.column2SQL(name)).append(' ')
				.append(dialect.columnType2SQL(type, size));
		// Only nullability is written here; primary keys and self-increase are handled by
		// AbstractTableObject.createTable.
		if (!allowNull) {
			sb.append(" NOT NULL");
		}
		return sb.toString();
	}
}
