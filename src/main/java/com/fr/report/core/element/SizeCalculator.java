package com.fr.report.core.element;

import com.fr.stable.ColumnRow;

/**
 * 填报追加一条记录时, 在扩展方向上给新记录腾出位置并确定各单元格的新位置.
 */
public interface SizeCalculator {

	/**
	 * Makes room for the copies of the template area the caller asked for after the expanded area.
	 *
	 * @param afterCR  the area the template area expanded into
	 * @param beforeCR the template area
	 * @return the number of rows (or columns) of one copy
	 */
	public int countExpansions(CellArea afterCR, CellArea beforeCR);

	/**
	 * The positions of a cell's copy in the inserted area, one for each new copy.
	 *
	 * @param afterRect  the cell's area after expansion
	 * @param beforeRect the cell's template area
	 * @param afterCR    the whole expanded area
	 * @param beforeCR   the whole template area
	 */
	public ColumnRow[] locateCells(CellArea afterRect, CellArea beforeRect, CellArea afterCR, CellArea beforeCR);
}
