/*
 * Keeps three parallel lists of column name, java.sql.Types code and value. addColumn fills them
 * together, so index i refers to the same column in each list. Subclasses read them by index to
 * build and bind statements.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.util.ArrayList;
import java.util.List;

/**
 * 插入与更新语句共有的列: 名字, 类型与值.
 */
public abstract class InsertOrUpdate extends AbstractDML {
	private List columnNameList = new ArrayList();
	private List columnTypeList = new ArrayList();
	private List columnValueList = new ArrayList();

	public InsertOrUpdate(Table table, Dialect dialect) {
		super(table, dialect);
	}

	/**
	 * 是更新还是插入
	 */
	public abstract boolean isUpdate();

	/**
	 * 增加一列
	 * @param columnName 列名
	 * @param columnType java.sql.Types
	 * @param columnValue 值
	 */
	public void addColumn(String columnName, int columnType, Object columnValue) {
		// A null name is skipped for all three lists, which keeps them the same length; a null
		// value is still accepted.
		if (columnName == null) {
			return;
		}
		columnNameList.add(columnName);
		columnTypeList.add(new Integer(columnType));
		columnValueList.add(columnValue);
	}

	public int getColumnCount() {
		return columnNameList.size();
	}

	public String getColumnName(int index) {
		return (String) columnNameList.get(index);
	}

	public int getColumnType(int index) {
		// An index outside 0..getColumnCount()-1 throws IndexOutOfBoundsException from the list.
		return ((Integer) columnTypeList.get(index)).intValue();
	}

	public Object getColumnValue(int index) {
		return columnValueList.get(index);
	}
}
