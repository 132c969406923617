/*
 * Splits one string id column into several derived floor columns, each holding the value's first
 * characters up to that floor's length. Floors are kept in order in floorNameList and can be
 * filled from JSON, from XML or through pushFloorName. Each floor's name gives its output column
 * name and its length gives its prefix length. createIndexMap reads the id column's cube file and
 * writes one cube file per floor, and createPreviewTableData applies the same prefix rule to at
 * most 50 result-set rows. createTree lists the distinct value lengths found in a result set, and
 * dealWithValue is the hook subclasses use to reshape each prefix.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.cube.engine.io.write.StringWriteMappedList;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 一个字段分为多个层所构成的联合关系
 */
public class BIOneFieldUnionRelation extends BIFieldUnionRelation {

    /**
     * 联合关系
     */
    private static final long serialVersionUID = -4292962069814785078L;
    public static final String XML_TAG = "BIOneFieldUnionRelation";
    protected String idFieldName;
    /**
     * A list of Column entries whose position is the floor index used by getFieldName,
     * getColumnSize and createIndexMap.
     */
    protected List floorNameList = new ArrayList();

    public BIOneFieldUnionRelation(String dbName, String schemaName, String tableName) {
        super(dbName, schemaName, tableName);
    }

    public BIOneFieldUnionRelation() {

    }

    /**
     * Adds the floor without a duplicate check, so the same name and length can appear twice.
     */
    public void pushFloorName(String name, int length) {
        floorNameList.add(new Column(name, length));
    }

    public static final BIOneFieldUnionRelation parseJson(JSONObject jo) throws JSONException {
        String db_name = jo.getString("connection_name");
        String table_name = jo.getString("table_name");
        String schema_name = null;
        if (jo.has("schema_name")) {
            schema_name = jo.getString("schema_name");
        }
        String id_field_name = jo.getString("id_field_name");
        JSONArray floors = jo.getJSONArray("floors");
        BIOneFieldUnionRelation jfur = new BIOneFieldUnionRelation(db_name, schema_name, table_name);
        jfur.setIdFieldName(id_field_name);
        for (int i = 0; i < floors.length(); i++) {
            JSONObject floorjo = floors.getJSONObject(i);
            jfur.pushFloorName(floorjo.getString("name"), floorjo.getInt("length"));
        }
        return jfur;
    }

    public void createIndex() {
    }

    @Override
    public int getColumnLength() {
        // The number of floors, which is also the number of derived columns and of per-floor cube
        // files.
        return floorNameList.size();
    }

    @Override
    public int getColumnType(BIDataColumn[] biColumns) {
        return 5;
    }

    @Override
    public String getFieldName(int i) {
        return ((Column) floorNameList.get(i)).name;
    }

    @Override
    public int getColumnSize(int index, BIDataColumn[] biColumns) {
        return ((Column) floorNameList.get(index)).length;
    }

    @Override
    public void createIndexMap(long[] positions,long rowCount, BIDataColumn[] columns, String targetFileRoot, int primaryKeyFieldNum, int foreignKeyFieldNum, long blockSize) {
        // Nothing is written when the id column is missing from columns or is not a string column.
        int index = getColumnIndex(columns, idFieldName);
        if(index>-1){
            BIDataColumn biDataColumn = columns[index]; 
            if (biDataColumn.getType() == BIConstant.COLUMN.STRING) {
                // The source is read from targetFileRoot as "primary_" plus the id field name plus
                // ".fcube", and each floor's output file uses the same pattern with the floor
                // name.
                File f = new File(targetFileRoot, "primary_" + biDataColumn.getFieldName() + ".fcube");
                StringReadMappedList smdm = new StringReadMappedList(f, rowCount, biDataColumn.getColumnSize());
                int floorlength = getColumnLength();
                StringWriteMappedList[] indexs = new StringWriteMappedList[floorlength];
                int [] key = new int[floorlength];
                for (int i = 0; i < floorlength; i++) {
                    // Each floor's prefix length; its stored string size may be larger, as for
                    // floors padded to one length.
                    key[i] = ((Column) floorNameList.get(i)).getLength();
                    f = new File(targetFileRoot, "primary_" + getFieldName(i) + ".fcube");
                    // The stored width comes from getColumnSize, which is the floor length here
                    // and the common padded length in the isometric subclass.
                    indexs[i] = new StringWriteMappedList(f, rowCount, getColumnSize(i,columns), blockSize);
                }
                String[] res = null;
                for (long i = 0; i < rowCount; i++) {
                    String str = smdm.get(i);
                    // A fresh array for each row means any floor the value is too short for stays
                    // null instead of keeping the previous row's value.
                    res = new String[floorlength];
                    if (str != null) {
                        for (int j = 0; j < floorlength; j++) {
                            // With floor lengths 2, 4 and 6, the value "110105" gives "11", "1101"
                            // and "110105", while "1101" gives "11", "1101" and null.
                            if(str.length()>=key[j]){
                                res[j] = dealWithValue(str.substring(0, key[j]));
                            }
                        }
                    }

                    for (int j = 0; j < floorlength; j++) {
                        // Every floor gets an entry for every row, null included, so row i lines
                        // up across all floor files.
                        indexs[j].add(i, res[j]);
                    }
                }
                // The reader is cleared first, and then each writer is saved before it is cleared,
                // so its data is written out before it is released.
                smdm.clear();
                for (int i = 0; i < floorlength; i++) {
                    indexs[i].save();
                    indexs[i].clear();
                }
            }
        }
    }

    public static Set createTree(ResultSet rs) throws SQLException {
        Set s = new TreeSet();
        // beforeFirst needs a scrollable result set, and it lets the same set be scanned again
        // after other reads.
        rs.beforeFirst();
        while(rs.next()){
            // Only the first column is used; null values are skipped and add no length.
            String str = rs.getString(1);
            if(str!=null){
                int length = str.length();
                // The values "11", "1101", "110105" and "12" give the sorted set {2, 4, 6}, in
                // ascending order because of the TreeSet.
                Integer in = new Integer(length);
                if(!s.contains(in)){
                    s.add(in);
                }
            }
        }
        return s;
    }

    public DataModel createPreviewTableData(ResultSet rs, int[] key) throws SQLException {
        EmbeddedTableData etd = new EmbeddedTableData();
        int floor = key.length;
        // Preview columns are named "0", "1" and so on by floor position, and key[i] is the prefix
        // length of column i.
        for(int i=0;i<key.length;i++){
            etd.addColumn(i+"", String.class);
        }
        int count = 0;
        rs.beforeFirst();
        // 预览最多取50行
        while (rs.next() && count < 50) {
            String str = rs.getString(1);
            String[] res = new String[floor];
            if (str != null) {
                for (int j = 0; j < floor; j++) {
                    if(str.length()>=key[j]){
                        // The same prefix rule as createIndexMap, so the preview shows what the
                        // index would store, including nulls for short values.
                        res[j] = dealWithValue(str.substring(0, key[j]));
                    }
                }
            }
            List row = new ArrayList();
            for (int i = 0; i < floor; i++) {
                row.add(res[i]);
            }
            etd.addRow(row);
            count++;
        }
        // The collected rows become a DataModel built with a new Calculator.
        return etd.createDataModel(Calculator.createCalculator());

    }

    /**
     * Returns the prefix unchanged; subclasses override it to reshape each floor value.
     */
    protected String dealWithValue(String str) {
        return str;
    }

    public String getIdFieldName() {
        return idFieldName;
    }

    public void setIdFieldName(String idFieldName) {
        this.idFieldName = idFieldName;
    }

    public int getColumnChangedHashCode() {
        final int prime = 31;
        int result = super.getColumnChangedHashCode();
        result = prime * result + ((idFieldName == null) ? 0 : idFieldName.hashCode());
        // The list hash is built from each Column's hashCode, which also mixes in this relation's
        // own hashCode.
        result = prime * result + floorNameList.hashCode();
        return result;
    }

    public JSONObject asJsonObject() throws JSONException {
        JSONObject jo = super.asJsonObject();
        jo.put("id_field_name", idFieldName);
        JSONArray floors = new JSONArray();
        Iterator it = floorNameList.iterator();
        while (it.hasNext()) {
            JSONObject floor = new JSONObject();
            Column column = (Column) it.next();
            floor.put("name", column.getName());
            floor.put("length", column.getLength());
            floors.put(floor);
        }
        jo.put("floors", floors);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        String tagName = reader.getTagName();
        // The reader calls this method for the root tag and then for each floor child, so the root
        // attributes and the floors arrive in separate calls.
        if (reader.isChildNode()) {
            if (ComparatorUtils.equals(tagName, "floor")) {
                String name = reader.getAttrAsString("name", "");
                int length = reader.getAttrAsInt("length", 0);
                Column column = new Column(name, length);
                // contains uses Column.equals, so a floor is skipped only when this same relation
                // already holds that name and length.
                if (!floorNameList.contains(column))
                    floorNameList.add(column);
            }
        } else if (ComparatorUtils.equals(tagName, "BIOneFieldUnionRelation")) {
            dbName = reader.getAttrAsString("dbName", "");
            schemaName = reader.getAttrAsString("schema", null);
            tableName = reader.getAttrAsString("tableName", "");
            idFieldName = reader.getAttrAsString("id_field_name", "");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.attr("dbName", dbName).attr("tableName", tableName).attr("schema", schemaName)
                .attr("id_field_name", idFieldName);
        Iterator it = floorNameList.iterator();
        while (it.hasNext()) {
            writer.startTAG("floor");
            Column floor = (Column) it.next();
            writer.attr("name", floor.getName());
            writer.attr("length", floor.getLength());
            writer.end();
        }
        writer.end();
    }

    /**
     * One floor: name is the derived column's name and length is its prefix length.
     */
    protected class Column {
        private String name;
        private int length;

        Column(String name, int length) {
            this.name = name;
            this.length = length;
        }

        public String getName() {
            return name;
        }

        public int getLength() {
            return length;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Mixes in the owning relation's hashCode, so the hash depends on which relation
            // object holds the Column, not only on its name and length.
            result = prime * result + getOuterType().hashCode();
            result = prime * result + length;
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Column other = (Column) obj;
            // Neither this class nor BIFieldUnionRelation overrides equals, so two Columns are
            // equal only when they belong to the same relation object.
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (length != other.length)
                return false;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            return true;
        }

        private BIOneFieldUnionRelation getOuterType() {
            return BIOneFieldUnionRelation.this;
        }

    }

}
