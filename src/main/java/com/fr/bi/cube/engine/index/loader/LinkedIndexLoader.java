/*
 * Builds linked indexes for one cube table. It walks the import relations that start from that
 * table depth first and writes one nested directory for each relation step. generateCube resolves
 * the table's temporary and final linkedindex directories. dealWithMoreTable and its twin, which
 * skips self relations, then recurse through the relations from BIConnectionManager. They carry
 * three things: the root key, the last table whose index was built, and the relation path pending
 * since then. When a target table is in the cube and its index is forced, missing or stale, the
 * pending path is chained into a DirectTableConnection and passed to the root TableIndex, and a
 * version file is written. The inner TableIndexLoader caches TableIndex objects per table for the
 * whole walk, and releaseAll empties it afterwards.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.BIFieldDefine;
import com.fr.bi.data.BITableDefine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LinkedIndexLoader implements CubeGenerator {

    /**
     * Identify the root table whose linked indexes are built.
     */
    private String dbName, tableName;
    /**
     * When true, every reachable step is rebuilt even if its destination directory passes
     * checkVersion.
     */
    private boolean forceGenerate;
    private String schema;

    public LinkedIndexLoader(String dbName, String schema, String tableName, boolean forceGenerate) {
        this.dbName = dbName;
        this.tableName = tableName;
        this.schema = schema;
        this.forceGenerate = forceGenerate;
    }

    public void generateCube() {
        // Output goes to the table's temporary path, while up-to-date checks look at the table's
        // final path; both end in a "linkedindex" directory.
        String basePath = new StringBuffer().append(CubeUtils.createTableTempPath(dbName, schema, tableName)).
                append(File.separator).append("linkedindex").toString();
        String dest = new StringBuffer().append(CubeUtils.createTablePath(dbName, schema, tableName)).
                append(File.separator).append("linkedindex").toString();
        File fileIndex = new File(basePath);
        if (!fileIndex.exists()) {
            fileIndex.mkdirs();
        }
        BITableKey key = new BITableKey(dbName, schema, tableName);

        TableIndexLoader tableIndexLoader = new TableIndexLoader();
        HashSet set = new HashSet();
        // getTableIndex returns null only when loading fails, so an unreadable root index skips
        // the whole walk.
        if (tableIndexLoader.getTableIndex(key) != null) {
            // At the start the root is both the prime table and the current table, the anchor
            // table and anchor directories are the root's own, and the pending path is empty.
            dealWithMoreTable(key, key, tableIndexLoader, set, key, new ArrayList<BITableRelation>(), fileIndex, new File(dest), fileIndex, new File(dest));
        }
        // Runs after the walk so every TableIndex opened during the recursion is released and
        // dropped from the cache.
        tableIndexLoader.releaseAll();
    }


    /**
     * Visits each import relation of foreignKey. The relation is appended to a copy of the pending
     * path; the index is built if needed, and the walk recurses into the relation's foreign table.
     * preTK, preTableTemp and preDest name the last step built in this walk.
     */
    private void dealWithMoreTable(BITableKey primeKey, BITableKey foreignKey, TableIndexLoader tableIndexLoader, Set set, BITableKey preTK, ArrayList<BITableRelation> arrayList, File fileIndex, File dest, File preTableTemp, File preDest) {
        Iterator<BITableRelation> iterator = BIConnectionManager.getInstance().getImportConnectionIterator(foreignKey);
        while (iterator.hasNext()) {
            BITableKey preTK_tmp = preTK;
            File preTableTemp_tmp = preTableTemp;
            File preDest_tmp = preDest;
            BITableRelation connection = iterator.next();

            // A copy is needed so that sibling relations at the same level do not add to each
            // other's path.
            ArrayList<BITableRelation> arrayList_tmp = (ArrayList<BITableRelation>) arrayList.clone();
            arrayList_tmp.add(connection);
            BITableKey foreignKey_tmp = connection.getForeignKey().createKey();

            String linkIndexName = createLinkIndexName(connection);
            // Each step's directory is nested under its parent step's directory, so the directory
            // chain mirrors the relation chain.
            File fileIndex_tmp = new File(fileIndex, linkIndexName);
            File dest_tmp = new File(dest, linkIndexName);

            DirectTableConnection tableConnection = null;
            // Tables absent from the cube get no index, but the walk below still descends through
            // them with a longer pending path.
            if (CubeUtils.containsTable(foreignKey_tmp)) {
                TableIndex tableIndex = tableIndexLoader.getTableIndex(primeKey);
                // Rebuilds when forced, when the destination directory is missing, or when its
                // version file or per-column files fail checkVersion.
                if (forceGenerate || !dest_tmp.exists() || !checkVersion(dest_tmp, tableIndex)) {
                    if (!fileIndex_tmp.exists()) {
                        fileIndex_tmp.mkdirs();
                    }
                    try {
                        tableConnection = tableIndexLoader.createDirectTableConnection(arrayList_tmp);
                        // 日志记录关联索引开始
                        FRContext.getLogger().info("开始生成表" + primeKey.getDbName() + "." + primeKey.getSchema() + "." + primeKey.getTableName() + "至表：" + foreignKey_tmp.getDbName() + "." + foreignKey_tmp.getSchema() + "." + foreignKey_tmp.getTableName() + "关联索引");
                        long startTime = System.currentTimeMillis();

                        // Indexes from the root across the pending path, building on the previous
                        // built step's temp and destination directories and table key.
                        tableIndex.createLinkedIndexMap(fileIndex_tmp, preTableTemp_tmp, preDest_tmp, preTK_tmp, foreignKey_tmp, tableConnection);
                        // After a successful build this step becomes the anchor and the pending
                        // path restarts empty. A step that is skipped or fails leaves the old
                        // anchor, so the next level gets the longer path.
                        preTK_tmp = foreignKey_tmp;
                        preTableTemp_tmp = fileIndex_tmp;
                        preDest_tmp = dest_tmp;
                        arrayList_tmp = new ArrayList<BITableRelation>();
                        // 结束时日志
                        long seconds = System.currentTimeMillis() - startTime;
                        FRContext.getLogger().info(primeKey.getDbName() + "." + primeKey.getSchema() + "." + primeKey.getTableName() + "至表：" + foreignKey_tmp.getDbName() + "." + foreignKey_tmp.getSchema() + "." + foreignKey_tmp.getTableName() + "关联索引生成完毕，耗时：" + (float) (seconds / 1000) + "秒");
                        // Written only after the build and log succeed, so a step that failed has
                        // no new version file.
                        writeVersionCheck(fileIndex_tmp);
                    } catch (Throwable e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    } finally {
                        if (tableConnection != null) {
                            // The chained connection is released whether the build succeeded or
                            // not.
                            tableConnection.release();
                        }
                    }
                }
            }
            // After a self relation, the next level skips self relations, so one is never followed
            // twice in a row and the walk cannot loop on it.
            if (!connection.isSelfRelation()) {
                dealWithMoreTable(primeKey, foreignKey_tmp, tableIndexLoader, set, preTK_tmp, arrayList_tmp, fileIndex_tmp, dest_tmp, preTableTemp_tmp, preDest_tmp);
            } else {
                dealWithMoreTableWithOutSelfRelation(primeKey, foreignKey_tmp, tableIndexLoader, set, preTK_tmp, arrayList_tmp, fileIndex_tmp, dest_tmp, preTableTemp_tmp, preDest_tmp);
            }
        }

    }

    /**
     * Same step as dealWithMoreTable, except that self relations of foreignKey are skipped. Every
     * remaining relation is handed back to dealWithMoreTable.
     */
    private void dealWithMoreTableWithOutSelfRelation(BITableKey primaryKey, BITableKey foreignKey, TableIndexLoader tableIndexLoader, Set set, BITableKey preTK, ArrayList<BITableRelation> arrayList, File fileIndex, File dest, File preTableTemp, File preDest) {

        Iterator<BITableRelation> iterator = BIConnectionManager.getInstance().getImportConnectionIterator(foreignKey);
        while (iterator.hasNext()) {
            BITableKey preTK_tmp = preTK;
            File preTableTemp_tmp = preTableTemp;
            File preDest_tmp = preDest;
            BITableRelation connection = iterator.next();
            if (connection.isSelfRelation()) {
                continue;
            }
            ArrayList<BITableRelation> arrayList_tmp = (ArrayList<BITableRelation>) arrayList.clone();
            arrayList_tmp.add(connection);
            BITableKey foreignKey_tmp = connection.getForeignKey().createKey();

            String linkIndexName = createLinkIndexName(connection);
            File fileIndex_tmp = new File(fileIndex, linkIndexName);
            File dest_tmp = new File(dest, linkIndexName);
            DirectTableConnection tableConnection = null;
            if (CubeUtils.containsTable(foreignKey_tmp)) {
                TableIndex tableIndex = null;
                tableIndex = tableIndexLoader.getTableIndex(primaryKey);
                if (forceGenerate || !dest_tmp.exists() || !checkVersion(dest_tmp, tableIndex)) {
                    if (!fileIndex_tmp.exists()) {
                        fileIndex_tmp.mkdirs();
                    }
                    try {
                        tableConnection = tableIndexLoader.createDirectTableConnection(arrayList_tmp);
                        // 日志记录关联索引开始
                        FRContext.getLogger().info("开始生成表" + primaryKey.getDbName() + "." + primaryKey.getSchema() + "." + primaryKey.getTableName() + "至表：" + foreignKey_tmp.getDbName() + "." + foreignKey_tmp.getSchema() + "." + foreignKey_tmp.getTableName() + "关联索引");
                        long startTime = System.currentTimeMillis();

                        tableIndex.createLinkedIndexMap(fileIndex_tmp, preTableTemp_tmp, preDest_tmp, preTK_tmp, foreignKey_tmp, tableConnection);
                        preTK_tmp = foreignKey_tmp;
                        preTableTemp_tmp = fileIndex_tmp;
                        preDest_tmp = dest_tmp;
                        arrayList_tmp = new ArrayList<BITableRelation>();
                        // 结束时日志
                        long seconds = System.currentTimeMillis() - startTime;
                        FRContext.getLogger().info(primaryKey.getDbName() + "." + primaryKey.getSchema() + "." + primaryKey.getTableName() + "至表：" + foreignKey_tmp.getDbName() + "." + foreignKey_tmp.getSchema() + "." + foreignKey_tmp.getTableName() + "关联索引生成完毕，耗时：" + (float) (seconds / 1000) + "秒");
                        writeVersionCheck(fileIndex_tmp);
                    } catch (Throwable e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    } finally {
                        if (tableConnection != null) {
                            tableConnection.release();
                        }
                    }
                }
            }
            dealWithMoreTable(primaryKey, foreignKey_tmp, tableIndexLoader, set, preTK_tmp, arrayList_tmp, fileIndex_tmp, dest_tmp, preTableTemp_tmp, preDest_tmp);


        }
    }


    /**
     * Joins both fields' db, schema, table and field with "_" around a "TO" marker. For example,
     * d.s.a.id to d.s.b.aid gives "linkedindexd_s_a_id_TO_d_s_b_aid"; no separator follows the
     * prefix.
     */
    public static String createLinkIndexName(BITableRelation connection) {
        BIFieldDefine primField = connection.getPrimaryKey();
        BIFieldDefine forField = connection.getForeignKey();
        return new StringBuffer().append("linkedindex").append(primField.getDbName()).
                append("_").append(primField.getSchema()).append("_").
                append(primField.getTableName()).append("_").
                append(primField.getFieldName()).append("_").append("TO").
                append("_").append(forField.getDbName()).
                append("_").append(forField.getSchema()).append("_").
                append(forField.getTableName()).append("_").
                append(forField.getFieldName()).toString();
    }

    /**
     * Rebuilds the nested directory path that the walk creates for a relation chain: basePath,
     * then "linkedindex", then one directory per relation.
     */
    public static String createLinkIndexName(String basePath, BITableRelation[] relations) {
        StringBuffer linkIndex = new StringBuffer();
        linkIndex.append(basePath).append(File.separator).append("linkedindex").append(File.separator).append(createLinkIndexName(relations));
        return linkIndex.toString();
    }

    private static String createLinkIndexName(BITableRelation[] relations) {
        StringBuffer idxName = new StringBuffer();
        for (BITableRelation relation : relations) {
            idxName.append(createLinkIndexName(relation));
            idxName.append(File.separator);
        }
        // Drops the trailing separator; an empty array makes the end index -1, and substring
        // throws StringIndexOutOfBoundsException.
        return idxName.substring(0, idxName.length() - 1);
    }

    /**
     * Up to date only if version_index.fcube exists, its first line parses to 21 and every column
     * file exists. A missing or empty file, an unparsable line or any exception (including a null
     * tableIndex) yields false.
     */
    private boolean checkVersion(File fileIndex, TableIndex tableIndex) {
        try {
            File versionFile = new File(fileIndex, "version_index.fcube");
            if (!versionFile.exists()) {
                return false;
            }
            List<String> strings = CubeUtils.readFileByLines(versionFile);
            if (strings.size() > 0) {
                int ver = Integer.parseInt(strings.get(0));
                if (ver == 21) {
                    return checkColumn(fileIndex, tableIndex);
                }
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Uses the root table's column count; a linked-index file must exist for each index from 0 to
     * the count minus 1.
     */
    private boolean checkColumn(File dest, TableIndex tableIndex) {
        BIDataColumn[] columns = tableIndex.getColumn();
        int len = columns.length;
        for (int i = 0; i < len; i++) {
            File content = new File(dest, TableIndex.createLinkedIndexFileName(i));
            if (!content.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the single line "21" that checkVersion compares against. It is written into the given
     * directory, which the walk passes as the step's temporary directory.
     */
    private void writeVersionCheck(File fileIndex) {
        if (!fileIndex.exists()) {
            fileIndex.mkdirs();
        }
        File version = new File(fileIndex, "version_index.fcube");
        List<String> versionLs = new ArrayList<String>();
        versionLs.add(String.valueOf(21));
        ListWriter.writeValueListToFile(versionLs, version);
    }

    @Override
    public void release() {

    }

    private class TableIndexLoader {

        /**
         * Cache of TableIndex keyed by the table definition's createKey result; each table is
         * opened at most once per walk until releaseAll.
         */
        private Map indexMap;

        private TableIndexLoader() {
            indexMap = new ConcurrentHashMap();
        }

        /**
         * On a cache miss, the temporary path is used if it holds version_cube.fcube; otherwise
         * the final table path is used. The new index is then cached. If construction throws, a
         * generic error is logged without the exception and null is returned.
         */
        public TableIndex getTableIndex(BITableDefine definition) {
            TableIndex tableIndex = (TableIndex) indexMap.get(definition.createKey());
            try {
                if (tableIndex != null) {
                    return tableIndex;
                }
                String tempPath = CubeUtils.createTableTempPath(definition.getDbName(), definition.getSchema(), definition.getTableName());
                File dest = new File(tempPath, "version_cube.fcube");
                if (!dest.exists()) {
                    tempPath = CubeUtils.createTablePath(definition.getDbName(), definition.getSchema(), definition.getTableName());
                }
                tableIndex = new TableIndex(tempPath, definition.getDbName(), definition.getSchema(), definition.getTableName());
                indexMap.put(definition.createKey(), tableIndex);
                return tableIndex;
            } catch (Exception e) {
                FRContext.getLogger().error("Cube存在问题，请查看日志检查数据连接等");
            }
            return tableIndex;
        }

        /**
         * 按关联顺序串联各表连接，返回链首的连接
         *
         * @param arrayList 关联路径
         * @return 第一个连接
         */
        private DirectTableConnection createDirectTableConnection(List<BITableRelation> arrayList) {
            // Each relation becomes a connection linked to its successor with setNext. An empty
            // list leaves this null, so null is returned.
            DirectTableConnection preConnection = null;
            for (BITableRelation connection : arrayList) {
                DirectTableConnection tableConnection = createConnection(connection);
                if (tableConnection == null) {
                    // Fails the whole chain when any relation's field or table index cannot be
                    // resolved; the calling step then catches and logs the exception.
                    throw new IllegalStateException("relation field or table index not found: " + createLinkIndexName(connection));
                }
                if (preConnection != null) {
                    preConnection.setNext(tableConnection);
                }
                preConnection = tableConnection;
            }

            //找出第一个TableConnection
            while (preConnection != null && preConnection.getLast() != null) {
                preConnection = preConnection.getLast();
            }
            return preConnection;
        }

        private DirectTableConnection createConnection(BITableRelation connection) {
            BIAbstractFieldDefine primKey = connection.getPrimaryKey();
            BIAbstractFieldDefine forKey = connection.getForeignKey();
            int primColIndex = getFieldIndex(primKey);
            int forColIndex = getFieldIndex(forKey);
            // A column index of -1 means either the table index failed to load or it has no column
            // with that field name; both sides must resolve.
            if (primColIndex != -1 && forColIndex != -1) {
                return new DirectTableConnection(primKey, primColIndex, getTableIndex(primKey), forKey, forColIndex, getTableIndex(forKey));
            }
            return null;
        }

        /**
         * Returns -1 when the table index is missing; otherwise it returns the result of
         * getColumnIndex for the field name.
         */
        private int getFieldIndex(BIAbstractFieldDefine field) {
            TableIndex tableIndex = getTableIndex(field);
            if (tableIndex != null) {
                return tableIndex.getColumnIndex(field.getFieldName());
            }
            return -1;
        }

        public void releaseAll() {
            for (Iterator iterator = indexMap.entrySet().iterator(); iterator.hasNext(); ) {
                TableIndex tableIndex = (TableIndex) ((java.util.Map.Entry) iterator.next()).getValue();
                // Each index is released before removal, so the map ends empty.
                tableIndex.release();
                iterator.remove();
            }

            // Asks the JVM to collect the released index memory.
            System.gc();
        }
    }
}
