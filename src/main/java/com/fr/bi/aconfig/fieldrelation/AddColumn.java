package com.fr.bi.aconfig.fieldrelation;

/**
 * 是不是添加了列
 */
public interface AddColumn {

    /**
     * 加了列没有该方法会判断为改变
     */
    public int getColumnChangedHashCode();
}
