/*
 * Builds one ancestor-id column per level ("floor") for a self-referencing table, where each row
 * has an id and a parent id. The config names those two fields and the floor columns, and it
 * round-trips through JSON (asJsonObject, parseJson) and XML (writeXML, readXML). The order of the
 * floor list sets the floor index used everywhere else. createIndexMap reads the id and parent-id
 * column files and a grouped index from id value to rows. It walks each row's parent chain with
 * the recursive dealWithID overloads and writes one output file per floor. The static helpers turn
 * a two-column result set into a recursion data model for previewing.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.index.BrokenTraversalAction;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.SortNIOReadDoubleList;
import com.fr.bi.cube.engine.index.SortNIOReadStringList;
import com.fr.bi.cube.engine.index.collection.NumberReadGroupMap;
import com.fr.bi.cube.engine.index.collection.StringReadGroupMap;
import com.fr.bi.cube.engine.index.loader.TableDataLoader;
import com.fr.bi.cube.engine.io.read.DoubleReadMappedList;
import com.fr.bi.cube.engine.io.read.GroupValueIndexArrayReader;
import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.cube.engine.io.write.DoubleWriteMappedList;
import com.fr.bi.cube.engine.io.write.StringWriteMappedList;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.RecursionDataModel;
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
import java.util.List;

public class BITwoFieldUnionRelation extends BIFieldUnionRelation {
    private static final long serialVersionUID = 4485764566578775306L;
    public static final String XML_TAG = "BITwoFieldUnionRelation";
    /**
     * Holds floor names as strings, and a name's position is its floor index for getFieldName and
     * createIndexMap. Order therefore matters, and the size is the number of output columns.
     */
    private List floorNameList = new ArrayList();
    private String idFieldName;
    private String parentIdFieldName;

    public BITwoFieldUnionRelation() {
        super();
    }

    public BITwoFieldUnionRelation(String connectionName, String schemaName, String sourceTableName, String idFieldName, String parentIdFieldName) {
        super(connectionName, schemaName, sourceTableName);
        this.idFieldName = idFieldName;
        this.parentIdFieldName = parentIdFieldName;
    }

    /**
     * Appends without checking for duplicates, unlike readXML, so parseJson keeps any repeated
     * names from the JSON array.
     */
    public void pushFloorName(String floorName) {
        this.floorNameList.add(floorName);
    }

    @Override
    public JSONObject asJsonObject() throws JSONException {
        // Adds the two field names and the floors array in list order to the parent's JSON, using
        // the same keys parseJson reads back.
        JSONObject jo = super.asJsonObject();
        jo.put("id_field_name", idFieldName);
        jo.put("parentid_field_name", parentIdFieldName);
        JSONArray floors = new JSONArray();
        for (Object floorName : this.floorNameList) {
            floors.put(floorName);
        }
        jo.put("floors", floors);
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        String tag = reader.getTagName();
        // Each child "floor" tag adds one name, skipping names already present. The element's own
        // tag restores the connection, table and field attributes, and a missing schema stays null
        // rather than empty.
        if (reader.isChildNode()) {
            if (ComparatorUtils.equals(tag, "floor")) {
                String floorName = reader.getAttrAsString("name", "");
                if (!floorNameList.contains(floorName)) {
                    floorNameList.add(floorName);
                }
            }
        } else if (ComparatorUtils.equals(tag, XML_TAG)) {
            dbName = reader.getAttrAsString("dbName", "");
            schemaName = reader.getAttrAsString("schema", null);
            tableName = reader.getAttrAsString("tableName", "");
            idFieldName = reader.getAttrAsString("id_field_name", "");
            parentIdFieldName = reader.getAttrAsString("parentid_field_name", "");
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {

        // Floors are written as child tags inside this element, so readXML meets them as child
        // nodes. The final end() closes the outer tag after all floors.
        writer.startTAG(XML_TAG)
                .attr("dbName", dbName)
                .attr("tableName", tableName)
                .attr("schema", schemaName)
                .attr("id_field_name", idFieldName)
                .attr("parentid_field_name", parentIdFieldName);
        for (Object floorName : this.floorNameList) {
            writer.startTAG("floor").attr("name", (String) floorName).end();
        }
        writer.end();
    }

    /**
     * The number of output columns equals the number of floors.
     */
    public int getColumnLength() {
        return this.floorNameList.size();
    }

    /**
     * The type comes from the id column, and 0 is returned when getColumnIndex finds no id field.
     */
    public int getColumnType(BIDataColumn[] columns) {
        int idColumnIndex = getColumnIndex(columns, idFieldName);
        if (idColumnIndex > -1) {
            return columns[idColumnIndex].getClassType();
        }
        return 0;
    }

    public String getFieldName(int column) {
        // A floor outside 0 to getColumnLength()-1 makes List.get throw IndexOutOfBoundsException.
        return (String) this.floorNameList.get(column);
    }

    /**
     * Every floor reports the id column's size, since each floor stores ids; 0 is returned when
     * the id field is absent.
     */
    public int getColumnSize(int floor, BIDataColumn[] columns) {
        int idColumnIndex = getColumnIndex(columns, idFieldName);
        if (idColumnIndex > -1) {
            return columns[idColumnIndex].getColumnSize();
        }
        return 0;
    }

    public void createIndexMap(long[] position, long tableRow, BIDataColumn[] columns,
                               String rootPath, int indexWidth, int translatorWidth, long autoID) {
        int idColumnIndex = getColumnIndex(columns, this.idFieldName);
        int parentIDColumnIndex = getColumnIndex(columns, this.parentIdFieldName);
        // Work happens only when both fields are found and share a column type; otherwise no floor
        // file is written.
        if (idColumnIndex > -1 && parentIDColumnIndex > -1 && columns[idColumnIndex].getType() == columns[parentIDColumnIndex].getType()) {
            if (columns[idColumnIndex].getType() == BIConstant.COLUMN.STRING) {
                // sm_id and sm_pid give each row's id and parent id by row number. sm over the
                // group file, together with indexArrayReader, forms idMap, which maps an id value
                // to the rows holding it.
                File smId = new File(rootPath, "primary_" + columns[idColumnIndex].getFieldName() + ".fcube");
                File smPId = new File(rootPath, "primary_" + columns[parentIDColumnIndex].getFieldName() + ".fcube");
                final StringReadMappedList sm_id = new StringReadMappedList(smId, tableRow, columns[idColumnIndex].getColumnSize(), autoID);
                final StringReadMappedList sm_pid = new StringReadMappedList(smPId, tableRow, columns[parentIDColumnIndex].getColumnSize(), autoID);
                File sf = new File(rootPath, "group_" + columns[idColumnIndex].getFieldName() + ".fcube");
                SortNIOReadStringList sm = new SortNIOReadStringList(sf, position[idColumnIndex], columns[idColumnIndex].getColumnSize(), autoID);
                GroupValueIndexArrayReader indexArrayReader = new GroupValueIndexArrayReader(TableDataLoader.createColumnIndexPath(rootPath, idColumnIndex), position[idColumnIndex], autoID);
                final StringReadGroupMap idMap = new StringReadGroupMap(sm, indexArrayReader);
                int floorCount = this.getColumnLength();
                StringWriteMappedList[] writeIndexArray = new StringWriteMappedList[floorCount];
                // One writer per floor, each named after its floor name and sized by autoID and
                // the id column's width.
                for (int floor = 0; floor < floorCount; floor++) {
                    File treeF = new File(rootPath, "primary_" + this.getFieldName(floor) + ".fcube");
                    writeIndexArray[floor] = new StringWriteMappedList(treeF, autoID, columns[idColumnIndex].getColumnSize(), autoID);
                }
                for (long i = 0; i < tableRow; i++) {
                    try {
                        // A fresh path and slot array are made per row, so nothing carries over
                        // from the previous row.
                        final List<String> idPath = new ArrayList<String>();
                        Object[] idArray = new Object[floorCount];
                        // Afterwards idPath holds this row's id followed by its ancestors' ids,
                        // nearest first.
                        dealWithID(i, idPath, idMap, sm_id, sm_pid, tableRow);
                        // Fills slots from the last floor backwards with the path's last entries.
                        // With 3 floors, path [C,B,A] gives [C,B,A] and path [B,A] gives
                        // [null,B,A]. Path [D,C,B,A] gives [C,B,A], dropping the row's own id D.
                        int slot = floorCount;
                        for (int j = idPath.size(); j > 0 && slot > 0; j--, slot--) {
                            idArray[slot - 1] = idPath.get(j - 1);
                        }
                        // Null slots are still written, so every row gets an entry in each floor
                        // file.
                        for (int j = 0; j < floorCount; j++) {
                            writeIndexArray[j].add(i, idArray[j]);
                        }
                    } catch (StackOverflowError e) {
                        FRContext.getLogger().error("dead circle at row:" + i, e);
                    }
                }
                // Each floor file is saved before its writer is cleared, and only then are the
                // readers released.
                for (int floor = 0; floor < floorCount; floor++) {
                    writeIndexArray[floor].save();
                    writeIndexArray[floor].clear();
                }
                idMap.clear();
                indexArrayReader.clear();
                sm_id.clear();
                sm_pid.clear();
                sm.clear();
            } else if (columns[idColumnIndex].getType() == BIConstant.COLUMN.NUMBER) {
                // Same flow as the string branch, except row values are read from the
                // group_number_ files and results go to one group_number_ file per floor.
                File smId = new File(rootPath, "group_number_" + columns[idColumnIndex].getFieldName() + ".fcube");
                File smPId = new File(rootPath, "group_number_" + columns[parentIDColumnIndex].getFieldName() + ".fcube");
                final DoubleReadMappedList sm_id = new DoubleReadMappedList(smId, autoID, columns[idColumnIndex].getColumnSize());
                final DoubleReadMappedList sm_pid = new DoubleReadMappedList(smPId, autoID, columns[parentIDColumnIndex].getColumnSize());
                File sf = new File(rootPath, "group_" + columns[idColumnIndex].getFieldName() + ".fcube");
                SortNIOReadDoubleList sm = new SortNIOReadDoubleList(sf, columns[idColumnIndex].getColumnSize(), autoID);
                GroupValueIndexArrayReader indexArrayReader = new GroupValueIndexArrayReader(TableDataLoader.createColumnIndexPath(rootPath, idColumnIndex), position[idColumnIndex], autoID);
                final NumberReadGroupMap idMap = new NumberReadGroupMap(sm, indexArrayReader);
                int floorCount = this.getColumnLength();
                DoubleWriteMappedList[] writeIndexArray = new DoubleWriteMappedList[floorCount];
                for (int floor = 0; floor < floorCount; floor++) {
                    File treeF = new File(rootPath, "group_number_" + this.getFieldName(floor) + ".fcube");
                    writeIndexArray[floor] = new DoubleWriteMappedList(treeF, autoID, autoID);
                }
                for (long i = 0; i < tableRow; i++) {
                    try {
                        final List<Double> idPath = new ArrayList<Double>();
                        Object[] idArray = new Object[floorCount];
                        dealWithID(i, idPath, idMap, sm_id, sm_pid, tableRow);
                        int slot = floorCount;
                        for (int j = idPath.size(); j > 0 && slot > 0; j--, slot--) {
                            idArray[slot - 1] = idPath.get(j - 1);
                        }
                        for (int j = 0; j < floorCount; j++) {
                            writeIndexArray[j].add(i, idArray[j]);
                        }
                    } catch (StackOverflowError e) {
                        FRContext.getLogger().error("dead circle at row:" + i, e);
                    }
                }
                for (int floor = 0; floor < floorCount; floor++) {
                    writeIndexArray[floor].save();
                    writeIndexArray[floor].clear();
                }
                idMap.clear();
                indexArrayReader.clear();
                sm_id.clear();
                sm_pid.clear();
                sm.clear();
            } else if (columns[idColumnIndex].getType() == BIConstant.COLUMN.DATE) {

            }
        }


    }

    // Appends the row's id, then recursively the ids of the rows whose id equals this row's parent id.
    private void dealWithID(long index, final List idPath, final NumberReadGroupMap idMap, final DoubleReadMappedList sm_id, final DoubleReadMappedList sm_pid, final long tableRow) {
        // NaN marks a missing id or parent id. A NaN id adds nothing, and a NaN parent id ends the
        // chain after this row's id.
        double id = sm_id.get(index);
        if (!Double.isNaN(id)) {
            idPath.add(new Double(id));
            double pid = sm_pid.get(index);
            if (!Double.isNaN(pid)) {
                GroupValueIndex gvi = (GroupValueIndex) idMap.get(new Double(pid));
                if (gvi != null) {
                    // The callback recurses for every row the index passes it and always returns
                    // false; rows at or beyond tableRow are ignored. If several rows share the
                    // parent id, all their chains are appended to the same idPath one after
                    // another.
                    gvi.BrokenableTraversal(new BrokenTraversalAction() {
                        public boolean actionPerformed(int row) {
                            if (row < tableRow) {
                                dealWithID(row, idPath, idMap, sm_id, sm_pid, tableRow);
                            }
                            return false;
                        }
                    });
                }
            }
        }
    }

    private void dealWithID(long index, final List idPath, final StringReadGroupMap idMap, final StringReadMappedList sm_id, final StringReadMappedList sm_pid, final long tableRow) {
        // String counterpart of the numeric overload: null instead of NaN marks a missing id or
        // parent id, and idMap is looked up by the parent id string.
        String id = sm_id.get(index);
        if (id != null) {
            idPath.add(id);
            String pid = sm_pid.get(index);
            if (pid != null) {
                GroupValueIndex gvi = (GroupValueIndex) idMap.get(pid);
                if (gvi != null) {
                    gvi.BrokenableTraversal(new BrokenTraversalAction() {
                        public boolean actionPerformed(int row) {
                            if (row < tableRow) {
                                dealWithID(row, idPath, idMap, sm_id, sm_pid, tableRow);
                            }
                            return false;
                        }
                    });
                }
            }
        }
    }


    public static int createTree(ResultSet resultSet, Class aClass) throws Exception {
        // Returns the column count of the preview model built from the same result set, which
        // consumes all its rows.
        return createPreviewTableData(resultSet, aClass).getColumnCount();
    }

    public static DataModel createPreviewTableData(ResultSet resultSet, Class aClass) throws SQLException {
        // Column 1 of the result set becomes the value and column 2 its parent, both typed as
        // aClass. The table is then wrapped with column indexes 0 and 1 as the recursion model's
        // two columns.
        EmbeddedTableData myTable = new EmbeddedTableData();
        myTable.addColumn("a", aClass);
        myTable.addColumn("b", aClass);

        while (resultSet.next()) {
            Object object = resultSet.getObject(1);
            Object parent = resultSet.getObject(2);
            List row = new ArrayList();
            row.add(object);
            row.add(parent);
            myTable.addRow(row);

        }
        return new RecursionDataModel(myTable.createDataModel(Calculator.createCalculator()), 0, 1);
    }

    public String getIdFieldName() {
        return idFieldName;
    }

    public static final BITwoFieldUnionRelation parseJson(JSONObject jo) throws JSONException {
        // The connection, table, field names and floors array are read unconditionally.
        // schema_name is first checked with has and becomes null when absent, matching the null
        // default in readXML.
        String connectionName = jo.getString("connection_name"),
                sourceTableName = jo.getString("table_name");
        String schemaName =  (jo.has("schema_name")? jo.getString("schema_name") : null);
        String idFieldName = jo.getString("id_field_name"),
                parentIdFieldName = jo.getString("parentid_field_name");
        JSONArray floors = jo.getJSONArray("floors");
        // Floors are pushed in array order, so floor i in the JSON becomes floor index i.
        BITwoFieldUnionRelation unionRelation = new BITwoFieldUnionRelation(connectionName, schemaName, sourceTableName,
                idFieldName, parentIdFieldName);
        for (int i = 0; i < floors.length(); i++) {
            unionRelation.pushFloorName(floors.getString(i));
        }
        return unionRelation;
    }

    @Override
    public int getColumnChangedHashCode() {
        // Mixes in both field names and the floor list, so renaming, adding or reordering floors
        // changes the result. Null names count as 0.
        final int prime = 31;
        int result = super.getColumnChangedHashCode();
        result = prime * result + ((idFieldName == null) ? 0 : idFieldName.hashCode());
        result = prime * result + ((parentIdFieldName == null) ? 0 : parentIdFieldName.hashCode());
        result = prime * result + floorNameList.hashCode();
        return result;
    }
}
