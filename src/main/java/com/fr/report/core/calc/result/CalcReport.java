package com.fr.report.core.calc.result;

/**
 * 大数据量的结果报表: 逐页计算输出, 导出时按页(分多个文件)导出.
 */
public interface CalcReport {
}
