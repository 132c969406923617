/*
 * Sorts a source field's values into named groups, kept as a map from group name to a list of
 * values, along with the table location and a separate target field name. The map converts to and
 * from JSON, with the location under "table_infor" and the groups in a top-level "group" array. It
 * also converts to and from XML as column_group tags that each hold group_value tags.
 * createValueKeyMap turns the map around for lookup by value, getColumnSize gives the longest
 * group name, and getColumnChangedHashCode folds the location, the target name and the groups into
 * one AddColumn hash.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 表字段分组定义
 */
public class BIFieldGroupRelation extends BIAbstractFieldDefine implements XMLable,AddColumn {

    private static final long serialVersionUID = 4485764566578775306L;
    public static final String XML_TAG="BIFieldGroupRelation";

    private String targetFieldName;

    /**
     * Keys are group names and values are Lists of value strings, and the casts below rely on
     * that. Because this is a HashMap, the order of groups in the JSON and XML output is not
     * fixed.
     */
    private Map group=new HashMap();

    public BIFieldGroupRelation(){
        super();
    }

    /**
     * Note the argument order: targetFieldName comes before fieldName.
     */
    public BIFieldGroupRelation(String dbName,String schemaName,String tableName,String targetFieldName,String fieldName){
        super();
        this.setDbName(dbName);
        this.setSchema(schemaName);
        this.setTableName(tableName);
        this.setFieldName(fieldName);
        this.targetFieldName=targetFieldName;
    }
    public void pushFieldGroup( String groupName,List groupValue){
        // Stores the given list under the name and replaces any list already held for that name;
        // the caller's list object is the one kept.
        group.put(groupName,groupValue);
    }

    public static final BIFieldGroupRelation parseJson(JSONObject jo) throws JSONException {
        JSONObject dbJSON=jo.getJSONObject("table_infor");
        // The groups sit at the top level of the JSON object, next to table_infor rather than
        // inside it.
        JSONArray groupJSON=jo.getJSONArray("group");
        String dbName= dbJSON.getString("connection_name");
        String tableName= dbJSON.getString("table_name");
        String schemaName=dbJSON.has("schema_name")?dbJSON.getString("schema_name"):null;
        String fieldName= dbJSON.getString("field_name");
        String targetFieldName=dbJSON.getString("target_field_name");
        BIFieldGroupRelation fieldGroup=new BIFieldGroupRelation(dbName,schemaName,tableName, targetFieldName,fieldName);
        int groupLen=groupJSON.length();
        for(int i=0;i<groupLen;i++){
            JSONObject groupObject=groupJSON.getJSONObject(i);
            String groupName=groupObject.getString("group_name");
            JSONArray groupDetailJSON=groupObject.getJSONArray("group_details");
            List groupDetail=new ArrayList();
            int valueLen=groupDetailJSON.length();
            for(int j=0;j<valueLen;j++){
                // Every value is read as a string, so the value lists hold only Strings, which
                // writeXML's cast relies on.
                groupDetail.add(groupDetailJSON.getString(j));
            }
            fieldGroup.pushFieldGroup(groupName,groupDetail);
        }

        return fieldGroup;
    }

    public JSONObject asJsonObject() throws JSONException {
        JSONObject jo=new JSONObject();
        JSONObject dbJSON=new JSONObject();
        dbJSON.put("connection_name",this.getDbName());
        dbJSON.put("schema_name",this.getSchema());
        dbJSON.put("table_name",this.getTableName());
        dbJSON.put("target_field_name",this.targetFieldName);
        dbJSON.put("field_name", this.getFieldName());
        jo.put("table_infor",dbJSON);
        JSONArray groupJSON=new JSONArray();
        Iterator ite=group.keySet().iterator();
        while(ite.hasNext()){
            JSONObject groupJSONObject=new JSONObject();
            String groupName=(String)ite.next();
            groupJSONObject.put("group_name",groupName);
            JSONArray groupDetailJSON=new JSONArray();
            List groupDetail=(List)group.get(groupName);
            for(Object v:groupDetail){
                groupDetailJSON.put(v);
            }
            groupJSONObject.put("group_details",groupDetailJSON);
            groupJSON.put(groupJSONObject);
        }
        jo.put("group",groupJSON);
        return  jo;
    }


    @Override
    public void readXML(XMLableReader reader) {
        if(reader.isChildNode()){
            String name=reader.getTagName();
            // Runs for each child tag, and each tag kind fills a different part of the object.
            if(ComparatorUtils.equals(name, "target_column")){
                this.setDbName(reader.getAttrAsString("dbName",""));
                this.setSchema(reader.getAttrAsString("schema",null));
                this.setTableName(reader.getAttrAsString("tableName",""));
                this.targetFieldName=reader.getAttrAsString("target_field_name","");
                this.setFieldName(reader.getAttrAsString("field_name",""));

            }else if(ComparatorUtils.equals(name, "column_group")){
                String groupName=reader.getAttrAsString("group_name","");
                // A repeated group name keeps its existing list instead of starting a new one.
                if(!this.group.containsKey(groupName)){
                    group.put(groupName,new ArrayList());
                }
            }else if(ComparatorUtils.equals(name, "group_value")){
                // The "group" attribute must name a column_group that has already been read, or
                // valueList is null; writeXML nests each group_value inside its column_group and
                // repeats the group name on it.
                List valueList=(List)group.get(reader.getAttrAsString("group",""));
                valueList.add(reader.getAttrAsString("value",""));
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("BIFieldGroupRelation");
        // The column_group tags are written inside target_column, which the first of the two
        // closing end calls closes.
        writer.startTAG("target_column");
        writer.attr("dbName",this.getDbName());
        writer.attr("tableName",this.getTableName());
        writer.attr("schema",this.getSchema());
        writer.attr("target_field_name",this.targetFieldName);
        writer.attr("field_name", this.getFieldName());
        Iterator groupNameIte=this.getGroupNameIterator();
        while(groupNameIte.hasNext()){
            writer.startTAG("column_group");
            String groupName=(String)groupNameIte.next();
            writer.attr("group_name",groupName);
            List groupValue=(List)group.get(groupName);
            Iterator groupValueIte=groupValue.iterator();
            while(groupValueIte.hasNext()){
                writer.startTAG("group_value");
                String value=(String)groupValueIte.next();
                // Repeating the group name on every value lets readXML find the right list without
                // tracking the enclosing tag.
                writer.attr("group",groupName);
                writer.attr("value",value);
                writer.end();
            }
            writer.end();
        }
        writer.end();
        writer.end();

    }
    /**
     * The iterator runs over the live key set, so calling remove on it drops that group from the
     * map.
     */
    public Iterator getGroupNameIterator(){
        return group.keySet().iterator();
    }

    /**
     * Returns the length of the longest group name, or 0 when there are no groups; for example,
     * groups "East" and "Northwest" give 9.
     */
    public int getColumnSize(){
        int columnSize=0;
        Iterator groupNameItr=this.getGroupNameIterator();
        while(groupNameItr.hasNext()){
            String groupName=(String)groupNameItr.next();
            columnSize=Math.max(columnSize,groupName.length());
        }
        return columnSize;
    }


    public String getTargetFieldName(){
        return this.targetFieldName;
    }

    /**
     * Counts groups, not values.
     */
    public int getGroupSize(){
        return group.size();
    }

    @Override
    public int getColumnChangedHashCode() {
        int prime=31;
        int result=1;
        result=prime*result+((getDbName()==null)?0:getDbName().hashCode());
        result=prime*result+((getSchema()==null||getSchema().equals("null"))?0:getSchema().hashCode());
        result=prime*result+((getTableName()==null)?0:getTableName().hashCode());
        result=prime*result+((getFieldName()==null)?0:getFieldName().hashCode());
        // targetFieldName is combined with the running result like the location terms; null counts
        // as 0.
        result=prime*result+((targetFieldName==null)?0:targetFieldName.hashCode());
        // HashMap's hashCode sums its entry hashes and a List's hashCode follows element order, so
        // reordering groups leaves this value unchanged but reordering the values inside a group
        // changes it.
        result=prime*result+group.hashCode();
        return result;
    }
    /**
     * Maps each value to its group name, so {"North": ["A","B"]} gives A→North and B→North; a
     * value listed in two groups keeps whichever group the HashMap visits last.
     */
    public Map createValueKeyMap(){
        Map valueKeyMap=new HashMap();
        Iterator groupNameIte=this.getGroupNameIterator();
        while(groupNameIte.hasNext()){
            Object groupName=groupNameIte.next();
            List groupValue=(List)group.get(groupName);
            Iterator groupVIte=groupValue.iterator();
            while(groupVIte.hasNext()){
                valueKeyMap.put(groupVIte.next(),groupName);
            }
        }
        return valueKeyMap;
    }

}
