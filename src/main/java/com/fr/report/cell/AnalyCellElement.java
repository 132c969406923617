package com.fr.report.cell;

import com.fr.report.core.element.BoxElement;
import com.fr.report.core.element.NeighbourElement;

/**
 * 数据分析(和在线编辑)结果中的单元格.
 * 扩展出来的格子知道它所在的扩展区域和左父格, 上父格; 普通格子没有, 返回null.
 */
public interface AnalyCellElement extends ResultCellElement, DynamicAttrElem, PresentValueElem {

	/**
	 * 所在的扩展区域, 没有时为null
	 */
	public BoxElement getBoxElement();

	/**
	 * 分析方式, 没有扩展区域时为0
	 */
	public int getAnalysisType();

	/**
	 * 排序方式, 没有扩展区域时为0
	 */
	public int getSortType();

	/**
	 * The left parent cell. It is null for cells outside an expanded area.
	 */
	public NeighbourElement getLeftNE();

	/**
	 * The upper parent cell. It is null for cells outside an expanded area.
	 */
	public NeighbourElement getUpNE();
}
