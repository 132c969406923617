/*
 * A set of table data held by name, with lookup, insertion, renaming, removal and clearing, and
 * read from and written to XML through XMLable. The TableData type used here is the one imported
 * from com.fr.base.
 */
package com.fr.data;

import com.fr.base.TableData;
import com.fr.stable.xml.XMLable;

import java.util.Iterator;

/**
 * 按名字存放的一组表数据(模板或服务器的数据集).
 */
public interface TableDataSource extends XMLable {

	/**
	 * 所有表数据的名字
	 */
	public Iterator getTableDataNameIterator();

	/**
	 * 某名字的表数据, 没有时为null
	 */
	public TableData getTableData(String name);

	public void putTableData(String name, TableData tableData);

	public boolean renameTableData(String oldName, String newName);

	public void removeTableData(String name);

	public void clearAllTableData();
}
