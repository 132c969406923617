package com.fr.write;

import com.fr.stable.ColumnRow;

/**
 * 填报时插入行的结果: 新插入的第一个单元格, 插入的行(列)数, 参照的单元格和扩展方向.
 */
public class AppendRowData {

	/**
	 * The first cell of the inserted rows.
	 */
	private ColumnRow feCell;
	/**
	 * How many rows were inserted, or columns when director is 1.
	 */
	private int insertRowCount;
	/**
	 * The cell the insertion was asked for.
	 */
	private ColumnRow appendCell;
	/**
	 * The expand direction of that cell: 0 inserts rows, 1 inserts columns.
	 */
	private int director;

	/**
	 * Fields start as null and 0, so director means rows until it is set.
	 */
	public AppendRowData() {
	}

	public ColumnRow getFeCell() {
		return feCell;
	}

	public void setFeCell(ColumnRow feCell) {
		this.feCell = feCell;
	}

	public int getInsertRowCount() {
		return insertRowCount;
	}

	public void setInsertRowCount(int insertRowCount) {
		this.insertRowCount = insertRowCount;
	}

	public ColumnRow getAppendCell() {
		return appendCell;
	}

	public void setAppendCell(ColumnRow appendCell) {
		this.appendCell = appendCell;
	}

	public int getDirector() {
		return director;
	}

	public void setDirector(int director) {
		this.director = director;
	}
}
