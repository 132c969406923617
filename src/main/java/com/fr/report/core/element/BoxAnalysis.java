package com.fr.report.core.element;

/**
 * 可参与数据分析(排序, 分组展开)的扩展块.
 */
public interface BoxAnalysis {
}
