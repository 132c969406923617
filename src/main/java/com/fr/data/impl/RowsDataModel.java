/*
 * Shows a chosen subset of another DataModel's rows, in the order of an index array, while column
 * count and names come straight from the wrapped model. Row i of this view is row rows[i] of the
 * wrapped model.
 */
package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

public class RowsDataModel extends AbstractDataModel{
    private DataModel resultSet;
    private int[] rows;

    public RowsDataModel(DataModel resultSet, int[] rows){
        this.resultSet = resultSet;
        // A null row array is replaced by an empty one, so getRowCount returns 0 instead of
        // failing.
        if(rows == null){
            rows = new int[0];
        }
        this.rows = rows;
    }

    public int getColumnCount() throws TableDataException {
        return resultSet.getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return resultSet.getColumnName(columnIndex);
    }

    public int getRowCount() {
        return rows.length;
    }

    /**
     * Maps the view row to the wrapped row: with rows = {4, 2}, row 1 reads wrapped row 2 at the
     * same column.
     */
    public Object getValueAt(int row, int columnIndex) throws TableDataException {
        return resultSet.getValueAt(rows[row], columnIndex);
    }

    public void release() throws Exception {
    }

    public DataModel getDataModel(){
        return resultSet;
    }

    public int[] getRows(){
        return rows;
    }

    public boolean equals(Object object){
        return object instanceof RowsDataModel &&
               super.equals(object) &&
               ComparatorUtils.equals(rows, ((RowsDataModel)object).rows) &&
               ComparatorUtils.equals(resultSet, ((RowsDataModel)object).resultSet);
    }
}
