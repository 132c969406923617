/*
 * Stacks several data models vertically, like SQL UNION, merging their columns by name. initColumn
 * builds the union of column names in first-seen order and, for each model, a map from union
 * column to that model's own column. initRowCount builds cumulative row offsets. getValueAt finds
 * the model that owns a row from those offsets and translates the column, returning null for rows
 * or columns outside the data and for columns the model lacks; both tables are built once on first
 * use and then reused.
 */
package com.fr.data.impl;

import com.fr.cache.list.IntList;
import com.fr.data.AbstractDataModel;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * As in: SQL 'UNION' clause.
 * UNION 引入的不是子查询，而是两个独立的查询
 * 难点在于要处理两个返回的ResultSet中的元数据
 */
public class UnionDataModel extends AbstractDataModel {
	/**
	 * columnInfo[i][c] is model i's own index for union column c, or -1 when model i has no such
	 * column.
	 */
	private transient int[][] columnInfo  = null;
	/**
	 * Prefix sums of row counts: rowCountInfo[i] is the first union row of model i, and the last
	 * entry is the total.
	 */
	private transient int[] rowCountInfo = null;
	private transient List columnNameList = null;
	
	private List resultSetList;

	public UnionDataModel(List resultSetList ) {
		this.resultSetList = resultSetList;
	}
	
	public int getColumnCount() throws TableDataException {
		initColumn();
		return columnNameList.size();
	}

	public String getColumnName(int column) throws TableDataException {
		initColumn();
		return (String)columnNameList.get(column);
	}


	public int getRowCount() throws TableDataException {
		initRowCount();
		return rowCountInfo[rowCountInfo.length-1];
	}


	private synchronized void initColumn() throws TableDataException {
		if (columnNameList != null) return;
		
		if (resultSetList == null || resultSetList.size() == 0) {
			columnNameList = new ArrayList(0);
			columnInfo  = new int[0][0];
			return;
		}
		
		final int length = resultSetList.size();
		
		// column
		columnNameList = new ArrayList();
		final IntList[] columns = new IntList[length];
		
		for (int i = 0; i < length; i++) {
			
			DataModel data = (DataModel)resultSetList.get(i);
			int cCount = data.getColumnCount();
			IntList column = new IntList();
			for (int j=0; j<cCount; j++) {
				String columnName = data.getColumnName(j);
				
				if (columnNameList.contains(columnName)) {
					column.add(columnNameList.indexOf(columnName));
				} else {
					columnNameList.add(columnName);
					column.add(columnNameList.size()-1);
				}
			}			
			columns[i] = column;
		}
		
		this.columnInfo  = new int[length][columnNameList.size()];
		
		for (int i=0; i<length; i++) {
			IntList temp = columns[i];
			int[] column = columnInfo[i];
			
			for (int j = 0; j < column.length; j++) {
				column[j] = -1;
			}
			
			// Walking backwards lets the lowest local index win when one model repeats a name. For
			// models [A,B] and [B,C] the names are [A,B,C] and the maps are [0,1,-1] and [-1,0,1].
			for (int j = temp.size()-1; j >=0; j--) { // 不一定对应， 应该是一对多的
				column[temp.get(j)] = j;
			}
		}
	}
	
	
	private synchronized void initRowCount() throws TableDataException {
		if (rowCountInfo != null) return;
		
		if (resultSetList == null || resultSetList.size() == 0) {
			rowCountInfo = new int[1];
			return;
		}
		
		final int length = resultSetList.size();
		this.rowCountInfo = new int[length+1];
		
		for (int i = 0; i < length; i++) {
			
			DataModel data = (DataModel)resultSetList.get(i);
			// With row counts 3 and 2 this yields [0,3,5], so getRowCount returns 5.
			rowCountInfo[i+1]  = rowCountInfo[i] + data.getRowCount();
		}
	}
	
	public synchronized Object getValueAt(int row, int column) throws TableDataException {
		if (row < 0 || column < 0) return null;
		initRowCount();
		initColumn();
		
		// Scanning from the top finds the last offset not above the row. Row 4 with [0,3,5] stops
		// at i=1 and reads local row 1 of model 1, while row 5 matches the total and yields null.
		// With [0,3,3,5], row 3 stops at i=2 and so skips the empty model.
		for (int i = rowCountInfo.length - 1; i >= 0; i--) {
			if (row >= rowCountInfo[i]) {
				// 超出总行数
				if (i == rowCountInfo.length - 1) {
					return null;
				}
				
				int[] columnIndex = columnInfo[i];
				
				if (column >= columnIndex.length) {
					return null;
				}

				if (columnIndex[column] < 0) {
					return null;
				}
				
				DataModel dataModel = (DataModel)resultSetList.get(i);
				
				return dataModel.getValueAt(row - rowCountInfo[i], columnIndex[column]);
			}
		}
		
		return null;
	}

	public void release() throws Exception {
		if (resultSetList != null) {
			int l = resultSetList.size();
			for (int i = 0; i < l; i++) {
				DataModel dm = (DataModel)resultSetList.get(i);
				dm.release();
			}
		}
	}
	
}
