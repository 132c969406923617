/*
 * Defines a column usable as a target or dimension, which can build a cube column key and report
 * design access through its package.
 */
package com.fr.bi.data;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.design.session.BIDesignSessionIDInfo;

/**
 * 各轴字段定义,包括指标，维度，顺带还有Analysis指定的计算字段都要实现这个接口   临时列通过packageName字段进行权限的控制
 */
public interface BITargetDimensionDefine extends BITableDefine {
    public ColumnKey createColumnKey();

    public boolean hasPackageAccessiblePrivilege(BIDesignSessionIDInfo sessionIDInfo);
}
