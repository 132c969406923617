/*
 * Holds a result set's rows in a MappedByteBufferTable instead of a list, filling it column by
 * column in the constructor. Reads go through hasRow, which checks the row against the table's row
 * count, and through getValueAt, which passes (column, row) to the table. Every public reader is
 * synchronized, and release empties the table.
 */
package com.fr.data.impl.storeproc;

import com.fr.cache.list.MappedByteBufferTable;
import com.fr.general.data.TableDataException;

import java.util.List;

/**
 * 把行数据按列转存到MappedByteBufferTable中的ProcedureDataModel
 *
 */
public final class DiskCacheProcereDataModel extends ProcedureDataModel {
	
	private transient MappedByteBufferTable mappedByteBuffer_table;
	
	/**
	 * Each element of rowList must be an Object[] at least columnName.length long. For 2 columns
	 * and 3 rows it adds r0[0], r1[0], r2[0] to column 0, then r0[1], r1[1], r2[1] to column 1.
	 * The caller's list is emptied at the end, so it must not be read afterwards.
	 */
	public DiskCacheProcereDataModel(List rowList, String[] columnName, String tableDataName){
		super(columnName, tableDataName);
		
		int rowSize = rowList.size();
		
		mappedByteBuffer_table = new MappedByteBufferTable(getColumnCount());
		
		int colSize = columnName.length;
		Object[] tempColumn;
		for(int i = 0; i < colSize; i++){
			for(int j = 0; j < rowSize; j++){
				tempColumn = (Object[])rowList.get(j);
				mappedByteBuffer_table.addValueAt(i, tempColumn[i]);
			}
		}

		//不用了，清掉，等着gc
		rowList.clear();
	}
	
	/* 
	 * @see com.fr.general.data.DataModel#hasRow(int)
	 */
	public synchronized boolean hasRow(int row) throws TableDataException {
		if(mappedByteBuffer_table == null || mappedByteBuffer_table.columnCount() <= 0 || mappedByteBuffer_table.rowCount() <= row){
			return false;
		}
		return true;
	}

	/* 
	 * @see com.fr.general.data.DataModel#getRowCount()
	 */
	public synchronized int getRowCount() throws TableDataException {
		hasRow(Integer.MAX_VALUE);
		
		return mappedByteBuffer_table.rowCount();
	}

	/* 
	 * @see com.fr.general.data.DataModel#getValueAt(int, int)
	 */
	public synchronized Object getValueAt(int row, int column)
			throws TableDataException {
		// The table takes the column first, the reverse of this method's arguments. Rows at or
		// past the end give null.
		return hasRow(row) ? mappedByteBuffer_table.getValueAt(column, row) : null;
	}

	/* 
	 * @see com.fr.general.data.DataModel#release()
	 */
	public synchronized void release() throws Exception{
		if(mappedByteBuffer_table != null){
			mappedByteBuffer_table.clear();
		}
	}
	
}
