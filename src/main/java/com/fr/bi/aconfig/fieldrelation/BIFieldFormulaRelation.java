/*
 * Describes a computed column: its location (connection, schema, table and target field name), its
 * formula as an array of BIFormulaCalculateTarget blocks, and its column type and size. It
 * converts to and from JSON under a "table_infor" object. It also converts to and from XML as
 * attributes of a "target_column" child, with the blocks kept as JSON text in both forms.
 * getColumnChangedHashCode folds all of these values into the single number that AddColumn asks
 * for.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 表字段公式定义
 */
public class BIFieldFormulaRelation extends BIAbstractFieldDefine implements XMLable,AddColumn {

    private static final long serialVersionUID = 4641995739818319464L;
    public static final String XML_TAG="BIFieldFormulaRelation";

    /**
     * May be null, for example after the no-argument constructor; createBlockArray treats null as
     * an empty formula.
     */
    private BIFormulaCalculateTarget.Block[] expression;

    private int columnType;

    private int columnSize;

    public BIFieldFormulaRelation(){
        super();
    }

    /**
     * Note the argument order: the blocks come before targetFieldName, which is stored as the
     * field name.
     */
    public BIFieldFormulaRelation(String dbName, String schemaName, String tableName, BIFormulaCalculateTarget.Block[] expression,String targetFieldName,int columnType,int columnSize){
        super();
        this.setDbName(dbName);
        this.setSchema(schemaName);
        this.setTableName(tableName);
        this.setFieldName(targetFieldName);
        this.expression=expression;
        this.columnType=columnType;
        this.columnSize=columnSize;
    }

    /**
     * Null blocks are skipped, so a three-block array with one null entry serializes as two JSON
     * entries.
     */
    private JSONArray createBlockArray() throws Exception{
        JSONArray jsonArray=new JSONArray();
        if(expression!=null){
            int len=expression.length;
          for(int i=0;i<len;i++){
              if(expression[i]!=null){
                  jsonArray.put(expression[i].createJSON());
              }
          }
        }
        return jsonArray;

    }

    public int getColumnSize() {
        return columnSize;
    }

    public static final BIFieldFormulaRelation parseJson(JSONObject jo) throws Exception{
        JSONObject dbJSON=jo.getJSONObject("table_infor");
        String dbName= dbJSON.getString("connection_name");
        String tableName= dbJSON.getString("table_name");
        // schema_name is optional and becomes null when absent; every other key is required.
        String schemaName=dbJSON.has("schema_name")?dbJSON.getString("schema_name"):null;
        String targetFieldName= dbJSON.getString("field_name");
        // Type and size are read as strings and parsed with Integer.valueOf, so a non-numeric
        // value throws NumberFormatException.
        String columnType=dbJSON.getString("column_type");
        String columnSize=dbJSON.getString("column_size");
        JSONArray blockArray=dbJSON.getJSONArray("expression");
        BIFormulaCalculateTarget.Block[] block=new BIFormulaCalculateTarget.Block[blockArray.length()];
        int blockLen=blockArray.length();
        for(int i=0;i<blockLen;i++){
            JSONObject blockObject=blockArray.getJSONObject(i);
            block[i]=new BIFormulaCalculateTarget.Block();
            block[i].parseJSON(blockObject);
        }

        return new BIFieldFormulaRelation(dbName,schemaName,tableName, block,targetFieldName,Integer.valueOf(columnType).intValue(),Integer.valueOf(columnSize).intValue());
    }

    /**
     * Builds the same table_infor layout that parseJson reads, with type and size stored as
     * numbers.
     */
    public JSONObject asJsonObject() throws Exception{
        JSONObject jo=new JSONObject();
        JSONObject dbJSON=new JSONObject();
        dbJSON.put("connection_name",this.getDbName());
        dbJSON.put("schema_name",this.getSchema());
        dbJSON.put("table_name",this.getTableName());
        dbJSON.put("column_size",this.columnSize);
        dbJSON.put("column_type",this.columnType);
        dbJSON.put("expression",createBlockArray());
        dbJSON.put("field_name", this.getFieldName());
        jo.put("table_infor",dbJSON);
        return  jo;
    }


    @Override
    public void readXML(XMLableReader reader) {
        // Only the target_column child carries data; the outer tag and any other child are
        // ignored.
        if(reader.isChildNode()&& ComparatorUtils.equals(reader.getTagName(), "target_column")){
            this.setDbName(reader.getAttrAsString("dbName",""));
            this.setSchema(reader.getAttrAsString("schema",null));
            this.setTableName(reader.getAttrAsString("tableName",""));
            // Any exception while parsing the blocks is caught so the remaining attributes are
            // still read; expression keeps whatever was assigned before the failure.
            try {
                // A missing expression attribute defaults to "[]", which gives an empty block
                // array.
                String expressionStr=reader.getAttrAsString("expression","[]");
                JSONArray blockArray=new JSONArray(expressionStr);
                expression=new BIFormulaCalculateTarget.Block[blockArray.length()];
                int blockLen=blockArray.length();
                for(int i=0;i<blockLen;i++){
                    JSONObject blockObject=blockArray.getJSONObject(i);
                    expression[i]=new BIFormulaCalculateTarget.Block();
                    expression[i].parseJSON(blockObject);
                }
            }catch(Exception e){

            }
            this.setFieldName(reader.getAttrAsString("field_name",""));
            // A missing type or size reads as 0.
            this.columnType=reader.getAttrAsInt("column_type",0);
            this.columnSize=reader.getAttrAsInt("column_size",0);


        }
    }

    protected void readExtra(XMLableReader reader){

    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("BIFieldFormulaRelation");
        writer.startTAG("target_column");
        writer.attr("dbName",this.getDbName());
        writer.attr("tableName",this.getTableName());
        writer.attr("schema",this.getSchema());

        try {
            // The blocks are written as JSON text so readXML can parse them back; if building that
            // text throws, the attribute is left out and a later read falls back to "[]".
            writer.attr("expression",createBlockArray().toString());
        }catch(Exception e){
        }
        writer.attr("field_name", this.getFieldName());
        writer.attr("column_size",this.getColumnSize());
        writer.attr("column_type",this.getColumnType());
        // The first end closes target_column and the second closes the outer
        // BIFieldFormulaRelation tag.
        writer.end();
        writer.end();

    }

    public BIFormulaCalculateTarget.Block[] getCalculateExpress() {
        return this.expression;
    }

    public int getColumnType(){
        return columnType;
    }

    @Override
    public int getColumnChangedHashCode() {
        int prime=31;
        int result=1;
        result=prime*result+((getDbName()==null)?0:getDbName().hashCode());
        // A schema stored as the text "null" hashes the same as no schema at all.
        result=prime*result+((getSchema()==null||getSchema().equals("null"))?0:getSchema().hashCode());
        result=prime*result+((getTableName()==null)?0:getTableName().hashCode());
        result=prime*result+((getFieldName()==null)?0:getFieldName().hashCode());
        result=prime*result+columnSize;
        result=prime*result+columnType;
        // The arithmetic is int and wraps: with every name null and size and type 0, result is
        // 887503681 before this line, and 31*887503681 wraps to 1742810335 before the expression
        // hash is added.
        result=prime*result+ CubeUtils.hashCode(expression);
        return result;
    }

}
