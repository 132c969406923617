package com.fr.report.core.element;

import com.fr.report.cell.CellElement;

import java.util.List;

/**
 * 扩展表格元胞
 * 
 */
public interface ExpandableCell extends CellElement, ParentElement {
 
  /**
   * 设置循环索引
   * @param index 循环索引
   */
  public void setIndex(int index);
  
  /**
   * 返回扩展层数
   * @return int
   */
  public int getLevel();
  
  /**
   * 获取父表格
   * @return 父表格
   */
  public ReportBox getParentBox();
  
  /**
   * 设置父表格
   * @param box 父表格
   */
  public void setParentBox(ReportBox box);
  
  /**
   * 获取所属对象
   * @return 所属对象
   */  
  public Object getOwner();
  
  /**
   * 表格是否展开
   * @return true,格展开; false,格未展开
   */
  public boolean isExpanded();
  
  /**
   * Sets the neighbouring boxes to the left and above, from which parent elements are resolved
   * along each expand direction.
   */
  public void setLeftPE(ReportBox left);
  public void setUpPE(ReportBox up);
  /*
   * 访问子表格
   */
  public List getChildBoxes();
  
  /**
   * 获取计算结果表格
   * @return List
   */
  public List getResultBoxes();
}
