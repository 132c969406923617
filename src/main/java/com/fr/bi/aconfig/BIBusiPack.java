/*
 * Holds one named business package: a map from connection name to the business tables chosen from
 * that connection, plus role access entries. The role entries sit in one of two arrays, chosen on
 * every read and write by the DAO control that FSConfig reports: authority_db under
 * HSQLDBDAOControl, authority_tb under TableDataDAOControl, and neither under any other control.
 * Tables are replaced per connection from JSON, removed one at a time, searched by keyword, and
 * written to and read from XML with Connection and RA child elements. containsPrivilege and
 * createFilterJSONCollection turn the package's roles into user-id sets to decide access and
 * collect filters for one user.
 */
package com.fr.bi.aconfig;

import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.fs.FSConfig;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.pinyin.PinYinUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import edu.emory.mathcs.backport.java.util.concurrent.Callable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 业务包定义
 */
public class BIBusiPack implements XMLable {
    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 4767386002109797525L;
    /**
     * Element name that writeXML opens around the whole package.
     */
    public static final String XML_TAG = "BIBusiPack";

    private String name = StringUtils.EMPTY;
    /**
     * Raw map from String connection name to BIBusiTable[], so every read casts. Most update paths
     * drop a connection once it has no tables, but readXML and setTablesJust4TestCase can store an
     * empty array.
     */
    private Map connAndTablesMap = new HashMap();//connection --> tables
    /**
     * 包的角色权限
     */
    private BIRoleAccessability[] authority_db = new BIRoleAccessability[0];
    /**
     * Kept apart from authority_db, so a change of the configured control type exposes a
     * different, independently stored set of roles.
     */
    private BIRoleAccessability[] authority_tb = new BIRoleAccessability[0];

    //名称的拼音首字母
    private transient String pyHeadName;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Computed from getName on the first call and cached after that. Because the field is
     * transient, a deserialized instance starts at null and recomputes it on demand.
     */
    public String getPYName() {
        if (pyHeadName == null) {
            pyHeadName = PinYinUtils.pinyinFirstLetters(getName());
        }
        return pyHeadName;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns null when the connection is unknown, because an empty array is searched instead. A
     * table matches on exact name plus either an equal schema or the literal string "null" for a
     * table whose schema is null. For example, ("c1", "null", "orders") finds an orders table
     * stored with no schema.
     */
    public BIBusiTable getTableByConnectionNameAndTableName(String connName, String schemaName, String name) {
        BIBusiTable[] tables = (BIBusiTable[]) connAndTablesMap.get(connName);
        if (tables == null) {
            tables = new BIBusiTable[0];
        }
        for (int i = 0; i < tables.length; i++) {
            if (ComparatorUtils.equals(tables[i].getName(), name) && (ComparatorUtils.equals(tables[i].getSchema(), schemaName) || ComparatorUtils.equals("null", schemaName) && tables[i].getSchema() == null)) {
                return tables[i];
            }
        }
        return null;
    }

    /**
     * Live iterator over the map's entries (key: connection name, value: BIBusiTable[]), so
     * removing through it removes the connection from this pack.
     */
    public Iterator getConnectionIterator() {
        return connAndTablesMap.entrySet().iterator();
    }

    /**
     * Replaces, rather than merges, the role array of the active control with one entry per JSON
     * object. Under any other control the input is parsed and then discarded.
     */
    public void saveAuthorityByJson(String jsonString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);

        if (FSConfig.getInstance().getControl() instanceof HSQLDBDAOControl) {
            authority_db = new BIRoleAccessability[jsonArray.length()];
            for (int i = 0; i < authority_db.length; i++) {
                authority_db[i] = new BIRoleAccessability();
                authority_db[i].parseJson(jsonArray.getJSONObject(i));
            }
        } else if (FSConfig.getInstance().getControl() instanceof TableDataDAOControl) {
            authority_tb = new BIRoleAccessability[jsonArray.length()];
            for (int i = 0; i < authority_tb.length; i++) {
                authority_tb[i] = new BIRoleAccessability();
                authority_tb[i].parseJson(jsonArray.getJSONObject(i));
            }
        }
    }

    /**
     * Produces {"package_name": name, "authority": [...]}, with one JSON object per role of the
     * active control's array. The authority array stays empty under other controls.
     */
    public JSONObject asJsonWithAuthority() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("package_name", name);
        JSONArray ja = new JSONArray();
        jo.put("authority", ja);

        if (FSConfig.getInstance().getControl() instanceof HSQLDBDAOControl) {
            int length = ArrayUtils.getLength(authority_db);
            for (int i = 0; i < length; i++) {
                ja.put(authority_db[i].asJson());
            }
        } else if (FSConfig.getInstance().getControl() instanceof TableDataDAOControl) {
            int length = ArrayUtils.getLength(authority_tb);
            for (int i = 0; i < length; i++) {
                ja.put(authority_tb[i].asJson());
            }
        }
        return jo;
    }

    public JSONObject asJsonWithTableCount() throws JSONException {
        // The count is the sum of array lengths over all connections. For example, 3 tables under
        // one connection and 2 under another give 5.
        return new JSONObject().put("package_name", name).put("table_count", getCountOfTables());
    }

    /**
     * Emits one entry per table, in the map's iteration order, which a HashMap leaves unspecified.
     * Each table builds its own JSON from the package name, its connection name and isOnlyTable.
     */
    public JSONObject asJsonWithTableNames(boolean isOnlyTable) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("package_name", name);
        JSONArray ja = new JSONArray();
        Iterator iterator = connAndTablesMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry mEntry = (Map.Entry) iterator.next();
            String connName = (String) mEntry.getKey();
            BIBusiTable[] tables = (BIBusiTable[]) mEntry.getValue();
            for (int i = 0; i < tables.length; i++) {
                ja.put(tables[i].asJsonWithFieldCount(name, connName, isOnlyTable));
            }
        }
        jo.put("tables", ja);
        return jo;
    }


    /**
     * The connection must already be a key, otherwise tables is null and the loop throws
     * NullPointerException. Name and schema are compared directly here, so the "null" schema
     * string accepted by the lookup method gets no special handling.
     */
    public void removeTableByTableName(String conn, String tableName, String schemaName) {
        BIBusiTable[] tables = (BIBusiTable[]) connAndTablesMap.get(conn);
        List tableList = new ArrayList();
        for (int i = 0; i < tables.length; i++) {
            BIBusiTable t = tables[i];
            // Every table that matches is skipped, so duplicates of the same name and schema are
            // all removed.
            if (ComparatorUtils.equals(t.getName(), tableName) && ComparatorUtils.equals(t.getSchema(), schemaName)) {
                continue;
            } else {
                tableList.add(t);
            }
        }
        // Rebuilds the array from the survivors, and drops the connection entirely when none are
        // left.
        if (tableList.size() > 0) {
            connAndTablesMap.put(conn, (BIBusiTable[]) tableList.toArray(new BIBusiTable[tableList.size()]));
        } else {
            connAndTablesMap.remove(conn);
        }
    }

    /**
     * Each element of conn_array needs "connection_name" and "tables". Its table list becomes that
     * connection's full list, in JSON order. Connections missing from conn_array keep their tables
     * untouched.
     */
    public void updateTablesByJSONArrayWithoutGenerateCube(JSONArray conn_array) throws JSONException {
        for (int i = 0, length = conn_array.length(); i < length; i++) {
            JSONObject conn_obj = conn_array.getJSONObject(i);
            String connName = conn_obj.getString("connection_name");
            JSONArray tables_array = conn_obj.getJSONArray("tables");
            //没有表的连接直接移除
            if (tables_array.length() == 0) {
                connAndTablesMap.remove(connName);
                continue;
            }
            BIBusiTable[] payTables = (BIBusiTable[]) connAndTablesMap.get(connName);
            if (payTables == null) {
                payTables = new BIBusiTable[0];
            }
            // Indexes the current tables by connection, schema and name, so ones listed again are
            // reused with their existing settings. Example: stored [A, B] and JSON [B, C] keep the
            // same B object, create C and drop A.
            Map savedTables = new HashMap();
            for (int j = 0; j < payTables.length; j++) {
                savedTables.put(new BITableKey(connName, payTables[j].getSchema(), payTables[j].getName()), payTables[j]);
            }
            List bitables = new ArrayList();

            for (int j = 0, tablesLength = tables_array.length(); j < tablesLength; j++) {
                JSONObject tablej = tables_array.getJSONObject(j);//表j
                // Stays null when "schema_name" is absent, which lines up with tables stored
                // without a schema.
                String schemaName = null;
                String tableName = tablej.getString("table_name");
                if (tablej.has("schema_name")) {
                    schemaName = tablej.getString("schema_name");
                }
                BIBusiTable busiTable = (BIBusiTable) savedTables.get(new BITableKey(connName, schemaName, tableName));
                if (busiTable == null) {
                    busiTable = BIBusiTable.createByConnectionNameAndTableName(connName, schemaName, tableName);
                }
                bitables.add(busiTable);
            }
            // Overwrites the previous array for this connection. Earlier connections in the loop
            // are already updated if a later JSON element throws.
            connAndTablesMap.put(connName, (BIBusiTable[]) bitables.toArray(new BIBusiTable[bitables.size()]));
        }
    }

    public void updateTablesByJSONArray(JSONArray conn_array) throws JSONException {
        // Cube generation runs only after the map update returns, so a JSONException skips it.
        updateTablesByJSONArrayWithoutGenerateCube(conn_array);
        CubeManager cubeManager = CubeManager.getInstance();
        cubeManager.generateCubes(false, true);
    }

    /**
     * 查询
     *
     * @param key
     * @param tableName
     * @param connName
     * @param table_list    表的信息
     * @param numberList    数值字段
     * @param dateList      日期字段
     * @param dimensionList 维度字段
     * @throws JSONException
     */
    public void search4MatchedTableName4ViewAndFieldName4View(String key, String tableName, String connName, List table_list, List numberList, List dateList, List dimensionList) throws JSONException {
        // With a non-blank connName only that connection is searched. Otherwise every connection
        // is searched. Each connection's field searches finish before the next connection starts.
        Iterator iterator = connAndTablesMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry mEntry = (Map.Entry) iterator.next();
            String connectionName = (String) mEntry.getKey();
            if (StringUtils.isNotBlank(connName) && !ComparatorUtils.equals(connectionName, connName)) {
                continue;
            }

            BIBusiTable[] tables = (BIBusiTable[]) mEntry.getValue();
            List<FieldSearch> searches = new ArrayList<>();
            for (int i = 0; i < tables.length; i++) {
                // A non-blank tableName limits the search to that exact table and leaves
                // table_list untouched.
                if (StringUtils.isNotBlank(tableName)) {
                    if (!ComparatorUtils.equals(tables[i].getName(), tableName)) {
                        continue;
                    }
                } else {
                    // Matches when the uppercased view name or pinyin initials contain key. key
                    // itself is not uppercased, so a lowercase key cannot match. Example: key
                    // "SAL" matches view name "sales" via "SALES".
                    if (tables[i].getName4View(connectionName).toUpperCase().indexOf(key) >= 0 || tables[i].getPYName(connectionName).toUpperCase().indexOf(key) >= 0) {
                        table_list.add(tables[i].asJsonWithFieldCount(name, connectionName, true));
                    }
                }
                // Every table that passes the name filter gets a field search, whether or not its
                // own name matched the key. All the tasks of one connection share the three result
                // lists.
                BITableTranslater translater = BIConnectionManager.getInstance().getTableTranslater(connectionName, tables[i].getSchema(), tables[i].getName());
                searches.add(new FieldSearch(translater, tables[i], key, connectionName, numberList, dateList, dimensionList));
            }
            try {
                // Runs this connection's tasks through CubeUtils. An interruption is swallowed and
                // the loop moves on to the next connection.
                CubeUtils.calculateThreads(searches);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * 比较包名以及两个包引用的所有数据库和表是否相同
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Roles take no part in equality. A pack differs from another one when its name or its
        // number of connections differs.
        if (!(o instanceof BIBusiPack) || !ComparatorUtils.equals(name, ((BIBusiPack) o).name) || connAndTablesMap.size() != ((BIBusiPack) o).connAndTablesMap.size()) {
            return false;
        }

        Iterator iterator = connAndTablesMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry mEntry = (Map.Entry) iterator.next();
            String connectionName = (String) mEntry.getKey();
            BIBusiTable[] tables = (BIBusiTable[]) mEntry.getValue();
            // Each connection's table array is compared with the array the other pack holds under
            // the same key. With equal map sizes, checking this pack's keys covers both packs.
            if (!ComparatorUtils.equals(tables, ((BIBusiPack) o).connAndTablesMap.get(connectionName))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Writes the BIBusiPack element with its name, then one Connection element per map entry,
        // each holding its tables' XML.
        writer.startTAG(XML_TAG).attr("name", name);

        Iterator iterator = connAndTablesMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry mEntry = (Map.Entry) iterator.next();
            String connectionName = (String) mEntry.getKey();
            BIBusiTable[] tables = (BIBusiTable[]) mEntry.getValue();
            writer.startTAG("Connection").attr("name", connectionName);
            for (int i = 0; i < tables.length; i++) {
                tables[i].writeXML(writer);
            }
            writer.end();
        }

        // Only the active control's roles are written, each inside its own RA element. The other
        // array is not saved by this call.
        if (FSConfig.getInstance().getControl() instanceof HSQLDBDAOControl) {
            int length = ArrayUtils.getLength(authority_db);
            for (int i = 0; i < length; i++) {
                writer.startTAG("RA");
                authority_db[i].writeXML(writer);
                writer.end();
            }
        } else if (FSConfig.getInstance().getControl() instanceof TableDataDAOControl) {
            int length = ArrayUtils.getLength(authority_tb);
            for (int i = 0; i < length; i++) {
                writer.startTAG("RA");
                authority_tb[i].writeXML(writer);
                writer.end();
            }
        }

        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The reader calls this once for the attributes and then once per child node. The
        // attribute pass clears the map and the active role array first, so loading into a reused
        // instance does not mix old and new data.
        if (reader.isAttr()) {
            connAndTablesMap.clear();
            if (FSConfig.getInstance().getControl() instanceof HSQLDBDAOControl) {
                authority_db = new BIRoleAccessability[0];
            } else if (FSConfig.getInstance().getControl() instanceof TableDataDAOControl) {
                authority_tb = new BIRoleAccessability[0];
            }
            name = reader.getAttrAsString("name", StringUtils.EMPTY);
        } else if (reader.isChildNode()) {
            // A nested reader collects only BIBusiTable children and ignores other tags. The
            // result replaces any earlier Connection entry of the same name, and a Connection with
            // no tables stores an empty array.
            if (reader.getTagName().equals("Connection")) {
                final String connName = reader.getAttrAsString("name", StringUtils.EMPTY);
                final List tableList = new ArrayList();

                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if (tagName.equals("BIBusiTable")) {
                                BIBusiTable table = new BIBusiTable();
                                reader.readXMLObject(table);
                                tableList.add(table);
                            }
                        }
                    }
                });
                BIBusiTable[] tables = (BIBusiTable[]) tableList.toArray(new BIBusiTable[tableList.size()]);
                connAndTablesMap.put(connName, tables);
            } else if ("RA".equals(reader.getTagName())) {
                BIRoleAccessability roleAccessability = new BIRoleAccessability();
                reader.readXMLObject(roleAccessability);
                if (FSConfig.getInstance().getControl() instanceof HSQLDBDAOControl) {
                    authority_db = ArrayUtils.add(authority_db, roleAccessability);
                } else if (FSConfig.getInstance().getControl() instanceof TableDataDAOControl) {
                    authority_tb = ArrayUtils.add(authority_tb, roleAccessability);
                }
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references, so the map is replaced and each table cloned. Edits
        // to the copy's tables do not reach the original.
        BIBusiPack clone = (BIBusiPack) super.clone();
        clone.connAndTablesMap = new HashMap();

        Iterator iterator = connAndTablesMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry mEntry = (Map.Entry) iterator.next();
            String connectionName = (String) mEntry.getKey();
            BIBusiTable[] tables = (BIBusiTable[]) mEntry.getValue();
            BIBusiTable[] cloneTables = new BIBusiTable[tables.length];
            for (int i = 0; i < tables.length; i++) {
                cloneTables[i] = (BIBusiTable) tables[i].clone();
            }
            clone.connAndTablesMap.put(connectionName, cloneTables);
        }

        // Only the active control's array is rebuilt with cloned roles. The other array stays
        // shared with the original, and so does an empty active array, since the loop never
        // assigns it.
        List al = new ArrayList();
        if (FSConfig.getInstance().getControl() instanceof HSQLDBDAOControl) {
            int length = ArrayUtils.getLength(authority_db);
            for (int i = 0; i < length; i++) {
                al.add(authority_db[i].clone());
                // The array is rebuilt on every pass, and the last pass leaves one clone per role.
                clone.authority_db = (BIRoleAccessability[]) al.toArray(new BIRoleAccessability[al.size()]);
            }
        } else if (FSConfig.getInstance().getControl() instanceof TableDataDAOControl) {
            int length = ArrayUtils.getLength(authority_tb);
            for (int i = 0; i < length; i++) {
                al.add(authority_tb[i].clone());
                clone.authority_tb = (BIRoleAccessability[]) al.toArray(new BIRoleAccessability[al.size()]);
            }
        }

        return clone;
    }

    /**
     * A null array is stored as an empty one, so later code that reads .length does not meet null.
     */
    protected void setTablesJust4TestCase(String connName, BIBusiTable[] tables) {
        if (tables == null) {
            tables = new BIBusiTable[0];
        }
        connAndTablesMap.put(connName, tables);
    }

    /**
     * Used by asJsonWithTableCount. It adds up the lengths of all arrays, empty ones included.
     */
    private int getCountOfTables() {
        int count = 0;
        Iterator it = connAndTablesMap.values().iterator();
        while (it.hasNext()) {
            BIBusiTable[] tables = (BIBusiTable[]) it.next();
            count += tables.length;
        }
        return count;
    }

    public boolean containsPrivilege(long u_id) throws Exception {
        // The super manager passes without any role check.
        if (u_id == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }

        //判断用户是否属于有权限的角色,如果属于,返回true
        if (FSConfig.getInstance().getControl() instanceof HSQLDBDAOControl) {
            int size = authority_db.length;
            for (int i = 0; i < size; i++) {
                Set set;
                // Type 0 resolves the role's users through company roles, and any other type
                // through custom roles. The id is boxed to Long so that membership can be checked
                // in the returned set.
                if (authority_db[i].getType() == 0) {
                    set = CompanyRoleControl.getInstance().getUsersID(authority_db[i].getRoleId());
                } else {
                    set = CustomRoleControl.getInstance().getUsersID(authority_db[i].getRoleId());
                }
                if (set != null && set.contains(new Long(u_id))) {
                    // Returns on the first role that contains the user. No roles, or a control of
                    // neither type, gives false.
                    return true;
                }
            }
        } else if (FSConfig.getInstance().getControl() instanceof TableDataDAOControl) {
            int size = authority_tb.length;
            for (int i = 0; i < size; i++) {
                Set set;
                if (authority_tb[i].getType() == 0) {
                    set = CompanyRoleControl.getInstance().getUsersID(authority_tb[i].getRoleId());
                } else {
                    set = CustomRoleControl.getInstance().getUsersID(authority_tb[i].getRoleId());
                }
                if (set != null && set.contains(new Long(u_id))) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * 收集用户所属角色的过滤条件
     */
    public List createFilterJSONCollection(long u_id) throws Exception {
        List result = new ArrayList();
        // An empty list for the super manager means no filters apply.
        if (u_id == UserControl.getInstance().getSuperManagerID()) {
            return result;
        }

        if (FSConfig.getInstance().getControl() instanceof HSQLDBDAOControl) {
            int size = authority_db.length;
            for (int i = 0; i < size; i++) {
                Set set;
                if (authority_db[i].getType() == 0) {
                    set = CompanyRoleControl.getInstance().getUsersID(authority_db[i].getRoleId());
                } else {
                    set = CustomRoleControl.getInstance().getUsersID(authority_db[i].getRoleId());
                }
                // Unlike containsPrivilege, every matching role contributes. Filters are
                // concatenated in role order and duplicates are kept.
                if (set != null && set.contains(new Long(u_id))) {
                    result.addAll(authority_db[i].createFilterJSONCollection());
                }
            }
        } else if (FSConfig.getInstance().getControl() instanceof TableDataDAOControl) {
            int size = authority_tb.length;
            for (int i = 0; i < size; i++) {
                Set set;
                if (authority_tb[i].getType() == 0) {
                    set = CompanyRoleControl.getInstance().getUsersID(authority_tb[i].getRoleId());
                } else {
                    set = CustomRoleControl.getInstance().getUsersID(authority_tb[i].getRoleId());
                }
                if (set != null && set.contains(new Long(u_id))) {
                    result.addAll(authority_tb[i].createFilterJSONCollection());
                }
            }
        }
        return result;
    }

    /**
     * One task for CubeUtils that runs a single table's field-name search. It hands the table the
     * translater, the keyword, the enclosing pack's name, the connection name (held in dbName) and
     * the three shared result lists, with the dimension list received as stringList. call always
     * returns null, because the results land in those lists.
     */
    private class FieldSearch implements Callable {
        private BIBusiTable table;
        private String keyword;
        private String dbName;
        private List numberList, dateList, stringList;
        private BITableTranslater trans;

        private FieldSearch(BITableTranslater trans, BIBusiTable table, String keyword, String dbName, List numberList, List dateList, List stringList) {
            this.trans = trans;
            this.table = table;
            this.keyword = keyword;
            this.dbName = dbName;
            this.numberList = numberList;
            this.dateList = dateList;
            this.stringList = stringList;
        }

        @Override
        public Object call() throws Exception {
            table.search4MatchedFieldViewName(trans, keyword, name, dbName, numberList, dateList, stringList);
            return null;
        }
    }
}
