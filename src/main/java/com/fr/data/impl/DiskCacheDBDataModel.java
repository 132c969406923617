/*
 * A database-backed data model that fills a MappedByteBufferTable cache lazily, fetching rows from
 * the result set only as far as a requested index needs. hasRow answers from the cached rows when
 * it can. Otherwise it drives iterateResultSet with an inner listener that appends each value to
 * the cache and counts rows against the target index. getValueAt and getRowCount go through
 * hasRow, and these methods, along with release, are synchronized on the model. If a fetch fails,
 * the connection is released and the check-row-over state is set, so later cache misses return
 * false at once.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.cache.list.MappedByteBufferTable;
import com.fr.general.data.TableDataException;

import java.sql.SQLException;

public final class DiskCacheDBDataModel extends AbstractDBDataModel {
	/**
	 * Created on first need by initRowValueStatus and sized by getColumnCount; if creation throws,
	 * the error is only logged and the field stays null.
	 */
	private transient MappedByteBufferTable mappedByteBuffer_table = null;
    private DiskCacheIterateResultSetListener iListener = new DiskCacheIterateResultSetListener();

    public DiskCacheDBDataModel(Connection conn,String sql) {
        super(conn,sql);
    }

    protected void initRowValueStatus() {
        try {
            this.mappedByteBuffer_table = new MappedByteBufferTable(getColumnCount());
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(),e);
        }
    }

    /**
     * 是否含索引的这行
     * @param row 行号，从0开始
     * @return 是否存在这行
     */
    public synchronized boolean hasRow(int row)  throws TableDataException{
        // Cache hit: row 3 counts as present once the cached rowCount() is 4 or more.
        if (this.mappedByteBuffer_table != null
                && this.mappedByteBuffer_table.columnCount() > 0
                && this.mappedByteBuffer_table.rowCount() > row) {
            return true;
        }
        if(isCheckRowOver()){
            return false;
        }
        try{
            // The target row is set before iterating, because the listener compares its row count
            // against it.
            iListener.setTarRowIndex(row);
            iterateResultSet(iListener);
        }catch (Exception e){
            try{
                this.releaseConnection();
            }catch (Exception ex){
                FRContext.getLogger().error("Error happens while releaseConnection");
            }
            this.setCheckRowOverState(true);
            throw new TableDataException(e.getMessage(),e);
        }
        // cur_rowcount starts at the cached rowCount() in init, so it counts rows from earlier
        // iterations as well as new ones.
        return iListener.cur_rowcount > row;
    }

    /**
     * 取得指定列行的值
     * @param rowIndex 行号，从0开始
     * @param columnIndex 列号，从0开始
     * @return 值
     */
    public synchronized Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return hasRow(rowIndex)?this.mappedByteBuffer_table.getValueAt(columnIndex, rowIndex):null;
    }

    /**
     * 取得行数
     * @return 当前行数
     * @throws TableDataException
     */
    public synchronized int getRowCount() throws TableDataException{
        // When the cache is empty, the target passed is Integer.MAX_VALUE. No int count can exceed
        // it, so the listener never reports that the target has been reached.
        if(this.mappedByteBuffer_table == null || this.mappedByteBuffer_table.rowCount() == 0){
            hasRow(Integer.MAX_VALUE);
        }
        return this.mappedByteBuffer_table.rowCount();
    }

    public synchronized void release() throws SQLException{
        if(this.mappedByteBuffer_table != null){
            this.mappedByteBuffer_table.clear();
        }
        super.release();
    }

    private class DiskCacheIterateResultSetListener extends TarRowIndexIterateResultSetListener{
        private int cur_rowcount;

        protected void init() {
            if(mappedByteBuffer_table == null){
                initRowValueStatus();
            }
            cur_rowcount = mappedByteBuffer_table.rowCount();
        }

        protected boolean beforeGetValuesbyRowIndex(int row_index) {
            // Returns true for every row, so no row is skipped.
            return true;
        }

        protected void afterGetValueByColumnRowIndex(Object value, int row_index) throws TableDataException{
            mappedByteBuffer_table.addValueAt(row_index,value);
        }

        protected void exceptionOnGetValueByColumnRowIndex(int row_index){
            // A value that fails to read is stored as null, which keeps the row's later values in
            // their column positions.
            mappedByteBuffer_table.addValueAt(row_index,null);
        }

        protected boolean afterGetValuesByRowIndex() throws TableDataException {
            // The count is raised before the comparison. With a target of 2, the counts go 1, 2,
            // 3, and true comes first on the third row, when the count exceeds the index.
            return ++cur_rowcount > getTarRowIndex();
        }

        protected void afterIterator() {
        }
    }
}
