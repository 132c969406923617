package com.fr.report.core.element;

/**
 * 带索引标志的扩展表格元素
 * 
 */
interface IndexedBox extends ExpandableCell {

  /**
   * 获取索引标志
   * @return 索引标志
   */
  public int[] getIndexes();
  
  /**
   * 设置索引标志
   * @param indexes 索引标志
   */
  public void setIndexes(int[] indexes);
}
