/*
 * Describes one source column by its connection, schema, table and field name, plus a type code
 * derived from its class type, a size, a change-detection hash, an owning package and table
 * relations. It is filled either by the constructors or by parseJSON, and createJSON writes the
 * type, size, class type and hash back out. createColumnKey asks the cube index loader for a key
 * for this column and attaches the relation list. Design access is checked by passing the package
 * name to the session.
 */
package com.fr.bi.data;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.BITableTranslater;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.util.BIDataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.pinyin.PinYinUtils;

import java.io.Serializable;

/**
 * 数据字段
 */
public class BIDataColumn extends BIAbstractFieldDefine implements Serializable, BITargetDimensionDefine {
    private static final long serialVersionUID = 1869519458089727759L;
    private int type;
    private int classType;
    private String package_name;
    private int column_size;
    private BITableRelation[] relationList;
    private int hashCodeFeature;
    /**
     * Transient cache, so it is rebuilt after deserialization; it holds whatever the first
     * getPYName call computed.
     */
    private transient String pyHeadName;

    /**
     * Returns the pinyin first letters of the view name, computed once from the translater given
     * on the first call and reused on later calls.
     */
    public String getPYName(BITableTranslater translater) {
        if (pyHeadName == null) {
            pyHeadName = PinYinUtils.pinyinFirstLetters(getFieldName4View(translater));
        }
        return pyHeadName;
    }

    /**
     * Leaves every field at its default, such as type 0 and a null relation list, until parseJSON
     * or the setters fill it in.
     */
    public BIDataColumn() {

    }

    /**
     * The type code comes from BIDataUtils based on the class type, and the hash feature is 0.
     */
    public BIDataColumn(String dbName, String schema, String tableName, String fieldName, int classType, int column_size) {
        this(dbName, schema, tableName, fieldName, classType, BIDataUtils.checkColumnTypeFromClass(classType), column_size, 0);

    }

    public BIDataColumn(String dbName, String schema, String tableName, String fieldName, int classType, int column_size, int hashCodeFeature) {
        this(dbName, schema, tableName, fieldName, classType, BIDataUtils.checkColumnTypeFromClass(classType), column_size, hashCodeFeature);
    }

    /**
     * The type is set only here or in parseJSON, because setType is private.
     */
    private BIDataColumn(String dbName, String schema, String tableName, String fieldName, int classType, int type, int column_size, int hashCodeFeature) {
        super.setDbName(dbName);
        super.setSchema(schema);
        super.setTableName(tableName);
        super.setFieldName(fieldName);
        this.setClassType(classType);
        this.setType(type);
        this.column_size = column_size;
        this.hashCodeFeature = hashCodeFeature;
    }

    /**
     * Any difference counts as a change: a column built with hash feature 0 against a relation
     * holding 5 reports true.
     */
    public boolean isColumnChanged(BIFieldGroupRelation relation) {
        return hashCodeFeature != relation.getColumnChangedHashCode();
    }


    public int getColumnSize() {
        return column_size;
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject jo = super.createJSON();
        jo.put("field_type", getType());
        jo.put("column_size", column_size);
        jo.put("classType", getClassType());
        jo.put("hashCodeFeature", hashCodeFeature);
        return jo;
    }

    /**
     * Each key is optional, and a missing key keeps the current value; target_relation replaces
     * the whole relation array, so an empty array gives zero relations.
     */
    public void parseJSON(JSONObject jo) throws Exception {
    	super.parseJSON(jo);
        if (jo.has("field_type")) {
            this.setType(jo.getInt("field_type"));
        }
        if (jo.has("classType")) {
            this.setClassType(jo.getInt("classType"));
        }
        if(jo.has("package_name")){
            package_name = jo.getString("package_name");
        }
        if (jo.has("hashCodeFeature")) {
            hashCodeFeature = jo.getInt("hashCodeFeature");
        }
        if (jo.has("column_size")) {
            column_size = jo.getInt("column_size");
        }
        if (jo.has("target_relation")) {
            JSONArray ja = jo.getJSONArray("target_relation");
            int len = ja.length();
            relationList = new BITableRelation[len];
            for (int i = 0; i < len; i++) {
                relationList[i] = new BITableRelation();
                relationList[i].parseJSON(ja.getJSONObject(i));
            }
        }
    }

    /**
     * Equality compares field name, type, hash feature, connection and table only, so columns that
     * differ just in schema, class type or size are equal.
     */
    public boolean equals(Object obj) {
        return obj instanceof BIDataColumn 
        		&& ComparatorUtils.equals(((BIDataColumn) obj).getFieldName(), this.getFieldName()) 
        		&& ((BIDataColumn) obj).getType() == this.getType() 
        		&& ((BIDataColumn) obj).hashCodeFeature == this.hashCodeFeature
        		&& ComparatorUtils.equals(((BIDataColumn) obj).getDbName(), this.getDbName())
        		&& ComparatorUtils.equals(((BIDataColumn) obj).getTableName(), this.getTableName());
    }

    /**
     * 字段类型
     *
     * @param type 字段类型
     */
    private void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }

    public int getClassType() {
        return this.classType;
    }

    public Object clone() {
        return (BIDataColumn) super.clone();
    }

    /**
     * The relation list is attached after the loader builds the key, and it stays null if
     * parseJSON never saw target_relation.
     */
    public ColumnKey createColumnKey() {
        ColumnKey key = CubeIndexLoader.getInstance().createColumnKey(this);
        key.setRelationList(relationList);
        return key;
    }

	@Override
	public boolean hasPackageAccessiblePrivilege(BIDesignSessionIDInfo sessionIDInfo) {
		// The package name is null unless parseJSON read package_name.
		return sessionIDInfo.isPackAvailableForDesign(package_name);
	}
}
