/*
 * A one-field union relation whose floor values are right-padded with the fill character up to
 * total_field_length, so every floor column has the same stored width. It overrides dealWithValue
 * to do the padding and getColumnSize to report the width. It also adds the length to the JSON
 * output, the XML output and the change hash, and the XML uses its own root tag with a
 * field_length attribute.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.data.BIDataColumn;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

/**
 * 每层的值都补齐到相同长度的联合关系
 */
public class BIOneFieldIsometricUnionRelation extends BIOneFieldUnionRelation {

    private static final long serialVersionUID = -4653864014593078887L;
    public static final String XML_TAG = "BIOneFieldIsometricUnionRelation";
    /**
     * The common width of every floor; it is 0 when read from XML without the attribute, and then
     * dealWithValue adds nothing.
     */
    private int total_field_length;
    // 默认的填充值
    private String fill = "0";

    public BIOneFieldIsometricUnionRelation(String dbName, String schemaName, String tableName,
            int total_field_length) {
        super(dbName, schemaName, tableName);
        this.total_field_length = total_field_length;
    }

    @Override
    public int getColumnSize(int index, BIDataColumn[] biColumns) {
        // Every floor reports the same size whatever the index, so the per-floor lengths only set
        // the prefix cut, not the storage width.
        return total_field_length;
    }
    
    public BIOneFieldIsometricUnionRelation(){
        
    }
    
    @Override
    protected String dealWithValue(String value) {
        // A null value means the source string was shorter than the floor's prefix, and it stays
        // null instead of being padded.
        if(value==null){
            return null;
        }
        StringBuffer buffer = new StringBuffer(value);
        int length = value.length();
        // With total_field_length 6, the prefix "11" becomes "110000"; a value already at or
        // beyond the length is returned unchanged, never truncated.
        for(int i=length;i<total_field_length;i++){
            buffer.append(fill);
        }
        return buffer.toString();
    }
    

    public int getColumnChangedHashCode(){
        
        final int prime = 31;
        // Fill and length are hashed on top of the parent's value, so changing either one changes
        // the result.
        int result = super.getColumnChangedHashCode();
        result = prime * result + ((fill == null) ? 0 : fill.hashCode());
        result = prime * result + total_field_length;
        return result;
    }
    
    public JSONObject asJsonObject() throws JSONException {
        JSONObject jo = super.asJsonObject();
        jo.put("field_length", total_field_length);
        return jo;
    }
    
    public void readXML(XMLableReader reader) {
        String tagName = reader.getTagName();
        // The reader calls this method once for the root tag and once for each floor child. The
        // root branch sets every field itself rather than calling super.readXML, because the
        // parent checks for a different tag name.
        if(reader.isChildNode()){
            if(ComparatorUtils.equals(tagName, "floor")){
                String name = reader.getAttrAsString("name", "");
                int length = reader.getAttrAsInt("length", 0);
                Column floor = new Column(name,length);
                // A floor with the same name and length as one already in the list is dropped,
                // which also keeps repeated reads from duplicating floors.
                if(!floorNameList.contains(floor)) {
                    floorNameList.add(floor);
                }
            } 
        }else if(ComparatorUtils.equals(tagName, "BIOneFieldIsometricUnionRelation")){
            dbName = reader.getAttrAsString("dbName", "");
            schemaName = reader.getAttrAsString("schema", null);
            tableName = reader.getAttrAsString("tableName", "");
            idFieldName = reader.getAttrAsString("id_field_name", "");
            total_field_length = reader.getAttrAsInt("field_length", 0);
        }
    }
    
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // field_length is written next to the parent's attributes so that readXML can restore
        // total_field_length.
        writer.attr("dbName", dbName).attr("tableName", tableName).attr("schema", schemaName).attr("id_field_name", idFieldName).attr("field_length", total_field_length);
        Iterator it = floorNameList.iterator();
        while(it.hasNext()){
            writer.startTAG("floor");
            Column floor = (Column) it.next();
            writer.attr("name", floor.getName());
            writer.attr("length", floor.getLength());
            writer.end();
        }
        writer.end();
    }
    
    public static final BIOneFieldIsometricUnionRelation parseJSON(JSONObject jo) throws JSONException{
        String db_name = jo.getString("connection_name");
        String table_name = jo.getString("table_name");
        String schema_name = null;
        // schema_name is optional and stays null when absent, while the other keys, including
        // field_length, are read without a presence check.
        if(jo.has("schema_name")){
            schema_name = jo.getString("schema_name");
        }
        String id_field_name = jo.getString("id_field_name");
        int total_field_length = jo.getInt("field_length");
        JSONArray floors = jo.getJSONArray("floors");
        BIOneFieldIsometricUnionRelation jfur = new BIOneFieldIsometricUnionRelation(db_name,schema_name,table_name,total_field_length);
        jfur.setIdFieldName(id_field_name);
        // Floors are added in array order through pushFloorName, which does not drop duplicates,
        // unlike readXML.
        for(int i=0;i<floors.length();i++){
            JSONObject floorjo = floors.getJSONObject(i);
            jfur.pushFloorName(floorjo.getString("name"), floorjo.getInt("length"));
        }
        return jfur;
    }

}
