/*
 * Models one business table: a database table identified by name and schema, plus the list of
 * field names chosen for analysis, stored as XML through writeXML and readXML. The factory or
 * readXML fills these fields, and every other method reads them. The JSON builders look up columns
 * either in the cube index or in the live database table, keep the columns whose names are in
 * usefulFieldNames, and sort them into arrays by column type for the UI. The synchronous methods
 * take edited JSON back: one parses field relations and pushes them into the connection manager's
 * relation store, and the other rebuilds usefulFieldNames from join_analyse flags. Both the
 * factory and synchronousFieldsUsability append the store's added-field names to the list.
 */
package com.fr.bi.aconfig;

import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.aconfig.fieldrelation.BIOneFieldUnionRelation;
import com.fr.bi.aconfig.fieldrelation.BITwoFieldUnionRelation;
import com.fr.bi.autil.BIBaseDataUtils;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.db.BIColumn;
import com.fr.bi.data.db.BITable;
import com.fr.bi.data.tabledatapackage.BITableDataSource;
import com.fr.bi.util.BIDataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.pinyin.PinYinUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BIBusiTable implements XMLable {
    private static final long serialVersionUID = 5066669696811759639L;
    /**
     * Defaults to an empty string, which matches the default readXML uses when the name attribute
     * is absent.
     */
    private String name = "";

    /**
     * Stays null until the factory or readXML sets it; readXML leaves it null when the attribute
     * is missing, and it is passed as is to every lookup.
     */
    private String schema;


    /**
     * Membership tests use ArrayUtils.indexOf, a linear scan, and duplicates are allowed. The
     * shown setters never leave this null: readXML always builds an array, and the test setter
     * replaces null with an empty one.
     */
    private String[] usefulFieldNames = new String[0];


    /**
     * Transient, so it is rebuilt after deserialization; getPYName fills it lazily.
     */
    private transient String pyHeadName;

    /**
     * The value is computed from the view name on the first call and returned unchanged on later
     * calls, whatever connectionName those calls pass.
     */
    public String getPYName(String connectionName){
        if (pyHeadName == null){
            pyHeadName = PinYinUtils.pinyinFirstLetters(getName4View(connectionName));
        }
        return pyHeadName;
    }

    /**
     * Every physical column becomes a useful field, and then the added fields from the relation
     * store are appended. For example, columns A and B plus one added field C give [A, B, C].
     */
    public static BIBusiTable createByConnectionNameAndTableName(String connectionName, String schema, String tableName){
        BIBusiTable busiTable = new BIBusiTable();
        busiTable.name = tableName;
        busiTable.schema = schema;
        BITable table = new BITableDataSource(connectionName, schema, tableName).getBaseBITable();
        List<String> fieldNames = new ArrayList<String>();
        int count = table.getBIColumnLength();
        for(int i=0;i<count;i++){
            fieldNames.add(table.getBIColumn(i).getColumnName());
        }
        BIAbstractFieldDefine[] defines = BIConnectionManager.getInstance().getFieldRelation().getAllAddedField(connectionName,schema,tableName);
        for(int i=0;i<defines.length;i++){
            fieldNames.add(defines[i].getFieldName());
        }
        busiTable.usefulFieldNames = fieldNames.toArray(new String[fieldNames.size()]);
        return busiTable;
    }

    /**
     * 获得该业务表对应真实表的schema
     * @return  schema
     */
    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /**
     * 获得该业务表对应真实表的视图名称。
     * @return 名称
     */
    public String getName4View(String connectionName) {
        String tableName = BIConnectionManager.getInstance().
                getTableTranslater(connectionName,schema,name).translateTableName(schema,name);
        // Falls back to the raw table name when the translator has no translation.
        return tableName == null ? name : tableName;
    }

    /**
     * 获得该业务表用户提及的字段数量。
     * @return  数量
     */
    public int getCountOfUsefulFieldNames(){
        return usefulFieldNames.length;
    }

    /**
     * Counts the fields for a package listing, either from the cube index or from the stored list.
     */
    public JSONObject asJsonWithFieldCount(String packageName,
                                           String connectionName,
                                           boolean useTableIndex) throws JSONException {
        // Starts at 1 before counting. Example: useful columns of one NUMBER, two DATE and one
        // STRING give 1 + 3 = 4, and because a DATE was seen, has3 adds 1 more, for 5.
        int fieldCount = 1;
        if(useTableIndex){
            BIDataColumn[] datacolumns = CubeIndexLoader.getInstance().
                    getTableIndex4Columns(connectionName, schema, name).getColumn();
            boolean has3 = false;
            for(int i=0,len=datacolumns.length; i<len; i++){
                BIDataColumn dataColumn = datacolumns[i];
                // Columns outside usefulFieldNames are not counted, and among useful columns only
                // NUMBER and DATE types raise the count.
                if(ArrayUtils.indexOf(usefulFieldNames,datacolumns[i].getFieldName()) >= 0){
                    if(dataColumn.getType() == BIConstant.COLUMN.NUMBER ||
                            dataColumn.getType() == BIConstant.COLUMN.DATE){
                        fieldCount++;
                        if(dataColumn.getType() == BIConstant.COLUMN.DATE){
                            has3 = true;
                        }
                    }
                }
            }
            if(has3){
                fieldCount++;
            }
        }else{
            // Without the index, the count is simply the number of stored useful names, with no
            // starting 1.
            fieldCount = usefulFieldNames.length;
        }
        // table_name_text comes straight from the translator, without the raw-name fallback that
        // getName4View applies.
        BITableTranslater tableTranslater = BIConnectionManager.getInstance().getTableTranslater(connectionName,
                schema,name);
        return new JSONObject().put("package_name",packageName).put("connection_name",connectionName).put("table_name",name).
                put("schema_name",schema).put("table_name_text",tableTranslater.translateTableName(schema,name)).
                put("field_count",fieldCount);
    }

    /**
     * 为BI选择页生成维度用字段JSON信息。
     */
    public JSONObject asJson4DimensionFieldPicker(String packageName,String connectionName) throws JSONException {
        // Columns come from the cube index, so only indexed columns can appear here.
        BIDataColumn[] datacolumns = CubeIndexLoader.getInstance().
                getTableIndex4Columns(connectionName, schema, name).getColumn();

        JSONObject json = new JSONObject();
        json.put("table_name",name);
        // Here table_name_text is the raw name, not the translated one used by the other builders.
        json.put("table_name_text",name);
        json.put("schema_name",schema);
        JSONObject fieldsObj = new JSONObject();
        json.put("fields",fieldsObj);
        JSONArray topFieldsJson = new JSONArray();
        JSONArray stringFieldsJson = new JSONArray();
        JSONArray dataFieldsJson = new JSONArray();
        // Key "1" receives STRING columns, "0" receives NUMBER columns and "3" receives DATE
        // columns, as the branches below fill them.
        fieldsObj.put(String.valueOf(1),topFieldsJson);
        fieldsObj.put(String.valueOf(0),stringFieldsJson);
        fieldsObj.put(String.valueOf(3),dataFieldsJson);
        for(int i=0,len = datacolumns.length; i<len; i++){
            BIDataColumn datacolumn = datacolumns[i];
            // Columns not in usefulFieldNames are skipped, as are useful columns of any type other
            // than the three handled.
            if( ArrayUtils.indexOf(usefulFieldNames,datacolumns[i].getFieldName()) >= 0){
                if(datacolumn.getType() == BIConstant.COLUMN.NUMBER){
                    stringFieldsJson.put(datacolumn.createJSON().put("package_name",packageName));
                }else if(datacolumn.getType() == BIConstant.COLUMN.STRING){
                    topFieldsJson.put(datacolumn.createJSON().put("package_name",packageName));
                }else if(datacolumn.getType() == BIConstant.COLUMN.DATE){
                    dataFieldsJson.put(datacolumn.createJSON().put("package_name",packageName));
                }
            }
        }
        return json;
    }

    /**
     * 列出当前表所有的字段。
     */
    public JSONObject asJsonWithFieldDetailInfor(String packageName,String connectionName) throws JSONException {
        // Builds the same grouping as the dimension picker, with a translated table name and an
        // extra "-1" array.
        TableIndex tableIndex = CubeIndexLoader.getInstance().getTableIndex4Columns
                (connectionName,schema,name);
        BITableTranslater tableTranslater = BIConnectionManager.getInstance().getTableTranslater(connectionName,
                schema,name);
        BIDataColumn[] datacolumns = tableIndex.getColumn();
        JSONObject json = new JSONObject();
        json.put("table_name",name);
        json.put("table_name_text",tableTranslater.translateTableName(schema,name));
        json.put("schema_name",schema);

        JSONObject fieldsObj = new JSONObject();
        json.put("fields",fieldsObj);
        JSONArray topFieldsJson = new JSONArray();
        JSONArray stringFieldsJson = new JSONArray();
        JSONArray dataFieldsJson = new JSONArray();
        JSONArray cannotAnalyzedFields = new JSONArray();
        fieldsObj.put(String.valueOf(1),topFieldsJson);
        fieldsObj.put(String.valueOf(0),stringFieldsJson);
        fieldsObj.put(String.valueOf(3),dataFieldsJson);
        fieldsObj.put(String.valueOf(-1),cannotAnalyzedFields);
        for(int i=0,len = datacolumns.length; i<len; i++){
            BIDataColumn datacolumn = datacolumns[i];
            if( ArrayUtils.indexOf(usefulFieldNames,datacolumns[i].getFieldName()) >= 0){
                if(datacolumn.getType() == BIConstant.COLUMN.NUMBER){
                    stringFieldsJson.put(datacolumn.createJSON().put("package_name",packageName));
                }else if(datacolumn.getType() == BIConstant.COLUMN.STRING){
                    topFieldsJson.put(datacolumn.createJSON().put("package_name",packageName));
                }else if(datacolumn.getType() == BIConstant.COLUMN.DATE){
                    dataFieldsJson.put(datacolumn.createJSON().put("package_name",packageName));
                }
            }else{
                // Columns outside usefulFieldNames go to the "-1" array, without a package_name
                // entry and whatever their type.
                cannotAnalyzedFields.put(datacolumn.createJSON());
            }
        }
        return json;
    }

    /**
     * Appends matching useful fields to caller-owned lists: ret1 gets STRING fields, ret2 gets
     * NUMBER fields and ret3 gets DATE fields. The translator comes from the caller rather than
     * being looked up for this table.
     */
    public void search4MatchedFieldViewName(BITableTranslater tableTranslater,
                                            String str,
                                            String packageName,
                                            String connectionName,
                                            List ret2,
                                            List ret3,
                                            List ret1) throws JSONException {
        TableIndex tableIndex = CubeIndexLoader.getInstance().getTableIndex4Columns
                (connectionName,schema,name);
        BIDataColumn[] tableColumns = tableIndex.getColumn();
        for(BIDataColumn field : tableColumns){
            String fieldName4View = field.getFieldName4View(tableTranslater);
            String pyName = field.getPYName(tableTranslater);
            // Only the field names are uppercased, not str, so the caller must pass str already
            // uppercased. For example, "AB" matches a view name "tab" because "TAB" contains "AB",
            // but "ab" never matches any name containing letters.
            boolean matched =  (fieldName4View.toUpperCase().indexOf(str) >= 0 ||
                    (pyName.toUpperCase().indexOf(str) >= 0));
            if(matched){
                // A name match alone is not enough; the field must also be in usefulFieldNames.
                if(ArrayUtils.indexOf(usefulFieldNames,field.getFieldName()) >= 0){
                    switch (field.getType()){
                        case BIConstant.COLUMN.STRING:
                            // Each add locks its own list, so several calls sharing the same lists
                            // from different threads do not interleave their adds.
                            synchronized (ret1){
                                ret1.add(field.createJSON().put("package_name",packageName));
                            }
                            break;
                        case BIConstant.COLUMN.NUMBER:
                            synchronized (ret2){
                                ret2.add(field.createJSON().put("package_name",packageName));
                            }
                            break;
                        case BIConstant.COLUMN.DATE:
                            synchronized (ret3){
                                ret3.add(field.createJSON().put("package_name",packageName));
                            }
                            break;
                    }
                }

            }

        }

    }



    /**
     * 列出当前表所有的字段。
     */
    public JSONObject asJsonWithFieldDetailInfor4BIConfigure(String packageName,String connectionName) throws Exception {
        // Unlike the index-based builders, this reads the live database columns, so every physical
        // column is listed and non-useful ones are only flagged. Added fields appear through the
        // relation arrays rather than as entries in fields.
        BITableTranslater tableTranslater = BIConnectionManager.getInstance().getTableTranslater(connectionName,
                schema,name);
        BITable table = new BITableDataSource(connectionName, schema, name).getBaseBITable();
        if(table== null){
            // A missing base table aborts with a plain Exception that carries no message.
            throw new Exception();
        }

        table.getBIColumnIterator();
        BIBaseDataUtils.Field[] fields = new BIBaseDataUtils.Field[table.getBIColumnLength()];
        for(int i = 0, len = fields.length; i < len; i++){
            BIColumn biColumn = table.getBIColumn(i);
            // Each Field holds the raw column name, its translated name and the type code returned
            // by BIDataUtils.checkColumnType.
            fields[i] = new BIBaseDataUtils.Field(biColumn.getColumnName(), tableTranslater.translateFieldName(biColumn.getColumnName()),
                    BIDataUtils.checkColumnType(biColumn.getType()));
        }
        // Sorts by raw column name, ignoring case: "b", "A", "C" become A, b, C.
        Arrays.sort(fields, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                BIBaseDataUtils.Field field1 = (BIBaseDataUtils.Field)o1;
                BIBaseDataUtils.Field field2 = (BIBaseDataUtils.Field)o2;
                return field1.getFieldName().compareToIgnoreCase(field2.getFieldName());
            }
        });
        JSONObject json = new JSONObject();
        json.put("table_name",name);
        json.put("table_name_text",tableTranslater.translateTableName(schema,name));
        json.put("schema_name",schema);

        JSONArray fields_json = new JSONArray();
        for(int i = 0; i < fields.length; i++){
            BIBaseDataUtils.Field field = fields[i];
            JSONObject field_json = asJsonWithOneFieldDetailInfor(packageName,connectionName,
                    field.getFieldName(),field.getFieldNameText(),field.getFieldDBType(),tableTranslater);
            // join_analyse records whether the column is in usefulFieldNames;
            // synchronousFieldsUsability reads this flag back.
            if( ArrayUtils.indexOf(usefulFieldNames,field.getFieldName()) < 0){
                field_json.put("join_analyse",false);
            }else{
                field_json.put("join_analyse",true);
            }
            //添加主键连接关系
            Iterator<BITableRelation> relationIterator = BIConnectionManager.getInstance()
                    .getForeignConnectionIterator(connectionName,schema,name);
            while(relationIterator.hasNext()){
                BITableRelation relation = relationIterator.next();
                if(relation.matchByForeignKeyField(field.getFieldName())){
                    field_json.put("primary_key",relation.asJsonOfPrimaryKeyField());
                    break;
                }
            }
            fields_json.put(field_json);
        }
        BIFieldGroupRelation[] fieldGroupRelations = BIConnectionManager.getInstance().getFieldRelation()
                .getFieldGroupRelation(connectionName,schema,name);
        JSONArray groupRelationsJSON = new JSONArray();
        for(int i=0;i<fieldGroupRelations.length;i++){
            groupRelationsJSON.put(fieldGroupRelations[i].asJsonObject());
        }

        BIFieldFormulaRelation[] fieldFormulaRelations = BIConnectionManager.getInstance().getFieldRelation()
                .getFieldFormulaRelation(connectionName,schema,name);
        JSONArray formulaRelationsJSON = new JSONArray();
        for(int i=0;i<fieldFormulaRelations.length;i++){
            formulaRelationsJSON.put(fieldFormulaRelations[i].asJsonObject());
        }

        BIFieldUnionRelation fieldUnionRelation = BIConnectionManager.getInstance().getFieldRelation()
                .getFieldUnionRelation(connectionName,schema,name);
        json.put("fields",fields_json);
        json.put("group_relation",groupRelationsJSON);
        json.put("formula_relation",formulaRelationsJSON);
        // union_relation is left out of the JSON entirely when the table has no union relation.
        if(fieldUnionRelation != null){
            json.put("union_relation",fieldUnionRelation.asJsonObject());
        }
        return json;
    }

    private JSONObject asJsonWithOneFieldDetailInfor(String packageName,
                                                     String connectionName,
                                                     String fieldName,
                                                     String fieldName_text,
                                                     int type,
                                                     BITableTranslater tableTranslater) throws JSONException {
        // Reads every table property through this instance.
        BIBusiTable linkTable = this;
        // field_type is written as a string holding the numeric type code.
        return new JSONObject().put("package_name",packageName).put("connection_name",connectionName).put("table_name",linkTable.getName()).
                    put("table_name_text",tableTranslater.translateTableName(linkTable.getSchema(),linkTable.getName())).
                put("schema_name",linkTable.getSchema()).put("field_name",fieldName).
                put("field_name_text",fieldName_text).
                put("field_type",String.valueOf(type));
    }

    /**
     * Equality looks only at name and usefulFieldNames; schema and the cached pinyin name are not
     * compared.
     */
    public boolean equals(Object obj){
        if(this == obj){
            return true;
        }
        if(obj instanceof BIBusiTable){
            return ComparatorUtils.equals(this.name,((BIBusiTable) obj).name)
                    && ComparatorUtils.equals(this.usefulFieldNames,((BIBusiTable)obj).usefulFieldNames);
        }
        return false;
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Writes <BIBusiTable name schema> with one child <F name="..."/> per useful field, in
        // array order.
        writer.startTAG(XML_TAG).attr("name",name).attr("schema",schema);
        for(int i=0; i<usefulFieldNames.length; i++){
            writer.startTAG("F").attr("name",usefulFieldNames[i]).end();
        }
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        this.name = reader.getAttrAsString("name","");
        // schema defaults to null here, while name defaults to an empty string.
        this.schema = reader.getAttrAsString("schema",null);
        final List usefulFields = new ArrayList();
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                // Only F child nodes are collected, and an F without a name attribute adds an
                // empty string.
                if(reader.isChildNode() && reader.getTagName().equals("F")){
                    usefulFields.add(reader.getAttrAsString("name",""));
                }
            }
        });
        this.usefulFieldNames = (String[]) usefulFields.toArray(new String[usefulFields.size()]);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields; the array is then copied, so changing the clone's array
        // entries leaves the original's untouched, while the String elements themselves are
        // shared.
        BIBusiTable busiTable = (BIBusiTable)super.clone();
        busiTable.usefulFieldNames = new String[usefulFieldNames.length];
        for(int i=0; i < usefulFieldNames.length; i++){
            busiTable.usefulFieldNames[i] = this.usefulFieldNames[i];
        }
        return busiTable;
    }

    protected void setNameJust4TestCase(String name){
        this.name = name;
    }

    protected void setUsefulFieldNamesJust4TestCase(String[] usefulFieldNames){
        // Replacing null keeps the length and indexOf calls elsewhere from failing on a null
        // array.
        if(usefulFieldNames == null){
            usefulFieldNames = new String[0];
        }
        this.usefulFieldNames = usefulFieldNames;
    }

    /**
     * Root tag written by writeXML.
     */
    public static final String XML_TAG = "BIBusiTable";

    /**
     * 同步字段间的关系。
     * @param connectionName 连接名
     * @param group_relation_jsons 组字段关系
     * @param formula_relation_jsons 公式字段关系
     * @param union_relation_json 合并关系
     */
    public void synchronousFieldRelation(String connectionName, JSONArray group_relation_jsons,
                                         JSONArray formula_relation_jsons,
                                         JSONObject union_relation_json) throws Exception {
        // Parses every group and formula relation before pushing any of them, so a parse failure
        // throws before the store is changed.
        List<BIFieldGroupRelation> groupRelations = new ArrayList<BIFieldGroupRelation>();
        List<BIFieldFormulaRelation> formulaRelations = new ArrayList<BIFieldFormulaRelation>();
        for (int i=0; i<group_relation_jsons.length(); i++){
            groupRelations.add(BIFieldGroupRelation.parseJson(group_relation_jsons.getJSONObject(i)));
        }
        for (int i=0; i<formula_relation_jsons.length(); i++){
            formulaRelations.add(BIFieldFormulaRelation.parseJson(formula_relation_jsons.getJSONObject(i)));
        }

        BIConnectionManager.getInstance().getFieldRelation().pushFieldGroupRelationsInATable(
                                                                    connectionName,schema,name,
                                                                    groupRelations.toArray(
                                                                            new BIFieldGroupRelation[groupRelations.size()]));
        BIConnectionManager.getInstance().getFieldRelation().pushFieldFormulaRelationsInATable(
                                                                    connectionName,schema,name,
                                                                    formulaRelations.toArray(
                                                                            new BIFieldFormulaRelation[formulaRelations.size()]));
        // The presence of connection_name decides between setting and removing this table's union
        // relation. When it is present, parentid_field_name selects the two-field form over the
        // one-field form.
        if(union_relation_json.has("connection_name")){
            if(union_relation_json.has("parentid_field_name")){
                BITwoFieldUnionRelation twoFieldUnionRelation = BITwoFieldUnionRelation.parseJson(union_relation_json);
                BIConnectionManager.getInstance().getFieldRelation().pushFieldUnionRelation(twoFieldUnionRelation);
            }else{
                BIOneFieldUnionRelation oneFieldUnionRelation = BIOneFieldUnionRelation.parseJson(union_relation_json);
                BIConnectionManager.getInstance().getFieldRelation().pushFieldUnionRelation(oneFieldUnionRelation);
            }
        }else{
            // An empty union JSON removes any union relation stored under this table's key.
            BIConnectionManager.getInstance().getFieldRelation().removeFieldUnionRelation(
                    new BITableKey(connectionName,schema,name));
        }
    }

    /**
     * 将字段使用情况的修改同步到服务端。
     * @param fields_json 字段JSON数组
     * @param connectionName 连接名
     * @throws JSONException 错误
     */
    public void synchronousFieldsUsability(JSONArray fields_json,String connectionName) throws JSONException {
        // Rebuilds usefulFieldNames from the join_analyse flags in the same field JSON that
        // asJsonWithFieldDetailInfor4BIConfigure produces, then appends added fields from the
        // relation store as read at call time.
        List<String> useful_names = new ArrayList<String>();
        for (int i=0,len = fields_json.length(); i<len; i++){
            JSONObject field_json = fields_json.getJSONObject(i);
            String fieldName = field_json.getString("field_name");
            boolean joinOrNot = field_json.getBoolean("join_analyse");
            // Fields flagged false are dropped; order follows the JSON array.
            if(joinOrNot){
                useful_names.add(fieldName);
            }
        }
        BIAbstractFieldDefine[] defines = BIConnectionManager.getInstance().getFieldRelation()
                .getAllAddedField(connectionName,schema,name);
        for(int i=0;i<defines.length;i++){
            // Added fields are appended whatever flags they had in fields_json, so a name both
            // flagged true and defined as added appears twice.
            useful_names.add(defines[i].getFieldName());
        }
        // Replaces the whole array, so any field missing from fields_json stops being useful.
        this.usefulFieldNames = useful_names.toArray(new String[useful_names.size()]);
    }

}
