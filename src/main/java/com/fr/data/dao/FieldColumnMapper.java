/*
 * Base mapping between one bean field and one table column. It holds the column's name, SQL type,
 * size and nullability, and turns itself into a Column for table creation. getColumnValue and
 * setColumnValue combine DAOUtils reflection with field2Value and value2Field, which subclasses
 * override to change how values move.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 对象的一个字段与表的一列之间的映射. 列名默认与字段名相同.
 */
public abstract class FieldColumnMapper {
	protected String fieldName;
	protected int columnType;
	protected String columnName;
	protected ColumnSize columnSize;
	protected boolean nullable = true;

	protected FieldColumnMapper(String fieldName, int columnType, String columnName, ColumnSize columnSize, boolean nullable) {
		this.fieldName = fieldName;
		this.columnType = columnType;
		// A null column name falls back to the field name, and a null size falls back to a default
		// ColumnSize.
		this.columnName = columnName == null ? fieldName : columnName;
		this.columnSize = columnSize == null ? new ColumnSize() : columnSize;
		this.nullable = nullable;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getColumnType() {
		return columnType;
	}

	public ColumnSize getColumnSize() {
		return columnSize;
	}

	public boolean isNullable() {
		return nullable;
	}

	/**
	 * 关联映射在对象的表中没有列
	 */
	public boolean isRelation() {
		return false;
	}

	public boolean isPrimaryKey() {
		return false;
	}

	/**
	 * 建表用的列
	 */
	public Column toColumn() {
		// Primary key columns are always created NOT NULL, whatever nullable says.
		return new Column(columnName, columnType, columnSize, nullable && !isPrimaryKey(), isPrimaryKey(), false);
	}

	/**
	 * 字段值转成列值
	 */
	public Object field2Value(Object fieldValue, DAOSession session) {
		// A DAOBean held in a field is written as its id, so references to other beans are stored
		// as numbers.
		return fieldValue instanceof DAOBean ? new Long(((DAOBean) fieldValue).getId()) : fieldValue;
	}

	/**
	 * 列值转成字段值
	 */
	public Object value2Field(Object value, DAOSession session) {
		return value;
	}

	/**
	 * 读出对象中字段的值并转成列值
	 */
	public Object getColumnValue(Object bean, DAOSession session) {
		return field2Value(DAOUtils.getFieldValue(bean, fieldName), session);
	}

	/**
	 * 列值转换后写入对象
	 */
	public void setColumnValue(Object bean, Object value, DAOSession session) {
		DAOUtils.setFieldValue(bean, fieldName, value2Field(value, session));
	}

	public String toString() {
		return fieldName + "->" + columnName;
	}
}
