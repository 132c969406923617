/*
 * Loads one cube table from its directory. The constructor reads the table description: column
 * definitions from main.fcube, the row count from other.fcube, the slice size from
 * file_parts.fcube and per-column group counts from group_length.fcube. Per-column value readers
 * and group indexes are opened only when a caller first asks for them, through ensure for the
 * table's own index or ensureLinkedIndex for a relation path. The results are cached in indexMap
 * and linkedTableMap, and each map is locked on itself. createLinkedIndexMap writes
 * relation-mapped index files, and release closes every reader and empties both caches.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.SortNIOReadDoubleList;
import com.fr.bi.cube.engine.index.SortNIOReadStringList;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.collection.NumberReadGroupMap;
import com.fr.bi.cube.engine.index.collection.StringReadGroupMap;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.read.DateReadMappedList;
import com.fr.bi.cube.engine.io.read.DoubleReadMappedList;
import com.fr.bi.cube.engine.io.read.GroupValueIndexArrayReader;
import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.cube.engine.io.write.GroupValueIndexArrayWriter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class TableIndex implements Serializable {

    private static final long serialVersionUID = -3167787999944421678L;
    /**
     * Directory holding this table's .fcube files; every relative file name used below is resolved
     * against it.
     */
    private String path;
    // 当前列
    private BIDataColumn[] columns;
    // 行数
    private int rowLength;
    // partialIndex切片的行数
    private int partRowSize;
    // 列序号为filed_index的存储索引文件
    public static final String indexName = "index.index";
    // number的值读取接口
    private DoubleReadMappedList[] mappList;
    // string的值读取接口
    private StringReadMappedList[] stringMappList;
    /**
     * Sorted distinct string values per column. loadIndexs fills this array, and ensure pairs each
     * entry with the column's group index reader to build a StringReadGroupMap.
     */
    private SortNIOReadStringList[] stringGroup;
    /**
     * Sorted distinct number values per column. loadIndexs fills this array, and ensure pairs each
     * entry with the group index reader to build a NumberReadGroupMap.
     */
    private SortNIOReadDoubleList[] numberGroup;
    /**
     * Date value readers per column. Unlike the number and string readers, loadIndexs replaces an
     * entry on every call, not only when the slot is empty.
     */
    private DateReadMappedList[] dateMappList;
    // 列中的gvi数量
    private int[] groupCount;

    // 列序号到索引对象的缓存
    private HashMap indexMap = new HashMap();

    // bi数据文件的tableKey
    private BITableKey tableKey;

    /**
     * Cache of linked index objects, keyed by linked index path plus "_" plus column index. It is
     * locked on itself like indexMap.
     */
    private Map linkedTableMap = new HashMap();

    /**
     * Derives the table directory from the three names through CubeUtils, then delegates to the
     * protected constructor.
     */
    public TableIndex(String connectionName, String dbName, String tableName) {
        this(CubeUtils.createTablePath(connectionName, dbName, tableName), connectionName, dbName, tableName);
    }

    /**
     * The order matters here. loadMain must run first because every array length below comes from
     * columns. loadCount must run before loadPartRowSize because the slice size falls back to
     * rowLength. If main.fcube fails to parse, loadMain only logs the error, columns stays null,
     * and the allocation below throws.
     */
    protected TableIndex(String path, String connectionName, String dbName, String tableName) {
        this.path = path;
        tableKey = new BITableKey(connectionName, dbName, tableName);
        loadMain();
        loadCount();
        loadPartRowSize();
        mappList = new DoubleReadMappedList[columns.length];
        stringMappList = new StringReadMappedList[columns.length];
        stringGroup = new SortNIOReadStringList[columns.length];
        numberGroup = new SortNIOReadDoubleList[columns.length];
        dateMappList = new DateReadMappedList[columns.length];
        loadGroupCount();
    }

    /**
     * Line i of group_length.fcube holds the number of distinct groups in column i. If the reader
     * returns null, every count stays 0, and the index readers built later are then sized for zero
     * groups.
     */
    private void loadGroupCount() {
        File file = new File(path, "group_length.fcube");
        List<String> firstLine = CubeUtils.readFileByLines(file);
        this.groupCount = new int[columns.length];
        if (firstLine != null) {
            int count = firstLine.size();
            for (int i = 0; i < count; i++) {
                groupCount[i] = Integer.parseInt(firstLine.get(i));
            }
        }
    }

    /**
     * Builds the index for one relation. For each column it reads the group index, either from
     * this table's own files when the keys match or from the linked table's files otherwise. It
     * maps each group through the connection and writes the result to connToFile as
     * column_<i>_index.index. Date columns let their DateMapGenerator build and serialize its own
     * linked map. Columns of other types write nothing, but they still clear the cache.
     */
    public void createLinkedIndexMap(File connToFile, File currentConnTableRoot, File linkTableRoot, BITableKey tableKey, BITableKey connTableKey, DirectTableConnection connection) {
        // The keys count as the same table when their hash codes are equal.
        boolean sameTable = tableKey.hashCode() == this.tableKey.hashCode();
        for (int i = 0, len = columns.length; i < len; i++) {
            if (columns[i].getType() == BIConstant.COLUMN.DATE) {
                DateMapGenerator dateMapGenerator = sameTable ? (DateMapGenerator) deSerializeIndex(i) : (DateMapGenerator) deSerializeLinkedIndex(currentConnTableRoot, linkTableRoot, i);
                if (dateMapGenerator != null) {
                    serializeLinkIndex(connToFile, dateMapGenerator.createLinkedIndexMap(connection), createLinkedIndexFileName(i));
                }
            } else if (columns[i].getType() == BIConstant.COLUMN.STRING || columns[i].getType() == BIConstant.COLUMN.NUMBER) {
                // Each group j is translated row-wise through the connection. A group with no
                // mapping is written as an all-empty index of rowLength rows, so the written file
                // keeps exactly groupReader.size() slots in the same order.
                GroupValueIndexArrayReader groupReader = sameTable ? createIndexReader(i) : createLinkedIndexReader(currentConnTableRoot, linkTableRoot, i);
                File file = new File(connToFile, createLinkedIndexFileName(i));
                GroupValueIndexArrayWriter writer = new GroupValueIndexArrayWriter(file.getAbsolutePath(),
                        groupReader.size(), partRowSize);
                GroupValueIndex index;
                for (int j = 0, size = groupReader.size(); j < size; j++) {
                    GroupValueIndex ai = groupReader.get(j);
                    index = CubeUtils.getConnectionIndex(ai, connection);
                    if (index == null) {
                        index = LargeGroupValueIndex.createAllEmptyIndex(rowLength);
                    }
                    writer.put(j, index);
                }
                // Releases the writer and the source reader before the next column opens its own
                // files.
                writer.clear();
                groupReader.clear();
            }
            // Drops and closes every cached column index after each column, so later ensure calls
            // reopen them from disk.
            synchronized (indexMap) {
                clearIndexMap(indexMap);
            }
        }
    }

    /**
     * Opens the column's own index file, sized by the group count from group_length.fcube and
     * sliced by partRowSize.
     */
    private GroupValueIndexArrayReader createIndexReader(int idx) {
        return new GroupValueIndexArrayReader(TableDataLoader.createColumnIndexPath(path, idx), groupCount[idx], partRowSize);
    }

    /**
     * The file under the first directory is preferred, and the second directory is used only when
     * that file is absent. The fallback path is not checked for existence before the reader is
     * built.
     */
    private GroupValueIndexArrayReader createLinkedIndexReader(File linkTableRoot, File currentConnTableRoot, int idx) {
        File linkTableFile = new File(linkTableRoot, createLinkedIndexFileName(idx));
        if (!linkTableFile.exists()) {
            linkTableFile = new File(currentConnTableRoot, createLinkedIndexFileName(idx));
        }
        return new GroupValueIndexArrayReader(linkTableFile.getAbsolutePath(), groupCount[idx], partRowSize);
    }

    /**
     * For example, idx 3 gives "column_3_index.index".
     */
    public static String createLinkedIndexFileName(int idx) {
        return new StringBuffer().append("column").append("_")
                .append(idx).append("_").append(TableIndex.indexName).toString();
    }

    /**
     * Writes the object as gzip-compressed Java serialization, creating the directory if needed. A
     * null object still creates a file holding only the stream header. Write errors are logged,
     * not rethrown, and errors while closing are silently ignored.
     */
    private void serializeLinkIndex(File connectionDir, Serializable serializable, String fileName) {
        FileOutputStream fileOutput = null;
        GZIPOutputStream gz = null;
        ObjectOutputStream objectOutput = null;
        try {
            if (!connectionDir.exists()) {
                connectionDir.mkdirs();
            }
            fileOutput = new FileOutputStream(new File(connectionDir, fileName));
            gz = new GZIPOutputStream(fileOutput);
            objectOutput = new ObjectOutputStream(gz);
            if (serializable != null) {
                objectOutput.writeObject(serializable);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                if (objectOutput != null) {
                    objectOutput.flush();
                    objectOutput.close();
                }
                if (gz != null) {
                    gz.flush();
                    gz.close();
                }
                if (fileOutput != null) {
                    fileOutput.flush();
                    fileOutput.close();
                }
            } catch (Exception e) {

            }
            System.gc();
        }

    }

    /**
     * For number and string columns it only builds a reader and reads nothing yet. For any other
     * type it reads one gzip-serialized object from the column index path, and it returns null
     * after logging if opening or reading fails.
     */
    private Object deSerializeIndex(int idx) {
        if (columns[idx].getType() == BIConstant.COLUMN.NUMBER || columns[idx].getType() == BIConstant.COLUMN.STRING) {
            return createIndexReader(idx);
        } else {
            String path = TableDataLoader.createColumnIndexPath(this.path, idx);
            FileInputStream fileInput = null;
            GZIPInputStream gz = null;
            ObjectInputStream objOutput = null;
            try {
                fileInput = new FileInputStream(path);
                gz = new GZIPInputStream(fileInput);
                objOutput = new ObjectInputStream(gz);
                return objOutput.readObject();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            } finally {
                try {
                    if (fileInput != null) {
                        fileInput.close();
                    }
                    if (gz != null) {
                        gz.close();
                    }
                    if (objOutput != null) {
                        objOutput.close();
                    }
                } catch (IOException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return null;
    }

    /**
     * Opens the value and group readers for one column. If anything throws, releaseIndexs closes
     * every column's readers and both caches, and the call retries with errorCount + 1. Calls with
     * 0, 1 and 2 each get an attempt, so three failures in a row lead to a fourth call that throws
     * the RuntimeException.
     */
    public void loadIndexs(BIDataColumn column, int idx, int errorCount) {
        if (errorCount > 2) {
            throw new RuntimeException("系统可用内存太小，无法映射文件");
        }
        try {
            if (column.getType() == BIConstant.COLUMN.NUMBER) {
                // The number value list and the number group list are always set together, so
                // checking one slot stands for both.
                if (mappList[idx] == null) {
                    mappList[idx] = new DoubleReadMappedList(new File(path, "group_number_" + column.getFieldName()
                            + ".fcube"), rowLength, partRowSize);
                    File groupFile = new File(path, "group_" + column.getFieldName()
                            + ".fcube");
                    numberGroup[idx] = new SortNIOReadDoubleList(groupFile, groupCount[idx], partRowSize);
                }
            } else if (column.getType() == BIConstant.COLUMN.STRING) {
                // stringMappList is assigned last, so a failure while opening stringGroup leaves
                // the slot null and the next call opens both again.
                if (stringMappList[idx] == null) {
                    File groupFile = new File(path, "group_" + column.getFieldName()
                            + ".fcube");
                    stringGroup[idx] = new SortNIOReadStringList(groupFile, groupCount[idx], column.getColumnSize(), partRowSize);
                    File primaryFile = new File(path, "primary_" + column.getFieldName()
                            + ".fcube");
                    stringMappList[idx] = new StringReadMappedList(primaryFile, rowLength, column.getColumnSize(), partRowSize);
                }
            } else if (column.getType() == BIConstant.COLUMN.DATE) {
                // getRowCount returns rowLength, so date readers are sized the same way as the
                // other value lists.
                dateMappList[idx] = new DateReadMappedList(path, column.getFieldName(), getRowCount(), partRowSize);
            }
        } catch (Exception e) {
            releaseIndexs();
            loadIndexs(column, idx, errorCount + 1);
        }

    }

    /**
     * Only the first line of other.fcube is used. If that line does not parse, the error is
     * swallowed and rowLength stays 0.
     */
    private void loadCount() {
        File otherFile = new File(path, "other.fcube");
        List<String> firstLine = CubeUtils.readFileByLines(otherFile);
        if (firstLine.size() > 0) {
            try {
                rowLength = Integer.parseInt(firstLine.get(0));
            } catch (Exception e) {

            }
        }
    }

    /**
     * If file_parts.fcube is empty or does not parse, one slice covers the whole table. For
     * example, with rowLength 1000 the slice size also becomes 1000.
     */
    private void loadPartRowSize() {
        File otherFile = new File(path, "file_parts.fcube");
        List<String> firstLine = CubeUtils.readFileByLines(otherFile);
        if (firstLine.size() > 0) {
            try {
                partRowSize = Integer.parseInt(firstLine.get(0));
            } catch (Exception e) {
                partRowSize = rowLength;
            }
        } else {
            partRowSize = rowLength;
        }
    }

    /**
     * Each line of main.fcube is one JSON column definition, and line order becomes the column
     * index. Every column's database name is overwritten with the table key's name.
     */
    private void loadMain() {
        File main = new File(path, "main.fcube");
        Iterator<String> it = CubeUtils.readFileByLines(main).iterator();
        try {
            List<BIDataColumn> totalColumns = new ArrayList<BIDataColumn>();
            while (it.hasNext()) {
                String jsonString = it.next();
                JSONObject jo = new JSONObject(jsonString);
                BIDataColumn column = new BIDataColumn();
                column.parseJSON(jo);
                column.setDbName(tableKey.getDbName());
                totalColumns.add(column);
            }
            columns = totalColumns.toArray(new BIDataColumn[totalColumns.size()]);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    // 返回行数
    public int getRowCount() {
        return rowLength;
    }

    /**
     * This is a linear scan that returns the first column whose field name matches, or -1 when
     * none does.
     */
    public int getColumnIndex(String fieldName) {
        for (int i = 0, len = columns.length; i < len; i++) {
            if (ComparatorUtils.equals(columns[i].getFieldName(), fieldName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * groupRowIndex is used as a row position in the value readers. ensure runs first so that
     * loadIndexs has opened those readers. Stored NaN numbers and Long.MIN_VALUE dates come back
     * as null, and so does any other column type.
     */
    public Object getRow(int columnIndex, int groupRowIndex) {
        if (columns[columnIndex].getType() == BIConstant.COLUMN.STRING) {
            return getValueByIndex(columnIndex, groupRowIndex);
        } else if (columns[columnIndex].getType() == BIConstant.COLUMN.NUMBER) {
            ensure(columnIndex);
            double number = mappList[columnIndex].get(groupRowIndex);
            return Double.isNaN(number) ? null : new Double(number);
        } else if (columns[columnIndex].getType() == BIConstant.COLUMN.DATE) {
            ensure(columnIndex);
            long l = dateMappList[columnIndex].getDate(groupRowIndex);
            if (l != Long.MIN_VALUE) {
                return new Long(l);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * It prefers the direct row lookup. Only when no row reader is open does it scan every group
     * and return the first key whose bitmap has this row set, which takes time proportional to the
     * number of groups.
     */
    private Object getValueByIndex(int columnIndex, int groupRowIndex) {
        StringReadGroupMap map = (StringReadGroupMap) ensure(columnIndex);
        if (stringMappList[columnIndex] != null) {
            return stringMappList[columnIndex].get(groupRowIndex);
        } else {
            if (map != null) {
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    if (((GroupValueIndex) entry.getValue()).isOneAt(groupRowIndex)) {
                        return entry.getKey();
                    }
                }
            }
        }
        return null;
    }

    // 组装转换每一列 返回gvi
    private Object ensure(int idx) {
        // Double-checked lookup: the first read holds the lock only for the lookup, and the load
        // happens only after a second read under the lock, so each column is deserialized once.
        Integer integeridx = new Integer(idx);
        Object v;
        synchronized (indexMap) {
            v = indexMap.get(integeridx);
        }
        if (v == null) {
            synchronized (indexMap) {
                v = indexMap.get(integeridx);
                if (v == null) {
                    // When available memory falls below the 128 threshold, every cached column
                    // index is closed and dropped before the new one is loaded.
                    if (CubeUtils.getAvailableMemSize() < 128) {
                        clearIndexMap(indexMap);
                        System.gc();
                    }
                    // The entry is cached only after loadIndexs returns. If loadIndexs throws
                    // after its third failure, nothing is stored, and the next call tries again.
                    v = deSerializeIndex(idx);
                    loadIndexs(columns[idx], idx, 0);
                    indexMap.put(integeridx, v);
                }
            }
        }
        // A new wrapper is built on every call around the cached reader and the current group
        // list. Date columns return the deserialized object itself, and unknown types return
        // whatever deSerializeIndex produced.
        if (columns[idx].getType() == BIConstant.COLUMN.STRING) {
            return new StringReadGroupMap(stringGroup[idx], (GroupValueIndexArrayReader) v);
        } else if (columns[idx].getType() == BIConstant.COLUMN.NUMBER) {
            return new NumberReadGroupMap(numberGroup[idx], (GroupValueIndexArrayReader) v);
        }
        return v;
    }

    public boolean contains(String fieldName) {
        return getColumnIndex(fieldName) > -1 ? true : false;
    }

    /**
     * For number columns the key goes through toString into a Double, so an Integer 5 becomes "5"
     * and then 5.0 and matches the stored Double groups. A null key throws on number columns.
     */
    public GroupValueIndex getIndex(int columnIndex, Object key) {
        CubeCollectionGetter collections = (CubeCollectionGetter) ensure(columnIndex);
        if (columns[columnIndex].getType() == BIConstant.COLUMN.NUMBER) {
            key = new Double(key.toString());
        }
        if (collections != null) {
            return (GroupValueIndex) collections.get(key);
        }
        return null;
    }

    /**
     * ensure runs for its side effect of opening the readers. For columns that are not numbers the
     * returned slot stays null.
     */
    public DoubleReadMappedList getMapList(int columnIndex) {
        ensure(columnIndex);
        return mappList[columnIndex];
    }

    public Object loadGroup(BITableRelation[] connectionName, int columnIndex) {
        return ensureLinkedIndex(connectionName, columnIndex);
    }

    /**
     * An empty relation array falls back to the table's own index. Unlike ensure, this method
     * caches the object before loadIndexs runs, so a failed load still leaves the entry in the
     * cache.
     */
    public Object ensureLinkedIndex(BITableRelation[] connectionName, int columnIndex) {
        if (connectionName.length == 0) {
            return ensure(columnIndex);
        }
        String linkedIndexPath = LinkedIndexLoader.createLinkIndexName(path, connectionName);
        // For example, linked path "L" and column 2 give the cache key "L_2".
        String mapkey = new StringBuffer().append(linkedIndexPath).append("_").append(columnIndex).toString();
        Object obj;
        synchronized (linkedTableMap) {
            obj = linkedTableMap.get(mapkey);
        }
        if (obj == null) {
            synchronized (linkedTableMap) {
                obj = linkedTableMap.get(mapkey);
                if (obj == null) {
                    if (CubeUtils.getAvailableMemSize() < 128) {
                        clearIndexMap(linkedTableMap);
                        System.gc();
                    }
                    // The single-directory overload passes the same directory as both roots, so no
                    // fallback directory applies.
                    obj = deSerializeLinkedIndex(new File(linkedIndexPath), columnIndex);
                    linkedTableMap.put(mapkey, obj);
                    loadIndexs(columns[columnIndex], columnIndex, 0);
                }
            }
        }
        if (columns[columnIndex].getType() == BIConstant.COLUMN.STRING) {
            return new StringReadGroupMap(stringGroup[columnIndex], (GroupValueIndexArrayReader) obj);
        } else if (columns[columnIndex].getType() == BIConstant.COLUMN.NUMBER) {
            return new NumberReadGroupMap(numberGroup[columnIndex], (GroupValueIndexArrayReader) obj);
        }
        return obj;
    }

    /**
     * Callers must hold the map's own lock. Group index readers are cleared as they are removed,
     * while other values, such as date maps, are only dropped.
     */
    private void clearIndexMap(Map indexMap) {
        Iterator iter = indexMap.entrySet().iterator();
        while (iter.hasNext()) {
            Object obj = ((Map.Entry) iter.next()).getValue();
            if (obj instanceof GroupValueIndexArrayReader) {
                ((GroupValueIndexArrayReader) obj).clear();
            }
            iter.remove();
        }
    }

    private Object deSerializeLinkedIndex(File currentConnTableRoot, int idx) {
        return deSerializeLinkedIndex(currentConnTableRoot, currentConnTableRoot, idx);
    }

    /**
     * For date and other non-group columns, the file under the first directory wins and the second
     * is the fallback. If the file exists in neither, the method logs an error and returns null.
     */
    private Object deSerializeLinkedIndex(File linkTableRoot, File currentConnTableRoot, int idx) {
        if (columns[idx].getType() == BIConstant.COLUMN.NUMBER || columns[idx].getType() == BIConstant.COLUMN.STRING) {
            return createLinkedIndexReader(linkTableRoot, currentConnTableRoot, idx);
        } else {
            FileInputStream fileInput = null;
            GZIPInputStream gz = null;
            ObjectInputStream objOutput = null;
            Object obj = null;
            try {
                File linkTableFile = new File(linkTableRoot, createLinkedIndexFileName(idx));
                if (!linkTableFile.exists()) {
                    linkTableFile = new File(currentConnTableRoot, createLinkedIndexFileName(idx));
                }
                if (!linkTableFile.exists()) {
                    FRContext.getLogger().error("关联索引不存在，请联系管理员");
                    return obj;
                }
                fileInput = new FileInputStream(linkTableFile);
                gz = new GZIPInputStream(fileInput);
                objOutput = new ObjectInputStream(gz);
                obj = (Serializable) objOutput.readObject();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            } finally {
                try {
                    if (fileInput != null) {
                        fileInput.close();
                    }
                    if (gz != null) {
                        gz.close();
                    }
                    if (objOutput != null) {
                        objOutput.close();
                    }
                } catch (Exception e) {

                }
            }
            return obj;
        }
    }

    /**
     * Returns an empty array when main.fcube could not be parsed.
     */
    public BIDataColumn[] getColumn() {
        return columns != null ? columns : new BIDataColumn[0];
    }

    /**
     * Closes and nulls every reader slot and empties both caches under their locks. The instance
     * stays usable afterwards, because the null slots make loadIndexs and ensure reopen the files
     * on demand.
     */
    public void release() {
        int len = mappList.length;
        for (int i = 0; i < len; i++) {
            if (mappList[i] != null) {
                mappList[i].clear();
                mappList[i] = null;
            }
        }
        len = stringGroup.length;
        for (int i = 0; i < len; i++) {
            if (stringGroup[i] != null) {
                stringGroup[i].clear();
                stringGroup[i] = null;
            }
        }
        len = numberGroup.length;
        for (int i = 0; i < len; i++) {
            if (numberGroup[i] != null) {
                numberGroup[i].clear();
                numberGroup[i] = null;
            }
        }
        len = stringMappList.length;
        for (int i = 0; i < len; i++) {
            if (stringMappList[i] != null) {
                stringMappList[i].clear();
                stringMappList[i] = null;
            }
        }
        len = dateMappList.length;
        for (int i = 0; i < len; i++) {
            if (dateMappList[i] != null) {
                dateMappList[i].clear();
                dateMappList[i] = null;
            }
        }
        synchronized (indexMap) {
            clearIndexMap(indexMap);
        }
        synchronized (linkedTableMap) {
            clearIndexMap(linkedTableMap);
        }
    }

    /**
     * This is the entry point used by the retry path in loadIndexs, and it releases every column,
     * not just the one that failed.
     */
    public void releaseIndexs() {
        release();
    }
}
