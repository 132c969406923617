package com.fr.data.impl.sap;

import com.fr.data.AbstractDataModel;

/**
 * Holds an already fetched string grid in memory; nothing is loaded lazily.
 */
public class SAPDataModel extends AbstractDataModel{

	private String[][] tableData;
	
	private String[] columnNames;
	
	public SAPDataModel(String[][] tableData, String[] columnNames){
		this.tableData = tableData;
		this.columnNames = columnNames;
	}

	/**
	 * 获取列数量
	 * @return 列数量
	 */
	public int getColumnCount() {
		return this.columnNames.length;
	}

	/**
	 * 获取列名
	 * @param columnIndex 列索引
	 * @return 列名
	 */
	public String getColumnName(int columnIndex) {
		return this.columnNames[columnIndex];
	}

	/**
	 * 行数量
	 * @return 行数量
	 */
	public int getRowCount() {
		// Null data or names throw here instead of giving an empty model.
		return this.tableData.length;
	}

	/**
	  * 获取指定行列的数据
	  * @return 数据
	  */
	public Object getValueAt(int rowIndex, int columnIndex) {
		return this.tableData[rowIndex][columnIndex];
	}

	public void release() throws Exception {
		// do nothing
	}

}
