/*
 * Holds the sort direction and repeat count that range resolvers use when laying out cells along
 * one axis.
 */
package com.fr.report.core.element;

/**
 *分析数据展开的基本信息
 */
abstract class AbstractAxisSetting implements RangeResolver {

    boolean ascending;

    /** 展开的数目 */
    int axisIndex;

    protected AbstractAxisSetting(boolean ascending, int axisIndex) {
        this.ascending = ascending;
        this.axisIndex = axisIndex;
    }
}
