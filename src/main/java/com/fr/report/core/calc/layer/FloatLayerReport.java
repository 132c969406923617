package com.fr.report.core.calc.layer;

/**
 * 层式报表的一类: 按页计算, 导出时逐页(大数据量方式)导出.
 */
public interface FloatLayerReport {
}
