/*
 * Maps a field to a column. With no FCValueMapper, conversion goes to FieldColumnMapper with the
 * session; with one, the mapper converts the value alone and the session is not used. The shorter
 * constructors default the column name to the field name, nullable to true and the mapper to null.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 普通字段: 值原样存取, 或经过FCValueMapper转换.
 */
public class CommonFieldColumnMapper extends FieldColumnMapper {
	private FCValueMapper valueMapper;

	public CommonFieldColumnMapper(String fieldName, int columnType, ColumnSize columnSize) {
		// The column has the same name as the field and is nullable.
		this(fieldName, columnType, fieldName, columnSize, true);
	}

	public CommonFieldColumnMapper(String fieldName, int columnType, ColumnSize columnSize, boolean nullable) {
		this(fieldName, columnType, fieldName, columnSize, nullable);
	}

	public CommonFieldColumnMapper(String fieldName, int columnType, String columnName, ColumnSize columnSize, boolean nullable) {
		this(fieldName, columnType, columnName, columnSize, nullable, null);
	}

	public CommonFieldColumnMapper(String fieldName, int columnType, String columnName, ColumnSize columnSize,
			boolean nullable, FCValueMapper valueMapper) {
		super(fieldName, columnType, columnName, columnSize, nullable);
		this.valueMapper = valueMapper;
	}

	public FCValueMapper getValueMapper() {
		return valueMapper;
	}

	public Object field2Value(Object fieldValue, DAOSession session) {
		// A mapper, when present, replaces the base conversion entirely rather than running after
		// it.
		return valueMapper == null ? super.field2Value(fieldValue, session) : valueMapper.field2Value(fieldValue);
	}

	public Object value2Field(Object value, DAOSession session) {
		return valueMapper == null ? super.value2Field(value, session) : valueMapper.value2Field(value);
	}
}
