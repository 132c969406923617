package com.fr.report.core.element;

/**
 * 报表计算过程中的元素: 扩展出的格子与它们所属的扩展块的共同类型.
 */
public interface ReportElement {
}
