package com.fr.report.core.element;

/**
 * 管理类创建过程中需要使用的内部对象。
 * 
 */
public class ElementFactory {
	  /**
	   * 创建区域。
	   */
	  public ReportBox createRegion(ParentElement leftPE, ParentElement upPE) {
	    // Default factory: plain ReportBox regions, PageCellElement cells and IntArrayCellBox groups;
	    // subclasses swap in other types.
	    return new ReportBox(leftPE, upPE);
	  }

	  /**
	   * 创建计算过程中使用的格子对象。
	   */
	  public ExpandableCell createCellElement(Object value, ReportBox boxCell) {
	    return new PageCellElement(value, boxCell);
	  }

	  /**
	   * 创建一个序号组。
	   */
	  public IndexedBox createElementGroup(int[] index, Object key, ReportBox boxCell) {
	    return new IntArrayCellBox(index, key, boxCell);
	  }
}
