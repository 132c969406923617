/*
 * Wraps an AbstractDBDataModel that several users read together. Every read method forwards to it
 * unchanged, and release hands this wrapper to unregister instead of releasing the wrapped model
 * itself.
 */
package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.TableDataException;

/**
 * 共享一个缓存的数据库数据集: 读取交给它, 释放时只是不再使用它.
 */
public class SharedDBDataModel extends AbstractDataModel {
	/**
	 * Never released directly by this wrapper.
	 */
	private AbstractDBDataModel dataModel;

	public SharedDBDataModel(AbstractDBDataModel dataModel) {
		this.dataModel = dataModel;
	}

	public int getColumnCount() throws TableDataException {
		return dataModel.getColumnCount();
	}

	public String getColumnName(int columnIndex) throws TableDataException {
		return dataModel.getColumnName(columnIndex);
	}

	public int getRowCount() throws TableDataException {
		return dataModel.getRowCount();
	}

	public boolean hasRow(int rowIndex) throws TableDataException {
		return dataModel.hasRow(rowIndex);
	}

	public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
		return dataModel.getValueAt(rowIndex, columnIndex);
	}

	public void release() throws Exception {
		dataModel.unregister(this);
	}
}
