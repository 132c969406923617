package com.fr.report.cell;

/**
 * 计算结果中的单元格.
 */
public interface ResultCellElement extends CellElement {
}
