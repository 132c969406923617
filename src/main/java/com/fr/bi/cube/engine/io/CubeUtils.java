/*
 * Static helpers for the cube index engine. They build per-group row indexes from memory-mapped
 * column files, follow group indexes along chains of table relations, and search the relation
 * graph for every chain between two tables. They also build cube directory paths, move or copy
 * cube files, and supply date, memory and chart-table helpers. The index builders pick a dense
 * bitmap form (SmallGroupValueIndex, one long per 64 rows per group) or a sparse row-list form
 * (LargeGroupValueIndex or IDGroupValueIndex) from the group count and the average rows per group.
 * They then hand each group's index to a GroupValueIndexArrayWriter at the group's position in the
 * sorted key list. The only shared state is the fixed thread pool used by calculateThreads.
 */
package com.fr.bi.cube.engine.io;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.userInfo.BILoginUserInfo;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IDGroupValueIndex;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.SmallGroupValueIndex;
import com.fr.bi.cube.engine.index.SortNIOReadDoubleList;
import com.fr.bi.cube.engine.index.SortNIOReadStringList;
import com.fr.bi.cube.engine.index.TraversalAction;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.GroupReader;
import com.fr.bi.cube.engine.index.loader.GroupWriter;
import com.fr.bi.cube.engine.io.read.DoubleReadMappedList;
import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.cube.engine.io.write.GroupValueIndexArrayWriter;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.result.filter.NodeFilter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BITableDefine;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.BINameTargetAndDimension;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.BIChartDefine;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.stable.ArrayUtils;

import edu.emory.mathcs.backport.java.util.concurrent.ExecutorService;
import edu.emory.mathcs.backport.java.util.concurrent.Executors;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import sun.misc.Unsafe;

public class CubeUtils {

    /**
     * One pool serves every caller of calculateThreads, so at most 20 submitted tasks run at a
     * time and the rest wait in its queue.
     */
    private static final ExecutorService threadPool = Executors.newFixedThreadPool(20);


    /**
     * Blocks until every task in the collection has finished, and returns the futures in the
     * collection's iteration order; the elements must be Callable, as invokeAll requires.
     */
    public static List calculateThreads(Collection collection) throws InterruptedException {
        return threadPool.invokeAll(collection);
    }

    /**
     * 清理缓冲区
     * @param buffer 缓冲区
     */
    public static void un_map(final MappedByteBuffer buffer) {
        if (buffer != null) {
            // Pushes changes made through the mapping back to the file before the mapping is
            // released, so written data is not dropped with it.
            buffer.force();
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    try {
                        // The Unsafe singleton is read through its private field by reflection;
                        // invokeCleaner then releases the direct buffer's mapping at once rather
                        // than at garbage collection, so the file can be renamed or deleted
                        // afterwards. The buffer must not be touched after this call.
                        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
                        theUnsafe.setAccessible(true);
                        ((Unsafe) theUnsafe.get(null)).invokeCleaner(buffer);
                    } catch (Exception e) {
                        // On failure the error is only logged and the mapping stays until the
                        // buffer is collected.
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                    return null;
                }
            });
        }
    }


    /**
     * 根据传入的关联关系构造一个直接关联对象
     * @param relation
     * @return
     */
    public static DirectTableConnection createConnection(BITableRelation relation) {
        // The primary-key side is treated as the current table and the foreign-key side as the
        // next one; each side's field index comes from the CubeIndexLoader singleton.
        BIAbstractFieldDefine current = relation.getPrimaryKey();
        BIAbstractFieldDefine nextColumn = relation.getForeignKey();
        return new DirectTableConnection(current, CubeIndexLoader.getInstance().getFieldIndex(current), nextColumn, CubeIndexLoader.getInstance().getFieldIndex(nextColumn));
    }


    /**
     * 判断当前表是否存在于所有商业包关联当中
     * @param tableKey 表元信息
     * @return
     */
    public static boolean containsTable(BITableKey tableKey) {
        // Tables are compared by hashCode alone, so any BITableKey with an equal hash counts as a
        // match.
        for (BIBusiPack busiPack : BIBusiPackManager.getInstance().getAllGeneratingBIPack()) {
            if (busiPack != null) {
                Iterator iterator = busiPack.getConnectionIterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String dbName = (String) entry.getKey();
                    BIBusiTable[] bibusitables = (BIBusiTable[]) entry.getValue();
                    for (int k = 0, len = bibusitables.length; k < len; k++) {
                        String tableName = bibusitables[k].getName();
                        String schema = bibusitables[k].getSchema();
                        BITableKey key = new BITableKey(dbName, schema, tableName);
                        if (tableKey.hashCode() == key.hashCode()) {
                            return true;
                        }
                    }
                }
            }
        }
        // If no business pack holds the table, the login-user table also counts, but only when a
        // table data source is configured for it.
        BILoginUserInfo info = BIConnectionManager.getInstance().getLoginUserInfo();
        return info != null && info.getTableDataSource() != null && (tableKey.hashCode() == info.getTableKey().hashCode());
    }

    /**
     * 获取开始的表列表
     * @param cols
     * @param td
     * @return
     */
    public static List getStartTableList(ColumnKey[] cols, BITableDefine td) {
        // Starts the upward walk with an empty column path.
        return getStartTableList(new ArrayList(), cols, td);
    }

    /**
     * 获取开始的表列表
     * @param parent 父列表
     * @param cols 列去匹配
     * @param td 表信息
     * @return
     */
    private static List getStartTableList(ArrayList parent, ColumnKey[] cols, BITableDefine td) {
        // Climbs from td through its foreign connections to each relation's primary-key table and
        // collects one column path per top table reached. At each level, the columns of cols that
        // sit on td are appended to parent, and each branch recurses with its own clone so sibling
        // branches never see each other's additions. Example: cols on tables A and B, where B has
        // one relation whose primary key is on A and A has none. The call for B adds B's columns,
        // recurses to A, adds A's columns, and returns [[B columns, A columns]].
        Iterator itr = BIConnectionManager.getInstance().getForeignConnectionIterator(td.getDbName(), td.getSchema(), td.getTableName());
        List l = new ArrayList();
        for (int i = 0, len = cols.length; i < len; i++) {
            // The key depends only on td, so it is the same on every pass.
            BITableKey key = td.createKey();
            if (cols[i].createKey().hashCode() == key.hashCode()) {
                parent.add(cols[i]);
            }
        }
        boolean isStart = true;

        while (itr.hasNext()) {
            BIAbstractFieldDefine field = ((BITableRelation) itr.next()).getPrimaryKey();
            l.addAll(getStartTableList((ArrayList) parent.clone(), cols, field));
            isStart = false;
        }
        // isStart stays true only when td has no foreign connection, so only such top tables
        // contribute their accumulated path as a result.
        if (isStart) {
            l.add(parent);
        }

        return l;
    }

    /**
     * 计算文件分块数
     * @param rowCount 行个数
     * @param rowCountPerNode 每块的行数
     * @return
     */

    public static int createFilePartsValue(long rowCount, long rowCountPerNode) {
        // Ceiling division with a floor of one part: 0 rows gives 1, 2000 rows at 1000 per part
        // gives (1999 / 1000) + 1 = 2, and 2500 rows gives 3. rowCountPerNode must be positive.
        return (int) (rowCount == 0 ? 1 : ((rowCount - 1) / rowCountPerNode) + 1);
    }


    /**
     * 从文件读取分组值列表
     */

    public static List readFileByLines(File lastFile) {
        // Never returns null: a missing reader or a missing value list both yield a new empty
        // list.
        GroupReader reader = GroupReader.readFromFile(lastFile);
        if (reader != null) {
            List totalTempValueList = reader.getValueList();
            return totalTempValueList == null ? new ArrayList() : totalTempValueList;
        } else {
            return new ArrayList();
        }
    }

    /**
     * 取里列表的并集
     * @param a 列表A
     * @param b 列表B
     * @return
     */
    public static ColumnKey[] union(ColumnKey[] a, ColumnKey[] b) {
        // The result keeps a's order, then appends the elements of b that a does not contain by
        // equals. Duplicates already inside a are kept. Example: a = [x, y], b = [y, z] gives [x,
        // y, z]. Every branch returns a fresh array, and two null inputs give an empty one.
        if (a == b && a != null) {
            return a.clone();
        } else if (a == null || a.length == 0) {
            return b == null ? new ColumnKey[0] : b.clone();
        } else if (b == null || b.length == 0) {
            return a.clone();
        }
        List lt = new ArrayList();
        for (ColumnKey anA : a) {
            lt.add(anA);
        }
        for (ColumnKey aB : b) {
            if (!lt.contains(aB)) {
                lt.add(aB);
            }
        }
        return (ColumnKey[]) lt.toArray(new ColumnKey[lt.size()]);
    }

    /**
     * 取列表a与列表b的并集
     * @param a 列表a
     * @param b 列表B
     * @return
     */
    public static IntList union(IntList a, IntList b) {
        // Same shape as the ColumnKey version, but for int rows: a's values come first, then b's
        // values not already present by contain. Clone failures are only printed. Two null inputs
        // give null rather than an empty list.
        if (a == b && a != null) {
            try {
                return (IntList) a.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        } else if (a == null || a.size() == 0) {
            try {
                return b == null ? null : (IntList) b.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        } else if (b == null || b.size() == 0) {
            try {
                return (IntList) a.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        IntList lt = null;
        try {
            lt = (IntList) a.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        int bLen = b.size();
        for (int i = 0; i < bLen; i++) {
            int index = b.get(i);
            if (!lt.contain(index)) {
                lt.add(index);
            }

        }
        return lt;
    }

    /**
     * 将两个数组合并成一个数组
     * @param a 数组a
     * @param b 数组b
     * @return
     */
    public static String[] union(String[] a, String[] b) {
        // When b is empty, a itself is returned rather than a copy. Otherwise a must be non-null,
        // and the result is a's strings followed by b's strings not already present.
        if (ArrayUtils.isEmpty(b)) {
            return a;
        }
        List c = new ArrayList(a.length);
        for (String aA : a) {
            c.add(aA);
        }
        for (int i = 0, len = b.length; i < len; i++) {
            if (!c.contains(b[i])) {
                c.add(b[i]);
            }
        }
        return (String[]) c.toArray(new String[0]);
    }

    /**
     * 创建大组类型的groupvalue
     * @param writer 数据写入器
     * @param keyList StringList
     * @param keyMap 关键字map
     * @param valueList 数据
     * @param rowCount 行
     * @param idx 是否是id异值
     */
    private static void createLargeGroupGroupValueIndexBySimpleIndex(GroupValueIndexArrayWriter writer, SortNIOReadStringList keyList, Map keyMap, StringReadMappedList valueList, long rowCount, boolean idx) {
        // Sparse build for grouped strings. Each row's raw value is mapped through keyMap to a
        // group name, the name is located in the sorted keyList, and the row number is appended to
        // that group's row list. Rows whose value is null or has no mapping belong to no group.
        // Rows are visited in increasing order, so each list is ascending. Each list then becomes
        // an IDGroupValueIndex when idx is set, or a LargeGroupValueIndex otherwise, and is
        // written at the group's position.
        int keyListSize = keyList.size();
        IntList[] lst = new IntList[keyListSize];
        for (int i = 0; i < rowCount; i++) {
            String value = valueList.get(i);
            if (value != null) {
                String kv = (String) keyMap.get(value);
                if (kv != null) {
                    // The mapped name is expected to be present in keyList; its position is the
                    // group slot.
                    int index = keyList.indexOf(kv);
                    if (lst[index] == null) {
                        lst[index] = new IntList(1);
                    }
                    lst[index].add(i);
                }
            }
        }
        if (idx) {
            for (int i = 0; i < keyListSize; i++) {
                IntList currentIntlist = lst[i];
                writer.put(i, new IDGroupValueIndex(currentIntlist.toArray(), rowCount));
            }
        } else {
            for (int i = 0; i < keyListSize; i++) {
                writer.put(i, LargeGroupValueIndex.createLargetGroupValueIndex(rowCount, lst[i].toArray()));
            }
        }
        // Clearing the parameter only affects this frame; System.gc then asks the VM to reclaim
        // the row lists that are no longer referenced.
        keyMap = null;
        System.gc();

    }

    /**
     * * 创建大组类型的groupvalue
     * @param writer 数据写入器
     * @param keyList StringList
     * @param valueList 数据
     * @param rowCount 行
     * @param idx 是否是id异值
     */
    private static void createLargeGroupGroupValueIndexBySimpleIndex(GroupValueIndexArrayWriter writer, SortNIOReadStringList keyList, StringReadMappedList valueList, long rowCount, boolean idx) {
        // Same sparse build as the keyMap version, except each raw value is itself the key looked
        // up in keyList; null values are left out of every group.
        int keyListSize = keyList.size();
        IntList[] lst = new IntList[keyListSize];
        for (int i = 0; i < rowCount; i++) {
            String value = valueList.get(i);
            if (value != null) {
                int index = keyList.indexOf(value);
                if (lst[index] == null) {
                    lst[index] = new IntList(1);
                }
                lst[index].add(i);
            }
        }
        if (idx) {
            for (int i = 0; i < keyListSize; i++) {
                IntList currentIntlist = lst[i];
                writer.put(i, new IDGroupValueIndex(currentIntlist.toArray(), rowCount));
            }
        } else {
            for (int i = 0; i < keyListSize; i++) {
                writer.put(i, LargeGroupValueIndex.createLargetGroupValueIndex(rowCount, lst[i].toArray()));
            }
        }
        keyList = null;
        System.gc();

    }

    /**
     * 创建大组类型分组索引
     * @param writer
     * @param keyList
     * @param valueList
     * @param rowCount
     * @param idx
     */
    private static void createLargeGroupGroupValueIndexBySimpleIndex(GroupValueIndexArrayWriter writer, SortNIOReadDoubleList keyList, DoubleReadMappedList valueList, long rowCount, boolean idx) {
        // Numeric sparse build: NaN marks a missing value and joins no group; any other value is
        // located in the sorted double key list.
        int keyListSize = keyList.size();
        IntList[] lst = new IntList[keyListSize];
        for (int i = 0; i < rowCount; i++) {
            double value = valueList.get(i);
            if (!Double.isNaN(value)) {
                int index = keyList.indexOf(value);
                if (lst[index] == null) {
                    lst[index] = new IntList(1);
                }
                lst[index].add(i);
            }
        }
        if (idx) {
            for (int i = 0; i < keyListSize; i++) {
                IntList currentIntlist = lst[i];
                writer.put(i, new IDGroupValueIndex(currentIntlist.toArray(), rowCount));
            }
        } else {
            for (int i = 0; i < keyListSize; i++) {
                writer.put(i, LargeGroupValueIndex.createLargetGroupValueIndex(rowCount, lst[i].toArray()));
            }
        }
        keyList = null;
        System.gc();

    }

    /**
     * 根据分组索引创建大组类型分组索引
     * @param groupCount
     * @param getter
     * @param rowCount
     * @return
     */
    private static GroupValueIndex[] createLargeGroupGroupValueIndexBySimpleIndex(int groupCount, BitMapIndexGetter getter, long rowCount) {
        // Sparse build from a getter that returns each row's group position, or -1 for none. The
        // TreeMap gathers row lists per position, then one LargeGroupValueIndex is made per
        // position from 0 to groupCount - 1. A position that received no rows is logged and its
        // slot stays null.
        Map gv = new TreeMap();
        for (int i = 0; i < rowCount; i++) {
            int get = getter.get(i);
            if (get != -1) {
                Integer key = new Integer(get);
                IntList lst = null;
                if (gv.containsKey(key)) {
                    lst = (IntList) gv.get(key);
                } else {
                    lst = new IntList(1);
                    gv.put(key, lst);
                }
                lst.add(i);
            }
        }
        LargeGroupValueIndex[] lts = new LargeGroupValueIndex[groupCount];
        for (int i = 0; i < groupCount; i++) {
            IntList currentIntlist = (IntList) gv.get(new Integer(i));
            if (currentIntlist == null) {
                //读NIO映射文件时出错，可能有多线程同时访问一个文件
                FRContext.getLogger().error("error: file is reading by mutithread!! single case error");
            } else {
                lts[i] = LargeGroupValueIndex.createLargetGroupValueIndex(rowCount, currentIntlist.toArray());
            }
        }
        return lts;
    }

    /**
     * Dense bitmap build for grouped strings. Each group has one long accumulator. For every row,
     * all accumulators shift left by one, and then the row's group gets 1 in its lowest bit, so
     * within a block the earliest row ends up in the highest bit. After every 64th row the block
     * is stored at position i >> 6 and the accumulators reset. Work grows with rowCount ×
     * keyListSize shifts, which is why the callers use this form only for modest group counts.
     */
    private static void createSmallGroupGroupValueIndexBySimpleIndex(GroupValueIndexArrayWriter writer, SortNIOReadStringList keyList, Map keyMap, StringReadMappedList valueList, long rowCount) {
        int keyListSize = keyList.size();
        // high is the row count of the final partial block, and rc is the number of longs per
        // group. Example: 130 rows give high = 2 and rc = 2 + 1 = 3.
        int high = (int) (rowCount % 64);
        int rc = (int) (rowCount >> 6);
        if (high != 0) {
            rc++;
        }
        GroupValueIndex[] gvis = createByValues(keyListSize, rc, rowCount);
        long[] bm = new long[keyListSize];
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < keyListSize; j++) {
                bm[j] <<= 1;
            }
            String value = valueList.get(i);
            if (value != null) {
                String kv = (String) keyMap.get(value);
                if (kv != null) {
                    bm[keyList.indexOf(kv)] += 1;
                }
            }
            // Fires when i + 1 is a multiple of 64: i = 63 stores block 0, and i = 127 stores
            // block 1.
            if (((i + 1) & 63) == 0) {
                int pos = (i >> 6);//每64位存到一个long值里面，再存到相应的索引位置
                for (int j = 0; j < keyListSize; j++) {
                    gvis[j].addValueByIndex(pos, bm[j]);
                    bm[j] = 0;
                }
            }
        }
        // Leftover rows are stored right-aligned. With 130 rows, rows 128 and 129 occupy the two
        // low bits of block 2, and the remaining 62 high bits hold no row.
        if (high != 0) {
            //有余量
            int index = (int) (rowCount >> 6);
            for (int j = 0; j < keyListSize; j++) {
                gvis[j].addValueByIndex(index, bm[j]);
                //快速置零
                bm[j] = 0;
            }
        }
        for (int i = 0; i < keyListSize; i++) {
            // trim runs on every index only after all blocks have been added.
            gvis[i].trim();
        }
        // Passes 64 - high (62 in the 130-row example), the number of bit positions in the last
        // long that hold no row.
        if (high != 0) {
            for (int i = 0; i < keyListSize; i++) {
                gvis[i].setLastPositionValue(64 - high);
            }
        }
        for (int i = 0; i < keyListSize; i++) {
            writer.put(i, gvis[i]);
        }
    }

    /**
     * Same dense build as the keyMap version, except the raw string is looked up directly in
     * keyList and null values set no bit.
     */
    private static void createSmallGroupGroupValueIndexBySimpleIndex(GroupValueIndexArrayWriter writer, SortNIOReadStringList keyList, StringReadMappedList valueList, long rowCount) {
        int keyListSize = keyList.size();
        int high = (int) (rowCount % 64);
        int rc = (int) (rowCount >> 6);
        if (high != 0) {
            rc++;
        }
        GroupValueIndex[] gvis = createByValues(keyListSize, rc, rowCount);
        long[] bm = new long[keyListSize];
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < keyListSize; j++) {
                bm[j] <<= 1;
            }
            String value = valueList.get(i);
            if (value != null) {
                bm[keyList.indexOf(value)] += 1;
            }
            if (((i + 1) & 63) == 0) {
                int pos = (i >> 6);//每64位存到一个long值里面，再存到相应的索引位置
                for (int j = 0; j < keyListSize; j++) {
                    gvis[j].addValueByIndex(pos, bm[j]);
                    bm[j] = 0;
                }
            }
        }
        if (high != 0) {
            //有余量
            int index = (int) (rowCount >> 6);
            for (int j = 0; j < keyListSize; j++) {
                gvis[j].addValueByIndex(index, bm[j]);
                //快速置零
                bm[j] = 0;
            }
        }
        for (int i = 0; i < keyListSize; i++) {
            gvis[i].trim();
        }
        if (high != 0) {
            for (int i = 0; i < keyListSize; i++) {
                gvis[i].setLastPositionValue(64 - high);
            }
        }
        for (int i = 0; i < keyListSize; i++) {
            writer.put(i, gvis[i]);
        }
    }

    /**
     * Numeric dense build with the same block layout as the string versions; NaN values set no bit
     * in any group.
     */
    private static void createSmallGroupGroupValueIndexBySimpleIndex(GroupValueIndexArrayWriter writer, SortNIOReadDoubleList keyList, DoubleReadMappedList valueList, long rowCount) {
        int keyListSize = keyList.size();
        int high = (int) (rowCount % 64);
        int rc = (int) (rowCount >> 6);
        if (high != 0) {
            rc++;
        }
        GroupValueIndex[] gvis = createByValues(keyListSize, rc, rowCount);
        long[] bm = new long[keyListSize];
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < keyListSize; j++) {
                bm[j] <<= 1;
            }
            double value = valueList.get(i);
            if (!Double.isNaN(value)) {
                bm[keyList.indexOf(value)] += 1;
            }
            if (((i + 1) & 63) == 0) {
                int pos = (i >> 6);//每64位存到一个long值里面，再存到相应的索引位置
                for (int j = 0; j < keyListSize; j++) {
                    gvis[j].addValueByIndex(pos, bm[j]);
                    bm[j] = 0;
                }
            }
        }
        if (high != 0) {
            //有余量
            int index = (int) (rowCount >> 6);
            for (int j = 0; j < keyListSize; j++) {
                gvis[j].addValueByIndex(index, bm[j]);
                //快速置零
                bm[j] = 0;
            }
        }
        for (int i = 0; i < keyListSize; i++) {
            gvis[i].trim();
        }
        if (high != 0) {
            for (int i = 0; i < keyListSize; i++) {
                gvis[i].setLastPositionValue(64 - high);
            }
        }
        for (int i = 0; i < keyListSize; i++) {
            writer.put(i, gvis[i]);
        }
    }

    /**
     * Dense build from a per-row group getter, where -1 means no group. It returns the indexes
     * instead of writing them. Block layout and partial-block handling match the writer-based
     * versions.
     */
    private static GroupValueIndex[] createSmallGroupGroupValueIndexBySimpleIndex(int groupCount, BitMapIndexGetter getter, long rowCount) {
        int high = (int) (rowCount % 64);
        int rc = (int) (rowCount >> 6);
        if (high != 0) {
            rc++;
        }
        GroupValueIndex[] gvis = createByValues(groupCount, rc, rowCount);
        long[] bm = new long[groupCount];
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < groupCount; j++) {
                bm[j] <<= 1;
            }
            int get = getter.get(i);
            if (get != -1) {
                bm[get] += 1;
            }

            if (((i + 1) & 63) == 0) {
                int pos = (i >> 6);//每64位存到一个long值里面，再存到相应的索引位置
                for (int j = 0; j < groupCount; j++) {
                    gvis[j].addValueByIndex(pos, bm[j]);
                    bm[j] = 0;
                }
            }
        }
        //处理大小不能被64整除的情况
        if (high != 0) {
            //有余量
            int index = (int) (rowCount >> 6);
            for (int j = 0; j < groupCount; j++) {
                gvis[j].addValueByIndex(index, bm[j]);
                //快速置零
                bm[j] = 0;
            }
        }
        for (int i = 0; i < groupCount; i++) {
            gvis[i].trim();
        }
        if (high != 0) {
            for (int i = 0; i < groupCount; i++) {
                gvis[i].setLastPositionValue(64 - high);
            }
        }
        return gvis;
    }


    /**
     * 创建组类型分组
     * @param groupCount
     * @param getter
     * @param rowCount
     * @return
     */
    public static GroupValueIndex[] createGroupVauleIndexBySimpleIndex(int groupCount, BitMapIndexGetter getter, long rowCount) {
        // The sparse form is used when there are more than 500 groups averaging under 10 rows
        // each, or more than 10000 groups at any density; otherwise the dense form is used.
        // Example: 1000 groups over 5000 rows average 5 rows, so sparse; 400 groups are always
        // dense. The division runs only when groupCount > 500, so it never divides by zero.
        if ((groupCount > 500 && rowCount / groupCount < 10) || groupCount > 10000) {
            return createLargeGroupGroupValueIndexBySimpleIndex(groupCount, getter, rowCount);
        } else {
            return createSmallGroupGroupValueIndexBySimpleIndex(groupCount, getter, rowCount);
        }
    }

    /**
     * 创建数字类型分组
     * @param writer 数据写入器
     * @param keyList 索引map
     * @param valueList 数据
     * @param rowCount 行
     */

    public static void createGroupVauleIndexBySimpleIndex(GroupValueIndexArrayWriter writer, SortNIOReadDoubleList keyList, DoubleReadMappedList valueList, long rowCount) {

        int keyListSize = keyList.size();
        // An empty key list writes nothing; returning here also keeps the division below from
        // dividing by zero.
        if (keyListSize == 0) {
            return;
        }
        // rc is the truncated average number of rows per key. Under 3 rows per key the sparse path
        // uses the ID form. Example: 20000 keys over 50000 rows give rc = 2, so sparse with ID
        // indexes.
        int rc = (int) (rowCount / keyListSize);
        if ((keyListSize > 500 && rc < 10) || keyListSize > 10000) {
            createLargeGroupGroupValueIndexBySimpleIndex(writer, keyList, valueList, rowCount, rc < 3);
        } else {
            createSmallGroupGroupValueIndexBySimpleIndex(writer, keyList, valueList, rowCount);
        }
    }

    /**
     * 创建字符串类型分组
     * @param writer 数据写入器
     * @param keyList 索引map
     * @param valueList 数据
     * @param rowCount 行
     */
    public static void createGroupVauleIndexBySimpleIndex(GroupValueIndexArrayWriter writer, SortNIOReadStringList keyList, StringReadMappedList valueList, long rowCount) {
        int keyListSize = keyList.size();
        if (keyListSize == 0) {
            return;
        }
        int rc = (int) (rowCount / keyListSize);
        // Same thresholds as the numeric version, applied to string keys.
        if ((keyListSize > 500 && rc < 10) || keyListSize > 10000) {
            createLargeGroupGroupValueIndexBySimpleIndex(writer, keyList, valueList, rowCount, rc < 3);
        } else {
            createSmallGroupGroupValueIndexBySimpleIndex(writer, keyList, valueList, rowCount);
        }
    }


    /**
     * 创建带分组规则的字符串分组
     * @param writer 数据写入器
     * @param keyList 索引map
     * @param gr 组规则
     * @param valueList 值
     * @param rowCount 行
     */
    public static void createGroupedGroupVauleIndexBySimpleIndex(GroupValueIndexArrayWriter writer, SortNIOReadStringList keyList, BIFieldGroupRelation gr, StringReadMappedList valueList, long rowCount) {
        int keyListSize = keyList.size();
        if (keyListSize == 0) {
            return;
        }
        int rc = (int) (rowCount / keyListSize);
        // The value-to-group map is built from gr on each call; rows whose value the map lacks
        // fall into no group on either path.
        if ((keyListSize > 500 && rc < 10) || keyListSize > 10000) {
            createLargeGroupGroupValueIndexBySimpleIndex(writer, keyList, gr.createValueKeyMap(), valueList, rowCount, rc < 3);
        } else {
            createSmallGroupGroupValueIndexBySimpleIndex(writer, keyList, gr.createValueKeyMap(), valueList, rowCount);
        }
    }

    /**
     * 构造具有count块的分组
     * @param count 分组个数
     * @param colCount 列总数
     * @param rowCount 行数
     * @return
     */
    public static GroupValueIndex[] createByValues(int count, int colCount, long rowCount) {
        // Every slot gets a new SmallGroupValueIndex sized for colCount longs and rowCount rows;
        // count 0 yields an empty array.
        GroupValueIndex[] gvis = new GroupValueIndex[count];
        for (int i = 0; i < count; i++) {
            gvis[i] = new SmallGroupValueIndex(colCount, rowCount);
        }
        return gvis;

    }

    /**
     * 写分组列List到文件
     * @param target 目标文件
     * @param lst  分组列表
     */
    public static void writeGroupValue(File target, Map lst) throws Exception {
        // The target file is created empty first when it does not exist, then GroupWriter writes
        // the map into it.
        if (!target.exists()) {
            target.createNewFile();
        }
        GroupWriter.writeValueListToFile(lst, target);
    }


    /**
     * 沿关联链获取关联后的索引
     * @param gv
     * @param tc
     * @return
     */
    public static GroupValueIndex getConnectionIndex(final GroupValueIndex gv, final DirectTableConnection tc) {
        // For each row set in gv, looks up through tc the index of rows in the next table linked
        // to that row. The per-row indexes are sorted into the large list (ID indexes converted to
        // large) or the small list, ORed into one index, and the recursion repeats with
        // tc.getNext(). When the chain ends (tc null) the index on the last table is returned. A
        // null gv is returned as is.
        if (tc != null && gv != null) {
            final ArrayList large = new ArrayList();
            final ArrayList small = new ArrayList();
            gv.Traversal(new TraversalAction() {
                public void actionPerformed(int row) {
                    // Rows at or beyond gv's row count are skipped.
                    if (row < gv.getRowCount()) {
                        GroupValueIndex conn = tc.getConnectionIndex(row);
                        if (conn != null) {
                            if (conn instanceof LargeGroupValueIndex) {
                                large.add(conn);
                            } else if (conn instanceof IDGroupValueIndex) {
                                large.add(((IDGroupValueIndex) conn).createLargeGroupValueIndex());
                            } else {
                                small.add(conn);
                            }
                        }
                    }
                }
            });
            // Recursion depth equals the number of links left in the chain.
            return getConnectionIndex(ArrayIndexOR(large, small), tc.getNext());
        }
        return gv;
    }

    /**大组索引与小组索引的或
     * @param large 大组索引
     * @param small 小组索引
     * @return
     */
    public static GroupValueIndex ArrayIndexOR(List large, List small) {
        // Each list must hold only its own kind, because the typed toArray calls require it. If
        // the large OR yields null, the small OR result is returned alone; otherwise the two are
        // ORed.
        GroupValueIndex lg = LargeGroupValueIndex.ORLargeGroupValueIndexs((LargeGroupValueIndex[]) large.toArray(new LargeGroupValueIndex[large.size()]));
        GroupValueIndex sm = SmallGroupValueIndex.Or((SmallGroupValueIndex[]) small.toArray(new SmallGroupValueIndex[small.size()]));
        if (lg == null) {
            return sm;
        }
        return lg.OR(sm);
    }

    /**
     * 创建表路径
     * @param db 数据库名
     * @param sc 模式名
     * @param tb 表名
     * @return
     */
    public static String createTablePath(String db, String sc, String tb) {
        // Result is environment path + cube base path + separator/db/separator/sc/separator/tb.
        return new StringBuffer().append(createBasePath()).append(tablePath(db, sc, tb)).toString();
    }

    /**
     * 创建基础路径
     * @return
     */
    public static String createBasePath() {
        // The environment path from FRContext is joined directly to BIConstant.CUBEINDEX.basePath
        // with no separator added here.
        return new StringBuffer().append(FRContext.getCurrentEnv().getPath()).append(BIConstant.CUBEINDEX.basePath).toString();
    }

    /**
     * 真实表路径
     * @param db 数据库
     * @param sc 模式
     * @param tb 表名
     * @return 路径
     */
    private static String tablePath(String db, String sc, String tb) {
        StringBuffer sb = new StringBuffer();
        sb.append(File.separator).append(db).append(File.separator).append(sc).append(File.separator).append(tb);
        return sb.toString();
    }

    /**
     * 创建表的临时缓存路径
     * @param tk
     * @return
     */
    public static String createTableTempPath(BITableKey tk) {
        return createTableTempPath(tk.getDbName(), tk.getSchema(), tk.getTableName());
    }

    /**
     * 创建临时目录路径
     * @param db 数据库
     * @param sc 模式
     * @param tb 表名
     * @return
     */
    public static String createTableTempPath(String db, String sc, String tb) {
        // "_temp" is appended to the base directory name itself, so the temporary tree is a
        // sibling of the main cube tree, with the same db/schema/table layout below it.
        return new StringBuffer().append(createBasePath()).append("_temp").append(tablePath(db, sc, tb)).toString();
    }

    /**
     * 合并节点
     * @param nodes
     * @param tk
     * @return
     */
    public static Node mergeNodes(Node[] nodes, TargetGettingKey[] tk) {
        // An empty array gives a new empty node. The first non-null node is copied through
        // createNewTargetValueNode with its own key, and each later node is merged in with OrMerge
        // using its own key. tk must be at least as long as nodes. If every node is null, the
        // result is null.
        int length = nodes.length;
        if (length == 0) {
            return new Node(null, null);
        }
        Node result = nodes[0];
        if (result != null) {
            result = result.createNewTargetValueNode(tk[0]);
        }
        for (int i = 1; i < length; i++) {
            if (result == null) {
                result = nodes[i];
                if (result != null) {
                    result = result.createNewTargetValueNode(tk[i]);
                }
            } else {
                result = result.OrMerge(nodes[i], tk[i]);
            }
        }
        return result;
    }


    /**
     * 通过名字获取Target或者Dimension
     * @param name 名字
     * @param all 所有的指标和维度
     * @return
     */
    public static BINameTargetAndDimension getTargetByName(String name, BINameTargetAndDimension[] all) {
        // Linear scan that returns the first entry whose name equals name, with nulls compared by
        // ComparatorUtils; if none matches, an error is logged and null is returned.
        for (int i = 0; i < all.length; i++) {
            if (ComparatorUtils.equals(all[i].getName(), name)) {
                return all[i];
            }
        }
        FRContext.getLogger().error(new StringBuffer().append("error!target or dimension not found:").append(name).toString());
        return null;

    }

    /**
     * 获取图表格式
     * @param chartType 图表类型
     * @return
     */
    public static BIChartDefine getChartDefine(int chartType) {
        BIChartDefine chartDefine;
        // Codes 0 to 8 each select one chart definition; any other code falls back to BAR, the
        // same as 0.
        switch (chartType) {
            case 0:
                chartDefine = BIConstant.CHARTDEFINE.BAR;
                break;
            case 1:
                chartDefine = BIConstant.CHARTDEFINE.ACCUMULATED_BAR;
                break;
            case 2:
                chartDefine = BIConstant.CHARTDEFINE.LINE;
                break;
            case 3:
                chartDefine = BIConstant.CHARTDEFINE.SQUARE;
                break;
            case 4:
                chartDefine = BIConstant.CHARTDEFINE.PIE;
                break;
            case 5:
                chartDefine = BIConstant.CHARTDEFINE.TIAO;
                break;
            case 6:
                chartDefine = BIConstant.CHARTDEFINE.ACCUMULATED_TIAO;
                break;
            case 7:
                chartDefine = BIConstant.CHARTDEFINE.DASHBOARD;
                break;
            case 8:
                chartDefine = BIConstant.CHARTDEFINE.MAP;
                break;
            default:
                chartDefine = BIConstant.CHARTDEFINE.BAR;
                break;
        }
        return chartDefine;
    }

    /**
     * 返回当前日期(精确到天数)
     * @return 当前日期
     */
    public static DateKey getTodayAccurateToDay() {
        return getDayKeyFormTimeInMillis(new Date().getTime());
    }

    /**
     * 返回指定日期(精确到天数)
     * @return 指定日期
     */
    public static DateKey getDayKeyFormTimeInMillis(long timeInMillis) {
        // Uses the default time zone and locale. DateKey slots 0, 2 and 4 receive year, zero-based
        // month (0 is January) and day of month.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        DateKey key = new DateKey();
        key.set(0, cal.get(Calendar.YEAR));
        key.set(2, cal.get(Calendar.MONTH));
        key.set(4, cal.get(Calendar.DATE));
        return key;
    }

    /**
     * 根据相对时间获取绝对日期
     * @param variable 相对量数量
     * @param type 相对量类型(0年，1季度，2月，3周，4天)
     * @param direction 前后(1为之后，其他为之前)
     * @return
     */
    public static DateKey getDayKeyFromVarible(int variable, int type, int direction) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Any direction other than 1 moves backwards by negating the amount.
        if (direction != 1) {
            variable = -variable;
        }
        // Quarters are applied as 3 months and weeks as 7 days; other type values leave today
        // unchanged. Example: type 1, variable 2, direction 0 moves back 6 months.
        if (type == 4 || type == 2 || type == 0) {
            cal.add(getCalendarUnit(type), variable);
        } else if (type == 1) {
            cal.add(getCalendarUnit(type), variable * 3);
        } else if (type == 3) {
            cal.add(getCalendarUnit(type), variable * 7);
        }
        DateKey key = new DateKey();
        key.set(0, cal.get(Calendar.YEAR));
        key.set(2, cal.get(Calendar.MONTH));
        key.set(4, cal.get(Calendar.DATE));
        return key;
    }

    /**
     * Moves the calendar to January 1 of its current year.
     */
    private static void setYearStart(Calendar cal) {
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DATE, 1);
    }

    /**
     * Moves the calendar to the last day of December, using DateUtils for that month's length.
     */
    private static void setYearEnd(Calendar cal) {
        cal.set(Calendar.MONTH, Calendar.DECEMBER);
        cal.set(Calendar.DATE, DateUtils.getMonthMaxDays(cal.get(Calendar.YEAR), Calendar.DECEMBER));
    }

    /**
     * Floors the zero-based month to its quarter start: May (4) gives 4 / 3 * 3 = 3, April.
     */
    private static void setSeasonStart(Calendar cal) {
        cal.set(Calendar.MONTH, (cal.get(Calendar.MONTH) / 3) * 3);
        cal.set(Calendar.DATE, 1);
    }

    /**
     * Last month of the quarter: May (4) gives 3 + 2 = 5, June; the day is then set to that
     * month's last day.
     */
    private static void setSeasonEnd(Calendar cal) {
        int month = (cal.get(Calendar.MONTH) / 3) * 3 + 2;
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, DateUtils.getMonthMaxDays(cal.get(Calendar.YEAR), month));
    }

    /**
     * First day of the current month.
     */
    private static void setMonthStart(Calendar cal) {
        cal.set(Calendar.DATE, 1);
    }

    /**
     * Last day of the current month, taken from DateUtils for the current year and month.
     */
    private static void setMonthEnd(Calendar cal) {
        cal.set(Calendar.DATE, DateUtils.getMonthMaxDays(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)));
    }

    /**
     * 根据相对时间获取绝对日期
     * @param current 当前时间(0年，1季度，2月)
     * @param n 0为起始，其他为结束
     * @return
     */
    public static DateKey getDayKeyFromVarible(int current, int n) {
        // current selects year (0), quarter (1) or month (2), and n = 0 picks the start, anything
        // else the end. Other current values return today's date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        if (current == 0) {
            if (n == 0) {
                setYearStart(cal);
            } else {
                setYearEnd(cal);
            }
        } else if (current == 1) {
            if (n == 0) {
                setSeasonStart(cal);
            } else {
                setSeasonEnd(cal);
            }
        } else if (current == 2) {
            if (n == 0) {
                setMonthStart(cal);
            } else {
                setMonthEnd(cal);
            }
        }
        DateKey key = new DateKey();
        key.set(0, cal.get(Calendar.YEAR));
        key.set(2, cal.get(Calendar.MONTH));
        key.set(4, cal.get(Calendar.DATE));
        return key;
    }

    /**
     * 获得日历的类型
     * @param type 类型
     * @return
     */
    private static int getCalendarUnit(int type) {
        // Quarter maps to MONTH and week to DATE because the caller multiplies the amount by 3 or
        // 7; unknown types also use DATE.
        switch (type) {
            case 0:
                return Calendar.YEAR;
            case 1:
                return Calendar.MONTH;
            case 2:
                return Calendar.MONTH;
            case 3:
                return Calendar.DATE;
            case 4:
                return Calendar.DATE;
            default:
                return Calendar.DATE;
        }
    }

    /**
     * 返回某个数组的hash值
     * @param objs 对象数组
     * @return
     */
    public static int hashCode(Object[] objs) {
        // Same formula as java.util.Arrays.hashCode(Object[]): a null array gives 0, and each null
        // element contributes 0.
        final int prime = 31;
        if (objs == null) return 0;
        int result = 1;

        for (int i = 0; i < objs.length; i++) {
            result = prime * result + ((objs[i] == null) ? 0 : objs[i].hashCode());
        }

        return result;
    }

    /**
     * 和过滤
     * @param a
     * @param b
     * @return
     */
    public static Object andFilter(Object a, Object b) {
        // A null side means no filter, so the other side is returned unchanged. Otherwise both
        // must be NodeFilter, and AND is called on the smaller filter with the larger as its
        // argument.
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }

        NodeFilter an = (NodeFilter) a;
        NodeFilter bn = (NodeFilter) b;
        return an.size() < bn.size() ? an.AND(bn) : bn.AND(an);
    }

    /**
     * 查找两组不同集合的重叠部分
     * @param a 集合1
     * @param b 集合2
     * @return 重叠部分组
     */
    public static Set andSet(Set a, Set b) {
        // Builds a new HashSet of a's elements that b contains; neither input is changed.
        Iterator itr = a.iterator();
        Set c = new HashSet();
        while (itr.hasNext()) {
            Object o = itr.next();
            if (b.contains(o)) {
                c.add(o);
            }
        }
        return c;
    }

    /**
     * 文件迁移
     * @param from 从
     * @param to 到
     */
    public static void moveFile(String from, String to) throws Exception {
        // Recursively moves the directory's contents into to. A source that does not list (missing
        // or not a directory) returns with nothing done. Existing target files are deleted before
        // the move. When a rename fails, the file is copied and a warning is logged, leaving the
        // source file in place. The final delete removes the source directory only when it has
        // become empty, as File.delete cannot remove a non-empty directory.
        try {
            File fromFile = new File(from);
            File[] lst = fromFile.listFiles();
            if (lst == null) {
                return;
            }
            File toFile = new File(to);
            if (!toFile.exists()) {
                toFile.mkdirs();
            }
            for (int i = 0; i < lst.length; i++) {
                if (lst[i].isDirectory()) {
                    moveFile(lst[i].getPath(), new StringBuffer().append(to).append(File.separator).append(lst[i].getName()).toString());
                } else {
                    File temp = new File(new StringBuffer().append(toFile.getPath()).append(File.separator).append(lst[i].getName()).toString());
                    if (temp.exists()) {
                        temp.delete();
                    }
                    if (!lst[i].renameTo(temp)) {
                        //重命名失败时改为复制
                        copyTo(lst[i], temp);
                        FRContext.getLogger().info(new StringBuffer().append("Warning!FILE:").append(lst[i].getAbsolutePath()).append(" OR FILE:").append(temp.getAbsolutePath()).append("is open by other thread").toString());
                    }
                }
            }
            if (fromFile.exists()) {
                fromFile.delete();
            }

        } catch (Exception e) {
            // Rethrows the same exception, so callers see the original failure.
            throw e;
        }
    }

    private static void copyTo(File f1, File f2) throws Exception {
        // Copies in chunks of up to 2097152 bytes (2 MiB), allocating a new direct buffer per pass
        // and shrinking the last chunk to the remainder: a 5 MiB file goes as 2, 2, 1. The loop
        // ends only when the input position reaches the size, so a short read is picked up on the
        // next pass. force(false) pushes each written chunk's content to the device. The streams
        // are closed only on that exit path.
        int length = 2097152;
        FileInputStream in = new FileInputStream(f1);
        FileOutputStream out = new FileOutputStream(f2);
        FileChannel inC = in.getChannel();
        FileChannel outC = out.getChannel();
        ByteBuffer b = null;
        while (true) {
            if (inC.position() == inC.size()) {
                inC.close();
                outC.close();
                out.flush();
                out.close();
                in.close();
                break;
            }
            if ((inC.size() - inC.position()) < length) {
                length = (int) (inC.size() - inC.position());
            } else
                length = 2097152;
            // 使用直接缓冲区
            b = ByteBuffer.allocateDirect(length);
            inC.read(b);
            b.flip();
            outC.write(b);
            outC.force(false);
        }
    }

    /**
     * 获取系统可用内存
     * @return 系统可用内存
     */
    public static int getAvailableMemSize() {
        // gc runs first so that garbage does not count as used. Usable memory is heap not yet
        // claimed (max - total) plus the free part of the claimed heap, in MiB via >> 20. Example:
        // max 1024 MiB, total 512, free 100 gives 612.
        System.gc();
        Runtime run = Runtime.getRuntime();
        long max = run.maxMemory();
        long total = run.totalMemory();
        long free = run.freeMemory();
        long usable = max - total + free;
        return (int) (usable >> 20);
    }

    /**
     * 获取系统总内存
     * @return 系统总内存
     */
    public static int getAllMemSize() {
        Runtime run = Runtime.getRuntime();
        long max = run.maxMemory();
        // Maximum heap the VM may use, in MiB.
        return (int) (max >> 20);
    }

    /**
     * 获取内存占用百分比
     * @return 内存占用百分比
     */
    public static double getMemUsedPercert() {
        // Fraction of the maximum heap in use, from 0 to 1. With 612 of 1024 MiB available, the
        // result is about 0.40.
        return 1 - (double) (getAvailableMemSize()) / (double) (getAllMemSize());
    }

    /**
     * Links the last child of previousLastChild to the first child of sonNode as its sibling, then
     * repeats one level down with those two children, chaining two adjacent subtrees at every
     * depth along their facing edges. It stops as soon as either side has no children.
     */
    public static void setSibing(Node previousLastChild, Node sonNode) {
        Node lastChild = previousLastChild.getLastChild();
        Node firstChild = sonNode.getFirstChild();
        if (lastChild == null || firstChild == null) {
            return;
        }
        lastChild.setSibling(firstChild);
        setSibing(lastChild, firstChild);
    }

    /**
     * @param column 图表的目标列
     * @param firstTable 起始表
     * @return 关联关系链
     */
    public static BITableRelation[][] createNewRelationList(ColumnKey column, BITableKey firstTable) {
        // A column already on firstTable gets one empty chain. Otherwise the column's own relation
        // list is copied until a relation whose foreign key is on firstTable. If found, that
        // prefix is the only chain returned. If not, chains found from the prefix's end table are
        // each prefixed with the prefix. Chains found from the column's own table are then added
        // unprefixed. The result is null when no chain exists.
        BITableRelation[] relations = column.getRelationList();
        if (column.tableEquals(firstTable)) {
            return new BITableRelation[1][0];
        }
        ArrayList temp = new ArrayList();
        boolean startFinded = false;
        if (relations != null) {
            for (int i = 0; i < relations.length; i++) {
                temp.add(relations[i]);
                if (relations[i].getForeignKey().tableEquals(firstTable)) {
                    startFinded = true;
                    break;
                }
            }
        }
        if (startFinded) {
            BITableRelation[][] list = new BITableRelation[1][];
            list[0] = (BITableRelation[]) temp.toArray(new BITableRelation[temp.size()]);
            return list;
        }
        BITableKey start = column.createKey();
        if (temp.size() > 0) {
            // With a prefix, the search resumes from the foreign-key table of its last relation;
            // without one, it starts at the column's table.
            start = ((BITableRelation) temp.get(temp.size() - 1)).getForeignKey().createKey();
        }
        List result = new ArrayList();
        getRealtions(new ArrayList(), result, start, firstTable);

        BITableRelation[][] list = null;

        List result2 = new ArrayList();

        if (result.size() != 0) {
            int size = result.size();
            for (int i = 0; i < size; i++) {
                List list1 = (List) result.get(i);
                List temp1 = (List) temp.clone();
                temp1.addAll(list1);
                result2.add(temp1);
            }
        }


        // These chains start at the column's table itself and carry no prefix; they are appended
        // to the same result.
        getRealtions(new ArrayList(), result2, column.createKey(), firstTable);//返回列的扩展表
        if (result2.size() != 0) {
            list = new BITableRelation[result2.size()][];
            for (int i = 0, size = result2.size(); i < size; i++) {
                List list2 = (List) result2.get(i);
                list[i] = (BITableRelation[]) list2.toArray(new BITableRelation[list2.size()]);
            }
        }

        return list;
    }

    /**
     * Searches chains from firstTable to targetTable. When the two tables have equal hashes, an
     * empty chain is also added. Returns null when no chain is found.
     */
    public static BITableRelation[][] createNewRelationList(BITableKey targetTable, BITableKey firstTable) {
        BITableRelation[][] list = null;
        List result = new ArrayList();
        getRealtions(new ArrayList(), result, firstTable, targetTable);
        //可能本身就是维度
        if (targetTable.hashCode() == firstTable.hashCode()) {
            result.add(new ArrayList());
        }
        if (result.size() != 0) {
            list = new BITableRelation[result.size()][];
            for (int i = 0, size = result.size(); i < size; i++) {
                List list2 = (List) result.get(i);
                list[i] = (BITableRelation[]) list2.toArray(new BITableRelation[list2.size()]);
            }
        }
        return list;
    }


    /**
     * 获取从目标表到起始表的关联关系
     * @param current 当前关联链
     * @param result 结果集
     * @param start 起始表
     * @param target 目标表
     */
    private static void getRealtions(ArrayList current, List result, BITableKey start, BITableKey target) {
        // Depth-first search over import connections from start; each branch works on its own
        // clone of the chain. A self relation records the chain when its foreign key matches
        // target, then continues through getNoneSelfRealtions so the next step is not another self
        // relation. A non-self relation that reaches target records the chain, plus one extra
        // chain per self relation of the target. Otherwise the search recurses from the relation's
        // foreign-key table. No visited set is kept, so the search ends only where the reachable
        // import relations form no cycle.
        Iterator iterator = BIConnectionManager.getInstance().getImportConnectionIterator(start);
        while (iterator.hasNext()) {
            BITableRelation relation = (BITableRelation) iterator.next();
            ArrayList temp = (ArrayList) current.clone();
            temp.add(relation);
            if (relation.isSelfRelation()) {//本身关联的情况
                if (relation.matchForeignKey(target.getDbName(), target.getSchema(), target.getTableName())) {//本身关联情况匹配上了
                    result.add(temp);//就保存了链接

                }
                getNoneSelfRealtions(temp, result, relation.getForeignKey().createKey(), target);//继续查找非自身关联

            } else {//非自身关联
                if (relation.matchForeignKey(target.getDbName(), target.getSchema(), target.getTableName())) {
                    result.add(temp);
                    //获取目标表的自身关联
                    Iterator selfIter = BIConnectionManager.getInstance().getImportSelfConnectionIterator(target);
                    while (selfIter.hasNext()) {
                        ArrayList selfRel = (ArrayList) temp.clone();
                        selfRel.add(selfIter.next());
                        result.add(selfRel);
                    }
                } else {
                    if (!relation.isSelfRelation()) {//递归
                        getRealtions(temp, result, relation.getForeignKey().createKey(), target);
                    }
                }
            }
        }

    }


    /**
     * Same step as getRealtions, but self relations from start are skipped entirely. Matching
     * chains and target self-relation extensions are recorded; non-matching relations hand back to
     * getRealtions from their foreign-key table.
     */
    private static void getNoneSelfRealtions(ArrayList current, List result, BITableKey start, BITableKey target) {
        Iterator iterator = BIConnectionManager.getInstance().getImportConnectionIterator(start);
        while (iterator.hasNext()) {
            BITableRelation tempRelation = (BITableRelation) iterator.next();
            if (tempRelation.isSelfRelation()) {//本身再自身相连
                continue;
            }
            ArrayList temp = (ArrayList) current.clone();
            temp.add(tempRelation);

            if (tempRelation.matchForeignKey(target.getDbName(), target.getSchema(), target.getTableName())) {
                result.add(temp);//就保存了链接
                //获取目标表的自身关联
                Iterator selfIter = BIConnectionManager.getInstance().getImportSelfConnectionIterator(target);
                while (selfIter.hasNext()) {
                    ArrayList selfRel = (ArrayList) temp.clone();
                    selfRel.add(selfIter.next());
                    result.add(selfRel);
                }
            } else {
                getRealtions(temp, result, tempRelation.getForeignKey().createKey(), target);
            }
        }
    }


    /**
     * 获取起始表的关联结束表
     * @param result 结果集
     * @param start 起始表
     */
    public static void getKeyTablesByEnd(Set result, BITableKey start) {
        // Adds the primary-key field of every relation reached by following foreign connections
        // upward from start. Self relations are added but not followed, and the set drops repeats
        // by equals.
        Iterator iterator = BIConnectionManager.getInstance().getForeignConnectionIterator(start);
        while (iterator.hasNext()) {
            BITableRelation relation = (BITableRelation) iterator.next();
            result.add(relation.getPrimaryKey());
            if (!relation.isSelfRelation()) {
                getKeyTablesByEnd(result, relation.getPrimaryKey().createKey());
            }
        }
    }


    /**
     * ORs the index stored under key in each map, in array order, starting from the first map's
     * value. An empty array returns null.
     */
    public static GroupValueIndex ORINDEX(Map[] mp, Object key) {
        GroupValueIndex gvi = null;
        for (int i = 0; i < mp.length; i++) {
            GroupValueIndex temp = (GroupValueIndex) mp[i].get(key);
            if (gvi == null) {
                gvi = temp;
            } else {
                gvi = gvi.OR(temp);
            }
        }
        return gvi;
    }


    /**
     * 计算NIO每个分块支持的行数
     */
    public static long createNIOSupportPartRow(int rowCount, int colCount) {
        // On a 32-bit JDK the part size is scaled from the column and row counts. Otherwise every
        // part is fixed at 1048576 rows. colCount / rowCount is integer division, so it is taken
        // as at least 1 when colCount is less than rowCount.
        if (BIConstant.isx86_32JDK) {
            int colAvgSize = Math.max(1, colCount / rowCount);
            // Example: rowCount 1000 and colCount 5000 give colAvgSize 5, then (1000 × 5) / 10 =
            // 500 and 16777216 / 500 = 33554 rows per part. Fewer than 100 rows are counted as
            // 100, so the divisor is at least 10.
            return 16777216L / ((Math.max(100, rowCount) * colAvgSize) / 10);
        } else {
            return 1048576L;
        }
    }

    public static TableData createChartTableData(Node gn, BIDesignSessionIDInfo idInfo, BIDimension[] dimensions, BISumaryTarget[] targets) {
        // When not all values are shown, a temporary show node built from gn is used. Columns are
        // the dimension names as String, then the target names as Double. Rows start at the
        // deepest node along the first-child chain and follow getSibling from there, so only nodes
        // on that sibling chain become rows.
        Node showNode = idInfo.isShowAllValue() ? gn : gn.createTempShowNode();
        EmbeddedTableData td = new EmbeddedTableData();
        for (BIDimension dimension : dimensions) {
            td.addColumn(dimension.getName(), String.class);
        }
        for (BISumaryTarget target : targets) {
            td.addColumn(target.getName(), Double.class);
        }

        Node child = showNode;
        while (child.getFirstChild() != null) {
            child = child.getFirstChild();
        }
        int length = targets.length;
        TargetGettingKey[] keys = new TargetGettingKey[length];
        // One key per target, built from the target's summary key and name, in target order,
        // matching the Double columns.
        for (int i = 0; i < length; i++) {
            keys[i] = new TargetGettingKey(targets[i].createSumaryKey(), targets[i].getName());
        }
        while (child != null) {
            List row = new ArrayList();
            Node target = child;
            for (int i = 0; i < length; i++) {
                // Target values are added first; dimension texts are then inserted in front while
                // climbing to the root.
                row.add(target.getSumaryValue(keys[i]));
            }
            int k = dimensions.length;
            // Each parent step consumes dimensions from the last backwards, so the deepest level
            // uses the last dimension. Example with two dimensions: a depth-2 node gives
            // [dimension 0 of its parent's data, dimension 1 of its own data, targets...]. The
            // root's own data is never added.
            while (target.getParent() != null) {
                k--;
                row.add(0, dimensions[k].toString(target.getData()));
                target = target.getParent();
            }
            td.addRow(row);
            child = child.getSibling();
        }

        return td;
    }

    public static String getWeekString(int week) {
        // Uses the java.util.Calendar day-of-week numbering, 1 (Sunday) to 7 (Saturday), and
        // returns the matching Chinese weekday character; any other number gets a fallback
        // character.
        switch (week) {
            case 1:
                return "日";
            case 2:
                return "一";
            case 3:
                return "二";
            case 4:
                return "三";
            case 5:
                return "四";
            case 6:
                return "五";
            case 7:
                return "六";
        }
        return "八";
    }

    public static int getWeekValue(String f) {
        // Inverse of getWeekString for the seven weekday characters; any other string, including
        // null and the fallback character, gives -1.
        if (ComparatorUtils.equals("一", f)) {
            return 2;
        }
        if (ComparatorUtils.equals("二", f)) {
            return 3;
        }
        if (ComparatorUtils.equals("三", f)) {
            return 4;
        }
        if (ComparatorUtils.equals("四", f)) {
            return 5;
        }
        if (ComparatorUtils.equals("五", f)) {
            return 6;
        }
        if (ComparatorUtils.equals("六", f)) {
            return 7;
        }
        if (ComparatorUtils.equals("日", f)) {
            return 1;
        }
        return -1;
    }


}
