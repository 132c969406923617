/*
 * Declares a one-to-one foreign-key column. It adds nothing to the many-to-one mapper, so both are
 * stored and read the same way.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 一对一的外键字段, 存取与多对一相同.
 */
public class OToOForeignFCMapper extends MToOForeignFCMapper {

	public OToOForeignFCMapper(String fieldName, int columnType, String columnName, ColumnSize columnSize,
			boolean nullable, Class refClass, boolean cascadeDelete) {
		super(fieldName, columnType, columnName, columnSize, nullable, refClass, cascadeDelete);
	}
}
