package com.fr.write;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;

import java.awt.Rectangle;
import java.util.List;

/**
 * 可以写入数据库的报表
 * */
public interface DBWritable{	
	
	/**
	 * 在sheet指定的位置添加应该增加的行。
	 * @param cr cr表示起点所在的单元格
	 * @param reference 是否计算相关联的单元格
	 * @param rowCount 要增加的行数
	 * @return 如果加其它数据，那些数据应该从哪得到
	 */
    public AppendRowData appendData(ColumnRow cr, boolean reference, int rowCount) throws WriteException;

	/**
	 * 在sheet指定的位置添加应该增加的行
	 * @param cr cr表示起点所在的单元格
	 * @param reference 是否计算相关联的单元格
	 * @param rowCount 要增加的行数
	 * @param needStuff 是否要填充数据
	 * @return 如果加其它数据，那些数据应该从哪得到
	 */
	public AppendRowData simpleAppendData(ColumnRow cr, boolean reference, int rowCount, boolean needStuff) throws WriteException;

	/**
	 * 模板的指定单元格对应的行会被删除
	 * @param cr 指定的单元格
	 * @exception WriteException 删除失败
	 */
	public void simpleDeleteData(ColumnRow cr) throws WriteException;

	/**
	 * 删除一行的数据
	 * @param cr 指定的单元格
	 */
	public Rectangle deleteData(ColumnRow cr) throws WriteException;

	/**
	 * 撤消删除行
	 * */
	public void unDeleteData(ColumnRow cr) throws WriteException;

    /**
     * 获取验证规则
     * */
    public ValueVerifier[] checkValueVerifiers();

    /**
     * 解析DML操作时要用到的单元格
     * */
    public List getExtendedColumnRowList(ColumnRow[] cols, ColumnRow rightTop);

    /**
     * 解析单元格的实际值
     * */
    public Object resolveColumnRowRange(ColumnRowRange crr, ColumnRow rightTop);

    /**
     * 设置当前行
     * */
    public int setCurrentColumnRow(ColumnRow[] cols, ColumnRow current, Calculator calculator, Action action) throws Exception;

    /**
     * Per-row callback shared with DMLReport.setCurrentColumnRow, so both interfaces accept the
     * same action. run receives the row and the calculator prepared for it, and may throw any
     * exception; setCurrentColumnRow declares throws Exception so that it can pass through.
     */
    public interface Action {
        /**
         * 在这执行SQL语句
         * */
        public void run(int row, Calculator calculator) throws Exception;
    }
}
