/*
 * Describes a write-mode result report. On top of the result, recalculation and DML roles it
 * extends, it adds typed access to WriteCellElement cells, a check that returns the failed value
 * verifiers, mapping from result positions back to template positions, and appending and deleting
 * rows at a cell location.
 */
package com.fr.report;

import com.fr.report.cell.WriteCellElement;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;
import com.fr.write.AppendRowData;
import com.fr.write.DMLReport;
import com.fr.write.ValueVerifier;
import com.fr.write.WriteException;

import java.awt.Rectangle;
import java.util.List;

/**
 * 填报的结果报表: 可以插入删除行, 校验填报的值.
 */
public interface WriteECReport extends ResultECReport, CalculatableReport, DMLReport {

	public WriteCellElement getWriteCellElement(int column, int row);

	public void addCellElement(WriteCellElement cellElement);

	/**
	 * Same as the one-argument form, but with an explicit flag for what happens when a cell
	 * already occupies that position.
	 */
	public void addCellElement(WriteCellElement cellElement, boolean overwrite);

	public boolean removeCellElement(WriteCellElement cellElement);

	/**
	 * Removes by position and returns the removed element. The other remove method takes the
	 * element itself and reports success as a boolean.
	 */
	public WriteCellElement removeWriteCellElement(int column, int row);

	/**
	 * @return 没有通过的校验
	 */
	public ValueVerifier[] checkValueVerifiers();

	/**
	 * 结果中的位置对应的模板位置
	 */
	public ColumnRow getRelativeColumnRow(ColumnRow cellLocation);

	/**
	 * Adds the fillStyle flag that appendData lacks. Both take the cell to append at, whether
	 * formulas are adjusted and how many rows to add, and both can throw WriteException.
	 */
	public AppendRowData simpleAppendData(ColumnRow cellLocation, boolean formulaAdjust, int rowCount, boolean fillStyle) throws WriteException;

	public AppendRowData appendData(ColumnRow cellLocation, boolean formulaAdjust, int rowCount) throws WriteException;

	public Object resolveColumnRowRange(ColumnRowRange cellRange, ColumnRow current);

	/**
	 * deleteData returns the affected area as a Rectangle. simpleDeleteData and unDeleteData take
	 * the same cell location and return nothing.
	 */
	public Rectangle deleteData(ColumnRow currentCell) throws WriteException;

	public void simpleDeleteData(ColumnRow currentCell) throws WriteException;

	public void unDeleteData(ColumnRow currentCell) throws WriteException;

	/**
	 * 扩展个数不确定(按列表方式取数)的数据列展开后的区域
	 */
	public List findUnCertainWriteExpandRect();
}
