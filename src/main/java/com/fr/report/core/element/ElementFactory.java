package com.fr.report.core.element;

/**
 * 管理类创建过程中需要使用的内部对象。
 * 
 */
public class ElementFactory {
	  /**
	   * 创建区域。
	   */
	  public BoxCell createRegion(ParentElement leftPE, ParentElement upPE) {
	    // Default factory: plain BoxCell regions, PageCellElement cells and IndexedGroup groups;
	    // subclasses swap in other types.
	    return new BoxCell(leftPE, upPE);
	  }

	  /**
	   * 创建计算过程中使用的格子对象。
	   */
	  public ExpandableCell createCellElement(Object value, BoxCell boxCell) {
	    return new PageCellElement(value, boxCell);
	  }

	  /**
	   * 创建一个序号组。
	   */
	  public IndexedBox createElementGroup(int[] index, Object key, BoxCell boxCell) {
	    return new IndexedGroup(index, key, boxCell);
	  }
}
