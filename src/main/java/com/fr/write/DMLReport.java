package com.fr.write;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;

/**
 * Declares the same setCurrentColumnRow signature as DBWritable and takes its Action type.
 */
public interface DMLReport {

	/**
	 * 设置当前的cr
	 * @param bounds 数据行的区域
	 * @param current 当前行
	 * @param c 数据环境
	 * @param action DML操作
	 * @exception Exception  如果执行失败
	 * */
	public abstract int setCurrentColumnRow(ColumnRow[] bounds, ColumnRow current, 
			Calculator c, DBWritable.Action action) throws Exception;
}
