/*
 * Gathers the value map that each doJob call finds in the calculator's PROPERTY_VALUE attribute
 * into one row, then hands every row at once to the subclass's doTotalJob when doFinish runs. The
 * column order is fixed by the key order of the first map seen. Data gives doTotalJob a table view
 * of the column names and rows.
 */
package com.fr.data;

import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class TotalSubmitJob extends DefinedSubmitJob {
	private String[] columnNames = null;
	private List dataList = new ArrayList();
	
	public TotalSubmitJob() {
		
	}
	
	/**
	 * 执行自定义的提交操作
	 * @param cal 计算器
	 * @throws Exception 执行自定义的提交操作时抛出的异常
	 */
	public void doJob(Calculator cal) throws Exception {
		Map dataMap = (Map) cal.getAttribute(PROPERTY_VALUE);
		// A call with no map adds no row.
		if (dataMap != null) {
			// Later rows are read by the first map's keys: with first keys a and b, a later map
			// holding b and c stores null for a, keeps b, and drops c.
			if (columnNames == null) {
				columnNames = new String[dataMap.size()];
				int i = 0;
				for (Iterator iter = dataMap.keySet().iterator(); iter.hasNext(); i++) {
					columnNames[i] = (String) iter.next();
				}
			}
			
			Object[] dataValues = new Object[columnNames.length];
			for (int i = 0; i < columnNames.length; i++) {
				dataValues[i] = dataMap.get(columnNames[i]);
			}
			dataList.add(dataValues);
		}
	}

	/**
	 * 提交所有收集的数据
	 * @param cal 计算器
	 * @throws Exception 提交数据时抛出的异常
	 */
	protected void doFinish(Calculator cal) throws Exception {
		// The collected list is passed as is and is never cleared here; if no map was ever seen,
		// the column names are still null.
		doTotalJob(new Data(columnNames, dataList), cal);
	}

	/**
	 * 如果使用者想在commit的时候提交所有的数据，那么就需要继承此方法以完成相应的操作
	 * @param cal 计算器
	 * @throws Exception 提交数据时抛出的异常
	 */
	protected abstract void doTotalJob(Data data, Calculator cal) throws Exception;

    /**
     * Each row is an Object array in the same order as the column names.
     */
    protected static class Data {
			private String[] columnNames;
			private List dataList;
			
			public Data(String[] columnNames, List dataList) {
				this.columnNames = columnNames;
				this.dataList = dataList;
			}
			
			public int getColumnCount() {
				return columnNames.length;
			}
			
			public String getColumnName(int index) {
				return columnNames[index];
			}
			
			public int getRowCount() {
				return dataList.size();
			}
			
			public Object getValueAt(int row, int column) {
				Object[] values = (Object[]) dataList.get(row);
				return values[column];
			}
	}
}
