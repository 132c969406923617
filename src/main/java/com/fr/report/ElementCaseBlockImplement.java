/*
 * Presents a cell-based report area as a Block, so code that handles blocks can treat an element
 * case as one. Its bounds start at the origin and span the summed column widths and row heights,
 * with no fixed edge. Block naming and attributes are not kept: the getters return null and the
 * setters throw UnsupportedOperationException.
 */
package com.fr.report;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.stable.Block;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * 用来包装一个用单元格组成的报表区域作为一个块
 */
public class ElementCaseBlockImplement extends AbstractElementCase implements Block {

	/**
	 * Set once by the constructor; every default cell this block creates comes from it.
	 */
	private CellElementCaseCreator creator = null;

	/**
	 * 构造函数
	 * @param creator	行列单元格创建器
	 */
	protected ElementCaseBlockImplement(CellElementCaseCreator creator) {
		this.creator = creator;
	}

	/**
	 * 创建默认的单元格举例
	 * @return 单元格举例
	 */
	protected CellElement createDefaultCellElementCase() {
		return creator.createDefaultCellElementCase();
	}

	/**
	 * 获得本块的属性
	 * @return 块的属性
	 */
	public PolyBlockAttr getBlockAttr() {
		return null;
	}

	/**
	 * 得到本块的名字
	 * @return 块的名字
	 */
	public String getBlockName() {
		return null;
	}

	public void setBlockName(String name) {
		throw new UnsupportedOperationException();
	}

	/**
	 * ElementCaseReport中不是闭合区域.
	 * 而是用列/行长度的和来作为包装块的范围(作图时,可以自由选择数据区域)
	 * @return 块的矩形范围
	 */
	public UnitRectangle getBounds() {
		// Summing the widths runs over every column, so this costs time in proportion to the
		// column count plus the row count; for example, three columns of 100 FU and two rows of 20
		// FU give 300 by 40.
		return new UnitRectangle(UNIT.ZERO, UNIT.ZERO, ReportHelper.getTotalColumnWidth(this), ReportHelper.getTotalRowHeight(this));
	}

	public void setBounds(UnitRectangle rect) {
		throw new UnsupportedOperationException();
	}

	/**
	 * 用单元格组成的报表
	 * @return 返回是否用单元格组成的报表
	 */
	public boolean isCells() {
		return true;
	}

	/**
	 * 重置行高列宽
	 */
	public void resetRowAndColumnLength() {
		// Only the dynamic size lists are reset; cells and float elements stay as they are.
		this.getColumnWidthList_DEC().reset();
		this.getRowHeightList_DEC().reset();
	}
}
