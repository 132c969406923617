package com.fr.report.core.element;

/**
 * 带索引标志的扩展表格元素
 * 
 */
public class IndexedReportBox extends WriteCellElement2 implements IndexedBox {

  /**
   * The indexes are transient, so they are not serialized and are null after deserialization.
   */
  private static final long serialVersionUID = 1L;
  /**
   * 索引标志
   */
  transient int[] indexes;

  /**
   * @param indexes 索引标志
   * @param parent 父扩展表格
   * @param op 扩展表格树中的树节点
   */
  IndexedReportBox(int[] indexes, Object parent, ReportBox op) {
    super(parent, op);
    this.indexes = indexes;
  }
  
  /**
   * 获取索引标志
   * @return 索引标志
   */
  public int[] getIndexes() {
    return this.indexes;
  }
  
  /**
   * 设置索引标志
   * @param indexes 索引标志
   */
  public void setIndexes(int[] indexes) {
    this.indexes = indexes;
  }
}
