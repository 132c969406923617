package com.fr.report.core.element;

/**
 * 管理类创建过程中需要使用的内部对象。
 * 
 */
public class ReportElementFactory extends ElementFactory {
	  /**
	   * 创建区域。
	   */
	  public ReportBox createRegion(ParentElement leftPE, ParentElement upPE) {
	    // Overrides the base factory so regions become AnalysisBoxBase instances.
	    return new AnalysisBoxBase(leftPE, upPE);
	  }

	  /**
	   * 创建计算过程中使用的格子对象。
	   */
	  public ExpandableCell createCellElement(Object value, ReportBox boxCell) {
	    // Cells here are AbstractReportBox rather than PageCellElement.
	    return new AbstractReportBox(value, boxCell);
	  }

	  /**
	   * 创建一个序号组。
	   */
	  public IndexedBox createElementGroup(int[] index, Object key, ReportBox boxCell) {
	    return new IndexedCellBox(index, key, boxCell);
	  }
}
