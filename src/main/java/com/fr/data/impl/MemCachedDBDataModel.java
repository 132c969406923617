/*
 * Reads the database result set lazily and keeps every row it reads as an Object[] in rowList.
 * hasRow reads forward only until the requested row exists, getValueAt reads through hasRow, and
 * getRowCount forces a read to the end. The inner Listener fills one array per row and stops the
 * iteration once the target row is cached. The public methods are synchronized because they share
 * rowList and the result set.
 */
package com.fr.data.impl;

import com.fr.general.data.TableDataException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 读过的行全部缓存在内存中的数据库数据集.
 */
public class MemCachedDBDataModel extends AbstractDBDataModel {
	private transient List rowList = null;
	private Listener listener = new Listener();

	public MemCachedDBDataModel(Connection database, String sql) {
		super(database, sql);
	}

	protected void initRowValueStatus() {
		rowList = new ArrayList();
	}

	public synchronized boolean hasRow(int row) throws TableDataException {
		// A negative row returns false without calling initConnectionAndResultSet.
		if (row < 0) {
			return false;
		}
		initConnectionAndResultSet();
		// Rows already cached are answered without touching the result set; for example, after
		// rows 0 to 9 have been read, hasRow(5) returns here.
		if (rowList != null && rowList.size() > row) {
			return true;
		}
		if (isCheckRowOver()) {
			return false;
		}
		try {
			listener.setTarRowIndex(row);
			iterateResultSet(listener);
		} catch (Exception e) {
			// On a read failure the connection is released and the check-row-over state is set
			// before rethrowing; isCheckRowOver above consults that state on later calls.
			releaseConnection();
			setCheckRowOverState(true);
			throw new TableDataException(e.getMessage(), e);
		}
		return rowList.size() > row;
	}

	public synchronized Object getValueAt(int row, int column) throws TableDataException {
		return hasRow(row) ? ((Object[]) rowList.get(row))[column] : null;
	}

	public synchronized int getRowCount() throws TableDataException {
		// Asking for the largest row index reads every remaining row, after which the cache size
		// is the row count.
		hasRow(Integer.MAX_VALUE - 1);
		return rowList == null ? 0 : rowList.size();
	}

	public synchronized void release() throws SQLException {
		super.release();
	}

	private class Listener extends TarRowIndexIterateResultSetListener {
		private Object[] current;
		private int column;

		protected void init() {
		}

		protected boolean beforeGetValuesbyRowIndex(int rowIndex) {
			// A fresh array is needed for each row because rowList keeps a reference to every one.
			current = new Object[columnInformations.length];
			column = 0;
			return true;
		}

		protected void afterGetValueByColumnRowIndex(Object value, int rowIndex) {
			current[column++] = value;
		}

		protected void exceptionOnGetValueByColumnRowIndex(int rowIndex) {
			current[column++] = null;
		}

		protected boolean afterGetValuesByRowIndex() {
			rowList.add(current);
			// Returning true once the cache passes the target stops the iteration; for example,
			// target 4 stops after the fifth row.
			return rowList.size() > getTarRowIndex();
		}

		protected void afterIterator() {
		}
	}
}
