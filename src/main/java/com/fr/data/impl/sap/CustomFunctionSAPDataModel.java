package com.fr.data.impl.sap;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A data model for SAP.
 */
public class CustomFunctionSAPDataModel extends AbstractDataModel {

	/**
	 * the name of sap connection
	 */
	private String connectionName;

	private String bapiName;

	/**
	 * the selected table
	 */
	private String choosedTable;
	/**
	 * The names of table columns
	 */
	private String[] columnNames;

	/**
	 * The inputs
	 */
	private Map inputs;

	/**
	 * The data of table
	 */
	private List tableData = null;

	/**
	 * The constructor of CustomFunctionSAPDataModel
	 * @param strConn the name of SAP connection
	 * @param bapiName the BAPI name
	 * @param choosedTable the selected table
	 * @param columnNames the table column names
	 * @param input the input values
	 */
	public CustomFunctionSAPDataModel(String strConn, String bapiName, String choosedTable, String[] columnNames, Map input) {
		this.connectionName = strConn;
		this.bapiName = bapiName;
		this.choosedTable = choosedTable;
		this.columnNames = columnNames;
		this.inputs = input;
	}
	/**
	 * Number of to get the data columns.
	 * @return Return the number of columns of the data.
	 */
	public int getColumnCount() throws TableDataException {
		// A null column array reports zero columns rather than failing, so a model built without
		// outputs is simply empty.
		return columnNames == null ? 0 : columnNames.length;
	}

	/**
	 * Get the column name at the given index.
	 * @param columnIndex Column index.
	 * @return Return the column name.
	 */
	public String getColumnName(int columnIndex) throws TableDataException {
		return columnNames == null ? null : columnNames[columnIndex];
	}

	/**
	 * Returns the number of rows of data.
	 * @return Return the number of rows of the data.
	 */
	public int getRowCount() throws TableDataException {
		// Loading is lazy: the first row or value request triggers the SAP call, and later calls
		// reuse the cached list.
		initData();
		return tableData.size();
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
		// Rows are stored as Object arrays in column order; a column index past the row's length
		// still throws.
		return hasRow(rowIndex) ? ((Object[]) tableData.get(rowIndex))[columnIndex] : null;
	}

	/**
	 * Initialize the data.
	 * @throws TableDataException Extraction data failure.
	 */
	private void initData() throws TableDataException {
		if (this.tableData == null) {
			// The list is assigned before the fetch, so a failed fetch leaves an empty list and
			// later calls do not retry until release.
			tableData = new ArrayList();
			try {
				// With no table chosen no call is made and the model stays empty.
				if(StringUtils.isNotBlank(this.choosedTable)){
					SAPUtils.getBapiTableData4DifferentJDK(connectionName, bapiName, inputs, choosedTable, columnNames,
							null, tableData);
				}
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
		// Clearing and nulling the list lets the next access fetch fresh data.
		if (tableData != null) {
			tableData.clear();
			tableData = null;
		}
	}


}
