/*
 * Keeps named table data in two parallel lists, where the name at index i belongs to the data at
 * index i; add, replace, rename and remove all preserve that pairing. Lookups check these lists
 * first and otherwise fall back to DataUtils.existsName. readXML rebuilds the lists from a
 * TableDataMap element and fixes up dependent data before storing it; writeXML emits that element
 * only when names exist. clone copies each entry, while copyDataSourceAttr makes another source
 * share these very lists.
 */
package com.fr.data;

import com.fr.base.TableData;
import com.fr.base.TableDataNameObserver;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.MultiTDTableData;
import com.fr.data.impl.RecursionTableData;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据集环境抽象类
 */
public abstract class AbstractTableDataSource implements TableDataSource, TableDataNameObserver {
	//字符串常量
	public static final String XML_TAG = "TableDataMap";
	//表格数据命名集合
	protected List tableDataNameList = new ArrayList();
	/**
	 * Parallel to tableDataNameList; putTableData never adds a null entry here.
	 */
	protected List tableDataList = new ArrayList();

	/**
	 * 返回所有表格数据名称的迭代器
	 *
	 * @return 表格数据名称的迭代器
	 */
	public Iterator getTableDataNameIterator() {
		return tableDataNameList.iterator();
	}


	/**
	 * 根据表格定义获取相应的表格数据。
	 *
	 * @param s
	 *          数据的名字。
	 * @return create table data
	 */
	public TableData getTableData(String s) {
		TableData tableData = null;
		// Own entries take priority; only a name not held here goes to DataUtils.existsName.
		if ((tableData = isEmptyTableData(s)) == null) {
			tableData = DataUtils.existsName(s, this);
		}
		return tableData;
	}

	/**
	 * 判断自己的内部TableDataNameList里面是否存在
	 * @param s 名称
	 * @return 非空单元数据
	 */
	public TableData isEmptyTableData(String s) {
		int tablenameidx = tableDataNameList.indexOf(s);
		return tablenameidx != -1 ? (TableData) tableDataList.get(tablenameidx) : null;
	}


	/**
	 * 根据表格定义名字获取相应的表格数据。
	 *
	 * @param name 数据的名字。
	 * @param tableData 数据
	 */
	public void putTableData(String name, TableData tableData) {
		if (name == null) {
			return;
		}
		int tablenameidx = tableDataNameList.indexOf(name);
		// Passing null data acts as removal: both list entries at the name's index are dropped,
		// and an unknown name is a no-op.
		if (tableData == null) {
			if (tablenameidx != -1) {
				tableDataNameList.remove(tablenameidx);
				tableDataList.remove(tablenameidx);
			}
		} else {
			// A known name keeps its position and only its data is replaced; a new name is
			// appended to the end of both lists.
			if (tablenameidx != -1) {
				tableDataList.set(tablenameidx, tableData);
			} else {
				tableDataNameList.add(name);
				tableDataList.add(tableData);
			}
		}
	}

	/**
	 * 根据表格定义名字修改相应的表格名字。
	 * @param oldName 老名字
	 * @param newName 新名字
	 * @return 是否成功
	 */
	public boolean renameTableData(String oldName, String newName) {
		if (newName == null || oldName == null) {
			return false;
		}
		// Renaming to the same name, or renaming a name that is not present, reports false. Only
		// the name list changes, because the data stays at the same index.
		if (ComparatorUtils.equals(oldName, newName)) {
			return false;
		}
		int tablenameidx = tableDataNameList.indexOf(oldName);
		if (tablenameidx != -1) {
			tableDataNameList.set(tablenameidx, newName);
			return true;
		}
		return false;
	}


	/**
	 * 根据表格定义名字删除相应的表格数据。
	 *
	 * @param name 数据的名字。
	 */
	public void removeTableData(String name) {
		if (name == null) {
			return;
		}
		int tablenameidx = tableDataNameList.indexOf(name);
		if (tablenameidx != -1) {
			tableDataNameList.remove(tablenameidx);
			tableDataList.remove(tablenameidx);
		}
	}

	/**
	 * 删除数据源中的所有数据。
	 */
	public void clearAllTableData() {
		tableDataNameList.clear();
		tableDataList.clear();
	}


	/**
	 * 读取XML标签
	 * @param reader
	 * 读取Xml标签
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && reader.getTagName().equals(AbstractTableDataSource.XML_TAG)) {
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					// The attribute event of TableDataMap clears all entries, so reading replaces
					// existing table data rather than merging with it.
					if (reader.isAttr()) {
						clearAllTableData();
					}
					if (reader.isChildNode()) {
						final String name = reader.getAttrAsString("name", null);

						// Older files wrap each entry in a NameTableData element holding a
						// TableData child; that child is read and stored under the outer name.
						if ("NameTableData".equals(reader.getTagName())) {
							//兼容旧的"NameTableData"格式
							reader.readXMLObject(new XMLReadable() {
								public void readXML(XMLableReader reader2) {
									if (reader2.getTagName().equals("TableData")) {
										putTableData(name, DataXMLUtils.readXMLTableData(reader2));
										return;
									}
								}
							});
						} else {
							//先创建表格数据。
							TableData td = DataXMLUtils.readXMLTableData(reader);
							//然后再处理依赖的表格数据
							dealWithTableData(td, reader, name);
							// If the data could not be read, td is null, and this call removes any
							// existing entry of that name instead of storing one.
							putTableData(name, td);//然后再添加
						}
					}
				}
			});
		}
	}


	/**
	 * 处理表数据
	 * @param td 表格数据
	 * @param reader 读取
	 * @param name 名字
	 */
	private void dealWithTableData(TableData td, XMLableReader reader, String name) {
		// When the result is null and the class attribute names the stored-procedure class, that
		// class is instantiated reflectively and filled from the same element. It is then
		// registered with DatasourceManager under the name plus a suffix, not added to these
		// lists.
		if (td == null) {
			String classname = reader.getAttrAsString("class", null);
			if (ComparatorUtils.equals(classname, "com.fr.data.impl.storeproc.StoreProcedure")) {
				StoreProcedure sp = null;
				try {
					sp = (StoreProcedure) GeneralUtils.classForName(classname).newInstance();
				} catch (InstantiationException e) {
					FRLogger.getLogger().error(e.getMessage(), e);
				} catch (IllegalAccessException e) {
					FRLogger.getLogger().error(e.getMessage(), e);
				} catch (ClassNotFoundException e) {
					FRLogger.getLogger().error(e.getMessage(), e);
				}
				if (sp != null) {
					reader.readXMLObject(sp);
					//存起来
					DatasourceManager.getInstance().putProcedure(name + "from655", sp);
					return;
				}
			}
		}

		// MultiTDTableData and, below, RecursionTableData are given this source as their
		// TableDataSource.
		if (td instanceof MultiTDTableData) {
			//注入TableDataSource
			((MultiTDTableData) td).setTableDataSource(this);
		} else if (td instanceof RecursionTableData) {
			RecursionTableData tdrd = (RecursionTableData) td;
			// Recursion data with no original table-data name but its own connection gets the
			// fixed name dsForTree as its original name. It is also stored here under that name.
			if (tdrd.getOriginalTableDataName() == null && tdrd.getCon() != null) {
				String tdName = "dsForTree";
				DBTableData tdd = new DBTableData(tdrd.getCon(), tdrd.getQuery());
				tdd.setParameters(tdrd.getParameters());
				tdrd.setOriginalTableDataName(tdName);
				putTableData(tdName, td);
			} else {
				//注入TableDataSource
				tdrd.setTableDataSource(this);
			}
		}
	}


	/**
	 * 输出XML标签
	 * @param writer
	 * 输出XML标签
	 */
	public void writeXML(XMLPrintWriter writer) {
		Iterator dsvNameItr = this.getTableDataNameIterator();
		// With no entries nothing is written, not even an empty TableDataMap.
		if (dsvNameItr.hasNext()) {
			writer.startTAG("TableDataMap");

			while (dsvNameItr.hasNext()) {
				String tmpName = (String) dsvNameItr.next();
				DataXMLUtils.writeXMLTableData(writer, this.getTableData(tmpName), tmpName);
			}
			writer.end();
		}
	}

	/**
	 * 克隆
	 * @return CloneObject
	 * @throws CloneNotSupportedException
	 * 克隆
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone would share both lists, so the clone gets a copied name list and a list of
		// cloned data. Adding or removing entries on either source then leaves the other's lists
		// untouched.
		AbstractTableDataSource tds = (AbstractTableDataSource) super.clone();
		List<String> v = new ArrayList<String>();
		v.addAll(tableDataNameList);
		tds.tableDataNameList = v;
		List<TableData> values = new ArrayList<TableData>();
		for (int i = 0; i < tableDataList.size(); i++) {
			values.add((TableData) ((TableData) tableDataList.get(i)).clone());
		}
		tds.tableDataList = values;
		return tds;
	}


	/**
	 * 处理TableDataSource
	 *
	 * @param ds 表格数据
	 */
	protected void copyDataSourceAttr(AbstractTableDataSource ds) {
		// Unlike clone, the target shares the same list objects, so later changes through either
		// source appear in both.
		ds.tableDataList = this.tableDataList;
		ds.tableDataNameList = this.tableDataNameList;
	}


	/**
	 * 判断两个数据的名称是否相同
	 *
	 * @param o 比较对象
	 * @return 数据相同则返回true
	 */
	public boolean equals(Object o) {
		return o instanceof AbstractTableDataSource
				&& ComparatorUtils.equals(tableDataNameList, ((AbstractTableDataSource) o).tableDataNameList)
				&& ComparatorUtils.equals(tableDataList, ((AbstractTableDataSource) o).tableDataList);
	}

}
