/*
 * Serves a stored procedure result straight from an in-memory list of Object[] rows, one array per
 * row indexed by column. The list passed in is kept as the same object, so release clears the
 * caller's list too.
 */
package com.fr.data.impl.storeproc;

import com.fr.general.data.TableDataException;

import java.util.List;

public final class MemCachedProcedureDataModel extends ProcedureDataModel {
	
	private List rowList;
	
	public MemCachedProcedureDataModel(List rowList, String[] columnName, String tableDataName){
		super(columnName, tableDataName);
		
		this.rowList = rowList;
	}
	
	/* 
	 * @see com.fr.general.data.DataModel#hasRow(int)
	 */
	public synchronized boolean hasRow(int row) throws TableDataException {
		return rowList.size() > row;
	}

	/* 
	 * @see com.fr.general.data.DataModel#getRowCount()
	 */
	public synchronized int getRowCount() throws TableDataException {
		return rowList.size();
	}

	/* 
	 * @see com.fr.general.data.DataModel#getValueAt(int, int)
	 */
	public synchronized Object getValueAt(int row, int column)
			throws TableDataException {
		// Rows at or past the list size give null instead of failing.
		return hasRow(row) ? ((Object[])rowList.get(row))[column] : null;
	}

	/* 
	 * @see com.fr.general.data.DataModel#release()
	 */
	public synchronized void release() throws Exception {
		rowList.clear();
	}
	
}
