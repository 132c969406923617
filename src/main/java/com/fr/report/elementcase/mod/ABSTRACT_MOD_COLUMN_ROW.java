/*
 * Base for single row or column insert and remove actions. It keeps the row-height or column-width
 * list that subclasses change at the index held by the superclass.
 */
package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;
import com.fr.base.MOD_COLUMN_ROW;

/**
 * 对行列插入或删除操作的抽象
 * 
 */
public abstract class ABSTRACT_MOD_COLUMN_ROW extends MOD_COLUMN_ROW implements
        InsertDeleteRowOrColumnAction {
    
    /**
     *　高度或宽度列表
     */
    protected DynamicUnitList dynamicUnitLis;
    
    /**
     * 构造函数
     * 
     * @param index
     *            索引，代表操作的列号或行号
     * @param dynamicUnitLis
     *            高度或宽度列表
     */
    public ABSTRACT_MOD_COLUMN_ROW(int index,
            DynamicUnitList dynamicUnitLis) {
        super(index);
        this.dynamicUnitLis = dynamicUnitLis;
    }
}
