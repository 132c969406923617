package com.fr.report.core.element;

/**
 * 填报时可以插入, 删除行的结果sheet.
 */
public interface SheetOperations {
}
