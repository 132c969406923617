/*
 * Abstract base for table data composed of other table data referred to by name. It keeps an
 * ordered, duplicate-free list of names and resolves each one to a copy, first from an optional
 * local source and otherwise from the global DatasourceManager. The resolved tables supply the
 * combined parameter list. Names are persisted as TDName elements, and the local source as
 * TableDataMap. Subclasses provide createDataModel(Calculator), and the sql and count overloads
 * delegate to it.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.AbstractTableDataSource;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiTDTableData implements TableData{
	/** TableData name的列表*/
	protected List tableDataNameList = null;
	
	private static class SimpleTableDataSource extends AbstractTableDataSource {
		
	}
	
	/**
	 * Filled either by setTableDataSource or by a TableDataMap element in readXML. clone shares it
	 * between copies.
	 */
	private TableDataSource source;

	public MultiTDTableData(){
		
	}
	
	/**
	 * 增加TableData名称
	 * @param tableDataName TabelData名称
	 * @return 是否可以添加 boolean
	 */
	public boolean addTableData(String tableDataName){
		// Blank names and names already present are rejected with false, so list positions stay
		// unique.
		if(StringUtils.isBlank(tableDataName)) return false;
		if(tableDataNameList == null){
			tableDataNameList = new ArrayList();
		}
		if(tableDataNameList.contains(tableDataName)){
			return false;
		}
		tableDataNameList.add(tableDataName);
		
		return true;
	}
	
	/**
	 * 通过位置下标获得TableData
	 * @param index 名称位置下标
	 * @return TableData名称 String
	 */
	public String getTableDataName(int index){
		// An out-of-range index or an empty list returns null instead of throwing.
		if(index < 0 || tableDataNameList == null || index >= tableDataNameList.size()){
			return null;
		}
		return (String)tableDataNameList.get(index);
	}

	public int getTableDataCount() {
		return tableDataNameList == null ? 0 : tableDataNameList.size();
	}
	
	/**
	 * 移除TableData名称
	 * @param tableDataName TableData名称
	 * @return 是否移除 boolean
	 */
	public boolean removeTableData(String tableDataName){
		if(tableDataName != null && tableDataNameList != null){
			return tableDataNameList.remove(tableDataName);
		}
		return false;
	}

	
	/**
	 * 移除所有TableData名称
	 */
	public void removeAllTableData(){
		// Clearing by nulling rather than emptying is fine, because every reader treats null as
		// zero names.
		tableDataNameList = null;
	}
	
	/**
	 * 获取参数
	 * @return 参数
	 */
	public Parameter[] getParameters(Calculator calculator) {
		List tableDataList = createTableDataList();
		List parameterList = new ArrayList();
		// Parameters are concatenated in name order, and duplicates coming from different tables
		// are kept.
		for(int i = 0; i < tableDataList.size(); i++){
			TableData tableData = (TableData)tableDataList.get(i);
			// Names that could not be resolved leave null entries, which are skipped.
			if(tableData == null){
				continue;
			}
			Parameter[] parameterArray = tableData.getParameters(calculator);
			for(int j = 0; j < parameterArray.length; j++){
				parameterList.add(parameterArray[j]);
			}
		}
		return (Parameter[])parameterList.toArray(new Parameter[parameterList.size()]);
	}
	
	public void setTableDataSource(TableDataSource source){
		this.source = source;
	}
	
	/**
	 * 通过TableData名称获得TableData
	 * @param tableDataName TableData名称
	 * @return TableData TableData
	 */
	protected TableData createTableData(String tableDataName) {
		if (StringUtils.isBlank(tableDataName)) {
			return null;
		}
		
		// A table from the local source is cloned so callers can change it without altering the
		// shared definition. The global lookup uses DataUtils.getClonedTableData.
		TableData tableData = source == null ? null : source.getTableData(tableDataName);
		if(tableData == null){
		    try {
				tableData = DataUtils.getClonedTableData(DatasourceManager.getInstance(), tableDataName);
			} catch (Exception e) {
				// Lookup failures are logged rather than thrown, so the caller receives null for
				// this name.
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}else{
			try {
				tableData = (TableData)tableData.clone();
			} catch (CloneNotSupportedException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				tableData = null;
			}
		}

		return tableData;
	}
	
	/**
	 * 通过TableData名称列表获得TableData列表
	 * @return TableData列表
	 */
	protected List createTableDataList(){
		List tableDataList = new ArrayList();
		if(tableDataNameList != null){
			for(int i = 0; i < tableDataNameList.size(); i++){
				String tableDataName = (String)tableDataNameList.get(i);
				// Null results are kept, so the list stays index-aligned with tableDataNameList.
				tableDataList.add(createTableData(tableDataName));
			}
		}
		
		return tableDataList;
	}

	/**
	 * 从XML文件中读取多个TableData
	 * @param reader XML读取器
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// TDName goes through readNode and addTableData, so blank or repeated names from XML
			// are dropped.
			if ("TDName".equals(tagName)) {
				readNode(reader);
			}else if ("TableDataMap".equals(tagName)) {
				// A TableDataMap element replaces any existing source with a fresh one read from
				// the reader.
				source = new SimpleTableDataSource();
				source.readXML(reader);
			}
		}
	}

	/**
	 * 读取node内容
	 * @param reader XML读取器
	 */
	protected void readNode(XMLableReader reader) {
		String value;
		if((value = reader.getElementValue()) != null){
			addTableData(value);
		}
	}
	
	/**
	 *  写多个TableData进XML文件
	 * @param writer XML文件的Writer
	 */
	public void writeXML(XMLPrintWriter writer) {
		if(tableDataNameList != null && tableDataNameList.size() > 0){
			for(int i = 0; i < tableDataNameList.size(); i++){
				String tableDataName = (String)tableDataNameList.get(i);
				// Blank names are skipped, but the index still counts them, so writeNode receives
				// the list position.
				if(!StringUtils.isBlank(tableDataName)){
					writeNode(writer, tableDataName, i);
				}
			}
		}
	}
	
	public void writeXMLWithSource(XMLPrintWriter writer) {
		writeXML(writer);
		if(source != null){
			// The local source is written after the names, wrapped in XMLOPTableDataSource.
			new XMLOPTableDataSource(source).writeXML(writer);
		}
	}

	/**
	 * 写node进XML文件
	 * @param writer XML文件的Writer
	 * @param tdName  TableData名称
	 * @param index 下标
	 */
	protected void writeNode(XMLPrintWriter writer, String tdName, int index){
		writer.startTAG("TDName").textNode(tdName).end();
	}

	/**
	 * 比较两个对象
	 * @param obj 要比较的对象
	 * @return 是否相同 boolean
	 */
	public boolean equals(Object obj) {
		// Only the name lists are compared. The source and any subclass state are ignored.
		return (obj instanceof MultiTDTableData)
					&& ComparatorUtils.equals(this.tableDataNameList, ((MultiTDTableData)obj).tableDataNameList);
	}

	public Object clone() throws CloneNotSupportedException	{	
		MultiTDTableData mttd =  (MultiTDTableData)super.clone();
		if(tableDataNameList != null){
			// The name list is copied into a new list, so adding or removing names on the clone
			// leaves the original unchanged.
			mttd.tableDataNameList = new ArrayList();
			for(int i = 0; i < tableDataNameList.size(); i++){
				mttd.tableDataNameList.add(tableDataNameList.get(i));
			}
		}
		return mttd;
	}

	public DataModel createDataModel(Calculator calculator, String sql) {
		return createDataModel(calculator);
	}

	public DataModel createDataModel(Calculator calculator, int count) {
		return createDataModel(calculator);
	}
}
