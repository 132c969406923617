package com.fr.report.core.element;

import com.fr.stable.ColumnRow;

/**
 * 扩展元素继承的父元素
 * @see com.fr.report.core.element.ExpandableCell#getParentBox()
 * 
 */
public interface ParentElement {
  
  /**
   * 获取父元素左节点
   * @return 父元素左节点
   */
  public ParentElement getLeftPE();

  /**
   * 获取父元素上节点
   * @return 父元素上节点
   */
  public ParentElement getUpPE();
  
  /**
   * Returns the position this parent element was created from.
   */
  public ColumnRow getColumnRowFrom();
  
  /**
   * 获取所对应的扩展表格数组
   * @return ExpandableCell的数组
   */
  public ExpandableCell[] getResultBoxCE();
}
