/*
 * Base for stored procedure result models. It keeps the column names and the result name and
 * answers column count and names from them, while row access is left to subclasses.
 */
package com.fr.data.impl.storeproc;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.ArrayUtils;

/**
 *
 * Description: 存储过程的返回结果的DataModel
 */

public abstract class ProcedureDataModel implements DataModel {
	//存储过程返回的每一个结果集的列名
	private String[] columnNames;
	
	//存储过程返回的每一个结构集的名字，resultSet名字_out名字_return value名字
	//随存储过程参数设置变化
	private String dsName;
	
	public ProcedureDataModel(String[] columnNames, String dsName){
		// Refusing an empty name array here keeps getColumnCount above zero for every subclass.
		if (ArrayUtils.isEmpty(columnNames)) {
			throw new RuntimeException("columnNames should not be Empty");
		}
		this.columnNames = columnNames;
		this.dsName = dsName;
	}
	
	/* 
	 * @see com.fr.general.data.DataModel#getColumnCount()
	 */
	public int getColumnCount() {
		return columnNames.length;
	}

	/* 
	 * @see com.fr.general.data.DataModel#getName()
	 */
	public String getName() {
		return dsName;
	}
	
	/** 
	 * 返回全部列名
	 */
	public String[] getColumnName() {
		// Returns the stored array itself, so a caller that changes it changes this model.
		return columnNames;
	}
	
	/** 
	 * 返回指定列的列名，超出范围时返回null
	 */
	public synchronized String getColumnName(int columnIndex) throws TableDataException {
		return columnIndex < columnNames.length ? columnNames[columnIndex] : null;
	}
}
