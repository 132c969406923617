/*
 * Declares the callbacks of a row-by-row result set walk. init runs first, then for each row a
 * before hook that decides whether to read it, one value or error callback per column, and an
 * after hook whose true result stops the walk, with afterIterator at the end. The target row index
 * is -1 until it is set.
 */
package com.fr.data.impl;

import com.fr.general.data.TableDataException;

/**
 * 遍历结果集时的回调, 读到目标行(tarRowIndex)为止.
 */
public abstract class TarRowIndexIterateResultSetListener {
	private int tarRowIndex = -1;

	public int getTarRowIndex() {
		return tarRowIndex;
	}

	public void setTarRowIndex(int tarRowIndex) {
		this.tarRowIndex = tarRowIndex;
	}

	/**
	 * 遍历开始前
	 */
	protected abstract void init();

	/**
	 * 是否读取这一行的值
	 */
	protected abstract boolean beforeGetValuesbyRowIndex(int rowIndex);

	/**
	 * 读到一个值(按列的顺序)
	 */
	protected abstract void afterGetValueByColumnRowIndex(Object value, int rowIndex) throws TableDataException;

	/**
	 * 读某个值出错
	 */
	protected abstract void exceptionOnGetValueByColumnRowIndex(int rowIndex);

	/**
	 * 一行读完, 返回true时停止遍历
	 */
	protected abstract boolean afterGetValuesByRowIndex() throws TableDataException;

	/**
	 * 遍历结束后
	 */
	protected abstract void afterIterator();
}
