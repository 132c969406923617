/*
 * Identifies a field by its table location plus a field name, with a separate display name
 * resolved through a translater.
 */
package com.fr.bi.data;

import com.fr.bi.aconfig.BITableTranslater;

/**
 * 字段使用的接口    通过tablealias和fieldname来标示一个字段
 */
public interface BIFieldDefine extends BITableDefine {
    /**
     * 这个名字是模板中显示的名字
     *
     * @return 字段名
     */
    public String getFieldName();

    public void setFieldName(String fieldName);

    public String getFieldName4View(BITableTranslater translate);

}
