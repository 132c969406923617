/*
 * Adds a field name to the table identity inherited from BIAbstractTableDefine and converts the
 * whole definition to and from JSON. Display names come from the table translator and fall back to
 * the raw field name when it returns no translation. createJSON looks that translator up by
 * database, schema and table, so those three must be set before it is called.
 */
package com.fr.bi.data;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableTranslater;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.TransJSON;
import com.fr.stable.pinyin.PinYinUtils;

public abstract class BIAbstractFieldDefine extends BIAbstractTableDefine implements BIFieldDefine, TransJSON {
    private String fieldName = "";

    public BIAbstractFieldDefine() {
        super();
    }

    public BIAbstractFieldDefine(BIAbstractFieldDefine defin) {
        super(defin);
        setFieldName(defin.getFieldName());
    }

    @Override
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }

    @Override
    public String getFieldName4View(BITableTranslater translate) {
        String tranSlate = translate.translateFieldName(fieldName);
        return tranSlate != null ? tranSlate : fieldName;
    }

    /**
     * The superclass clone already copies database, schema and table and clears the cached key;
     * this step only adds the field name.
     */
    public Object clone() {
        BIAbstractFieldDefine abFD = (BIAbstractFieldDefine) super.clone();
        abFD.fieldName = this.fieldName;
        return abFD;
    }

    /**
     * Only keys present in the JSON are applied, so absent ones keep their current values;
     * schema_name passes through setSchema, which turns the text "null" into null.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("field_name"))
            this.setFieldName(jo.getString("field_name"));
        if (jo.has("connection_name"))
            this.setDbName(jo.getString("connection_name"));
        if (jo.has("table_name"))
            this.setTableName(jo.getString("table_name"));
        if (jo.has("schema_name"))
            this.setSchema(jo.getString("schema_name"));
    }

    public JSONObject createJSON() throws JSONException {
        BITableTranslater translate = BIConnectionManager.getInstance().getTableTranslater(getDbName(), getSchema(), getTableName());
        JSONObject jo = new JSONObject();
        String fieldNameText = translate.translateFieldName(getFieldName());
        jo.put("field_name_text", fieldNameText);
        // The pinyin initials come from the translated name when one exists, otherwise from the
        // raw field name.
        jo.put("py", fieldNameText == null ? PinYinUtils.pinyinFirstLetters(getFieldName()) : PinYinUtils.pinyinFirstLetters(fieldNameText));
        jo.put("field_name", getFieldName());
        jo.put("connection_name", getDbName());
        jo.put("schema_name", getSchema());
        jo.put("table_name", getTableName());
        jo.put("table_name_text", translate.translateTableName(getSchema(), getTableName()));
        return jo;
    }

}
