/*
 * Table model over an SAP table. Column count and names come straight from the select entries.
 * Rows are fetched once, on first row access, through SAPUtils.getTransparentTable into a list of
 * Object arrays. release empties that list so the next row access fetches again.
 */
package com.fr.data.impl.sap;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.List;

public class SimpleGeneralQuerySAPDataModel extends AbstractDataModel {

	private String connectionName;
	
	private String tableName;
	
	private String[] selectClaus;
	
	private String[] whereClaus;
	
	private List data = null;
	
	public SimpleGeneralQuerySAPDataModel(String connectionName, String tableName, String[] selectClaus, String[] whereClaus) {
		this.connectionName = connectionName;
		this.tableName = tableName;
		this.selectClaus = selectClaus;
		this.whereClaus = whereClaus;
	}

	public int getColumnCount() throws TableDataException {
		return selectClaus == null ? 0 : selectClaus.length;
	}

	public String getColumnName(int columnIndex) throws TableDataException {
		return selectClaus == null ? null : selectClaus[columnIndex];
	}

	public int getRowCount() throws TableDataException {
		initData();
		return data.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex)
			throws TableDataException {
		initData();
		if (columnIndex < 0) {
			return null;
		}
		// Rows rejected by hasRow give null; a column index past the row's length is not checked
		// here.
		return hasRow(rowIndex) ? ((Object[])data.get(rowIndex))[columnIndex] : null;
	}
	
	private void initData() throws TableDataException {
		if (data == null) {
			data = new ArrayList();
			try {
				SAPUtils.getTransparentTable(connectionName, tableName, whereClaus, selectClaus, data);
			} catch (Exception e) {
				// Any fetch failure is rethrown as TableDataException with the same message and
				// cause.
				throw new TableDataException(e.getMessage(), e);
			}
		} 
	}

	public void release() throws Exception {
		if (data != null) {
			data.clear();
			data = null;
		}
	}
	
}
