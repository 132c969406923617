package com.fr.data.impl.sap;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.List;

/**
 * 常规查询，sql 查询。
 */
public class GeneralQuerySAPDataModel extends AbstractDataModel {

    //连接名
    private String connectionName;
	
	// struct table 相关的sql	
	private String[] selectClausV6;
	private String[] fromClausV6;
	private String[] whereClausV6;
	
	private String[] colNames;

	/**
	 * The data of table
	 */
	private List data = null;

	/**
	 * The constructor of GeneralQuerySAPDataModel
	 * @param strConn the name of SAP connection
	 * @param selectClausV6 the select clauses
	 * @param fromClausV6 the from clauses
	 * @param whereClausV6 the where clauses
	 */
	public GeneralQuerySAPDataModel(String strConn, 
			String[] selectClausV6,
			String[] fromClausV6,
			String[] whereClausV6) {
		this.connectionName = strConn;
		this.selectClausV6 = selectClausV6;
		this.fromClausV6 = fromClausV6;
		this.whereClausV6 = whereClausV6;
		dealColNames(this.selectClausV6);
	}
	
	/**
	 * Derives column names from the select items and strips any alias in place, changing the
	 * caller's array. Example: "t1~name AS NUM" gives column NUM and the item becomes "t1~name";
	 * "t1~name" gives "name"; "name" stays "name".
	 */
	private void dealColNames(String[] selectClausArray) {
		colNames = new String[selectClausArray.length];
		int index = -1;
		
		for(int i = 0; i < selectClausArray.length; i++) {
			String selectClausV6 = selectClausArray[i].toUpperCase();
			//如果有 AS 字段，那么解析出来的字段名为 AS 后面的
			if((index = selectClausV6.indexOf(" AS ")) > - 1) {
				// The index comes from the upper-cased copy, which has the same length, so it is
				// valid on the original string.
				colNames[i] = selectClausArray[i].substring(index + 4).trim();
				
				//去掉 AS 后面的 例如：t1~name AS NUM 要去掉 AS NUM 要不然 sap 会报错
				selectClausArray[i] = selectClausArray[i].substring(0, index).trim();
				
			}else if((index = selectClausV6.indexOf("~")) > -1){
			//如果没有 AS 字段，但是有 "~" 那么解析出来的字段名 为 "~"后面的
				colNames[i] = selectClausArray[i].substring(index + 1).trim();

			}else{
			//啥都没有，那么解析出来的字段名 为 对应的 select 字段
				colNames[i] = selectClausArray[i];
			}
		}
	}

	/**
	 * Number of to get the data columns.
	 * @return Return the number of columns of the data.
	 */
	public int getColumnCount() throws TableDataException {
		return colNames == null ? 0 : colNames.length;
	}

	/**
	 * Get the column name at the given index.
	 * @param columnIndex Column index.
	 * @return Return the column name.
	 */
	public String getColumnName(int columnIndex) throws TableDataException {
		return colNames == null ? null : colNames[columnIndex];
	}

	/**
	 * Returns the number of rows of data.
	 * @return Return the number of rows of the data.
	 */
	public int getRowCount() throws TableDataException {
		initData();
		return data.size();
	}

	/**
	 * Get a value for the data model.
	 * @param rowIndex Row Number.
	 * @param columnIndex Column Number.
	 * @return The data value.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
		initData();
		if (columnIndex < 0) {
			return null;
		}
		// Each row is an Object array indexed by column; out-of-range indexes are not guarded.
		return hasRow(rowIndex) ? ((Object[]) data.get(rowIndex))[columnIndex] : null;
	}

	/**
	 * Initialize the data.
	 * @throws TableDataException Extraction data failure.
	 */
	private void initData() throws TableDataException {
		if (this.data == null) {
			// Set before extraction, so a failure leaves an empty list that is not refetched until
			// release.
			data = new ArrayList();
			try {
				// 先获取数据列表
				SAPUtils.extractTableData(this.connectionName, this.selectClausV6, this.fromClausV6, this.whereClausV6, data);				
			} catch (Exception e) {
				throw new TableDataException(e.getMessage(),e);
			}
		}
	}

	/**
	 * Release the data model and the loaded data.
	 * @throws Exception When it cancels the data operation, it will throw any exception if possible.
	 */
	public void release() throws Exception {
		if (data != null) {
			data.clear();
			data = null;
		}
	}


}
