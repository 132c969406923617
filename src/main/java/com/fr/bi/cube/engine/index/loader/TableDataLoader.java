/*
 * Builds the on-disk cube for one source table: it counts the rows, lays out a column array of
 * database columns followed by configured group, formula and id/parent-id columns, writes metadata
 * files, copies every row's raw values into per-column mapped files, and then derives for each
 * column a sorted distinct-value file and a gzip bitmap index. generateCube drives the whole
 * sequence. The row count, column array, part size and groupCounts fields are filled early and
 * read by every later step, so the private builders only work after generateCube has set them. Raw
 * data comes either from a JDBC table or from a named table data source, chosen by the source's
 * isDB flag. Every file goes under the temp path derived from schema, database and table name.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.cube.engine.index.SortNIOReadDoubleList;
import com.fr.bi.cube.engine.index.SortNIOReadStringList;
import com.fr.bi.cube.engine.index.SortNIOWriteDoubleList;
import com.fr.bi.cube.engine.index.SortNIOWriteStringList;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.io.MappedList;
import com.fr.bi.cube.engine.io.WriteMappedList;
import com.fr.bi.cube.engine.io.read.DateReadMappedList;
import com.fr.bi.cube.engine.io.read.DoubleReadMappedList;
import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.cube.engine.io.write.DateWriteMappedList;
import com.fr.bi.cube.engine.io.write.DoubleWriteMappedList;
import com.fr.bi.cube.engine.io.write.GroupValueIndexArrayWriter;
import com.fr.bi.cube.engine.io.write.StringWriteMappedList;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.db.BIColumn;
import com.fr.bi.data.db.BITable;
import com.fr.bi.data.tabledatapackage.BITableDataSource;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.bi.util.BIDataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONException;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * generateCube overwrites all fields apart from td and path, so each run rebuilds the column
 * layout and counts from the current relations.
 */
public class TableDataLoader implements CubeGenerator {

    private BITableDataSource td;
    private BIDataColumn[] columns;
    /**
     * Distinct-value count per column slot, indexed like columns. The string and number index
     * builders fill it, and writeGroupCounts persists it. Date slots, and slots whose index is
     * skipped, keep 0.
     */
    private long[] groupCounts;
    /**
     * Directory that receives every cube file for this table; it is fixed by the constructor.
     */
    private String path;
    /**
     * Number of columns read from the database table. They occupy the first slots of columns; the
     * row readers fill only these slots, and getTargetColumnIndex searches only these.
     */
    private int databaseColumnLength;
    /**
     * Empty arrays rather than null, so the length sums are valid even before generateCube looks
     * up the relations.
     */
    private BIFieldGroupRelation[] fieldGroup = new BIFieldGroupRelation[0];
    private BIFieldFormulaRelation[] fieldFormulaGroup = new BIFieldFormulaRelation[0];
    /**
     * Optional id/parent-id relation; null means it contributes no columns.
     */
    private BIFieldUnionRelation idParentId;

    /**
     * Row count measured before writing. Every mapped list is sized by it, and the database reader
     * stops after this many rows.
     */
    private long rowCount;

    public TableDataLoader(String schemaName, String dbName, String tableName) {
        this.td = new BITableDataSource(schemaName, dbName, tableName);
        path = CubeUtils.createTableTempPath(schemaName, dbName, tableName);
    }

    /*
     * 生成sql的cube文件，自动调用后续两个方法，先生成简单索引，再生成位图索引
     */
    public void generateCube() {
        FRContext.getLogger().info("开始生成表：" + this.td.toString() + "Cube文件：");
        /**
         * sql结果行数也很关键
         */
        System.out.println("获取行数");
        long t = System.currentTimeMillis();
        // The count must come first because every write list below is allocated for this many
        // rows.
        this.rowCount = getRowCount();
        System.out.println("获取行数消耗时间：" + (System.currentTimeMillis() - t) + " 总行数:" + this.rowCount);

        /**
         * 先生成列对象
         */
        System.out.println("获取字段信息：");
        long t1 = System.currentTimeMillis();
        BITable baseDBTable = this.td.getBaseBITable();
        Iterator columnIt = baseDBTable.getBIColumnIterator();
        BIFieldRelation relation = BIConnectionManager.getInstance().getFieldRelation();
        fieldGroup = relation.getFieldGroupRelation(this.td.getDbName(), this.td.getSchema(), this.td.getTableName());
        fieldFormulaGroup = relation.getFieldFormulaRelation(this.td.getDbName(), this.td.getSchema(), this.td.getTableName());
        idParentId = relation.getFieldUnionRelation(this.td.getDbName(), this.td.getSchema(), this.td.getTableName());
        this.databaseColumnLength = baseDBTable.getBIColumnLength();
        // Slot layout, e.g. 4 database columns, 2 group columns, 1 formula column and an
        // id/parent-id relation of 2 give 9 slots: groups at 4–5, formula at 6, id/parent-id at
        // 7–8.
        int columnLenth = this.databaseColumnLength + fieldGroup.length + fieldFormulaGroup.length;
        if (idParentId != null) {
            columnLenth += idParentId.getColumnLength();
        }
        columns = new BIDataColumn[columnLenth];
        // Summed over the database columns' declared sizes only. Together with the slot count it
        // yields part, the block size handed to every mapped list and persisted in
        // file_parts.fcube.
        int totalColumnSize = 0;
        while (columnIt.hasNext()) {
            BIColumn entry = (BIColumn) columnIt.next();
            totalColumnSize += entry.getColumnSize();
        }
        long part = CubeUtils.createNIOSupportPartRow(columnLenth, totalColumnSize);
        // Only database-column slots receive writers here; derived slots stay null in this array.
        WriteMappedList[] baseColumns = new WriteMappedList[columnLenth];
        this.groupCounts = new long[columnLenth];
        /**
         * 接下来我们需要生成数据, 首先需要获取数据
         */
        List columnArray = new ArrayList();
        /**
         * 接下来我们要知道每个column的值
         */
        Iterator baseColumnIt = baseDBTable.getBIColumnIterator();
        try {
            int index = 0;
            while (baseColumnIt.hasNext()) {
                BIColumn entry = (BIColumn) baseColumnIt.next();
                BIDataColumn col = new BIDataColumn(this.td.getDbName(), this.td.getSchema(), this.td.getTableName(), entry.getColumnName(), BIDataUtils.checkColumnClassTypeFromSQL(entry.getType()), entry.getColumnSize());
                this.columns[index] = col;
                // 列类型：3 日期，0 数字，1 字符串
                if (col.getType() == BIConstant.COLUMN.DATE) {
                    baseColumns[index] = new DateWriteMappedList(this.path, columns[index].getFieldName(), rowCount, part);
                } else if (col.getType() == BIConstant.COLUMN.NUMBER) {
                    // Number and string files are deleted first so each new list starts from an
                    // empty file instead of old data.
                    File colFile = new File(this.path, "group_number_" + columns[index].getFieldName() + ".fcube");
                    if (colFile.exists()) {
                        colFile.delete();
                    }
                    baseColumns[index] = new DoubleWriteMappedList(colFile, rowCount, part);
                } else if (col.getType() == BIConstant.COLUMN.STRING) {
                    File colFile = new File(this.path, "primary_" + columns[index].getFieldName() + ".fcube");
                    if (colFile.exists()) {
                        colFile.delete();
                    }
                    baseColumns[index] = new StringWriteMappedList(colFile, rowCount, entry.getColumnSize(), part);
                }
                // The index advances before the JSON conversion, so a JSONException only drops the
                // metadata entry; the column slot is still filled.
                index++;
                try {
                    columnArray.add(col.createJSON().toString());
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            for (int i = 0, len = fieldGroup.length; i < len; i++) {
                BIFieldGroupRelation fgr = fieldGroup[i];
                // 类型5：分组列
                BIDataColumn col = new BIDataColumn(this.td.getDbName(), this.td.getSchema(), this.td.getTableName(), fgr.getFieldName(), 5, fgr.getColumnSize(), fgr.getColumnChangedHashCode());
                columns[index + i] = col;
                // Here a JSONException is not caught locally; it reaches the outer catch and stops
                // the remaining steps.
                columnArray.add(col.createJSON().toString());
            }
            int startIndex = index + fieldGroup.length;
            for (int j = 0, lens = fieldFormulaGroup.length; j < lens; j++) {
                BIFieldFormulaRelation formulaRelation = this.fieldFormulaGroup[j];
                BIDataColumn col = new BIDataColumn(this.td.getDbName(), this.td.getSchema(), this.td.getTableName(), formulaRelation.getFieldName(), formulaRelation.getColumnType(), formulaRelation.getColumnSize(), formulaRelation.getColumnChangedHashCode());
                columns[startIndex + j] = col;
                columnArray.add(col.createJSON().toString());
            }
            startIndex = startIndex + fieldFormulaGroup.length;
            if (idParentId != null) {
                // All id/parent-id columns share one type that the relation derives from the
                // columns built so far. That is why this must run after the database, group and
                // formula slots are filled.
                int type = idParentId.getColumnType(columns);
                for (int k = 0, lenx = idParentId.getColumnLength(); k < lenx; k++) {
                    BIDataColumn col = new BIDataColumn(this.td.getDbName(), this.td.getSchema(), this.td.getTableName(), idParentId.getFieldName(k), type, idParentId.getColumnSize(k, columns), idParentId.getColumnChangedHashCode());
                    columns[startIndex + k] = col;
                    columnArray.add(col.createJSON().toString());
                }
                startIndex = startIndex + idParentId.getColumnLength();
            }
            /**
             * 列名写入文件
             */
            File folder = new File(this.path);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // main.fcube lists each column's JSON in slot order, other.fcube holds the row count,
            // and file_parts.fcube holds the part value.
            ListWriter.writeValueListToFile(columnArray, new File(folder, "main.fcube"));
            File file = new File(this.path, "other.fcube");
            List otherData = new ArrayList();
            otherData.add(this.rowCount + "");
            ListWriter.writeValueListToFile(otherData, file);
            List partlist = new ArrayList(1);
            partlist.add(part);
            ListWriter.writeValueListToFile(partlist, new File(this.path, "file_parts.fcube"));
            System.out.println("开始获取分组长度信息");
            System.out.println("获取字段信息消耗时间：" + (System.currentTimeMillis() - t1));
            // Order matters: raw values must be on disk before writeIndexs reads them back, and
            // groupCounts is only complete after writeIndexs.
            this.writeSimpleIndex(baseColumns);
            this.writeIndexs(part);
            this.writeGroupCounts();
            writeVersionCheck();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Writes one Integer per slot, narrowing each long count with an int cast.
     */
    private void writeGroupCounts() {
        List groups = new ArrayList();
        for (int i = 0, len = groupCounts.length; i < len; i++) {
            groups.add(new Integer((int) groupCounts[i]));
        }
        ListWriter.writeValueListToFile(groups, new File(this.path, "group_length.fcube"));
    }

    /**
     * Writes a one-entry map to version_cube.fcube through GroupWriter. serializeIndex also calls
     * it, so the file is rewritten after each date index.
     */
    private void writeVersionCheck() {
        File file = new File(this.path, "version_cube.fcube");
        Map map = new HashMap();
        map.put(String.valueOf(22), String.valueOf(22));
        GroupWriter.writeValueListToFile(map, file);
    }

    /**
     * Chooses the row source by isDB. Both readers fill only the database-column slots and clear
     * their writers when done.
     */
    private void writeSimpleIndex(WriteMappedList[] baseColumns) {
        System.out.println("读取数据并生成简单索引：");
        if (this.td.isDB()) {
            writeDBSimpleIndex(baseColumns);
        } else {
            writeTableDataSimpleIndex(baseColumns);
        }
    }

    /**
     * Extrapolates remaining time from speed so far. E.g. i=8192 after 10000 ms with rowCount
     * 81920: total = 10000/8192*81920 = 100000 ms, left = 90000 ms, printed as 1 minute 30 seconds
     * and 10.0%.
     */
    private void writeIndexLog(int i, long baset) {
        long left = System.currentTimeMillis() - baset;
        long total = (long) (((float) left / i) * rowCount);
        left = total - left;
        long mf = (left) / 1000 % 60;
        long mb = (left) / 1000 / 60;
        System.out.println("读取完成进度：" + Math.round((((float) i) / rowCount) * 10000) / 100f + "% 预计还有" + mb + "分" + mf + "秒完成");
    }

    /**
     * Reads a named table data source cell by cell into row position i. A null number becomes 0.0
     * and a null string becomes the empty string, while a null date stays null.
     */
    private void writeTableDataSimpleIndex(WriteMappedList[] baseColumns) {
        long baset = System.currentTimeMillis();
        DataModel dataModel = null;
        try {
            int length = this.databaseColumnLength;
            dataModel = DatasourceManager.getInstance().getTableData(this.td.getTableName()).createDataModel(Calculator.createCalculator());
            // This local count comes from the data model and drives the loop. The mapped lists
            // were sized with the rowCount field measured earlier by getRowCount.
            int rowCount = dataModel.getRowCount();
            /**
             * 其次我们要取出每一行的值
             */
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < length; j++) {
                    int type = this.columns[j].getType();
                    Object dbValue = dataModel.getValueAt(i, j);
                    Object obj = null;
                    if (type == BIConstant.COLUMN.DATE) {
                        obj = (Date) dbValue;
                    } else if (type == BIConstant.COLUMN.NUMBER) {
                        obj = (Number) (dbValue == null ? new Double(0) : dbValue);
                    } else {
                        obj = dbValue == null ? "" : (String) dbValue;
                    }
                    baseColumns[j].add(i, obj);
                }
                // The mask 0x1fff keeps the low 13 bits, so progress is logged every 8192 rows,
                // starting at row 0.
                if ((i & 0x1fff) == 0) {
                    writeIndexLog(i, baset);
                }
            }
            // save persists each list; after the reader, only the database-column slots hold
            // writers.
            for (int i = 0; i < length; i++) {
                if (baseColumns[i] != null) {
                    baseColumns[i].save();
                }
            }
            System.out.println("读取完成进度：100%");
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            // Clearing and nulling each writer in finally releases it even when reading failed.
            int length = this.databaseColumnLength;
            for (int i = 0; i < length; i++) {
                if (baseColumns[i] != null) {
                    baseColumns[i].clear();
                    baseColumns[i] = null;
                }
            }
            try {
                // If createDataModel threw, dataModel is still null here, and the resulting
                // exception is caught and printed.
                dataModel.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.gc();
        }
    }

    /**
     * Streams the whole table from JDBC and writes each value by position. Values are read by
     * result-set index j + 1, which relies on select * returning columns in the same order as
     * getBIColumnIterator.
     */
    private void writeDBSimpleIndex(WriteMappedList[] baseColumns) {
        Connection connection = DatasourceManager.getInstance().getConnection(this.td.getDbName());
        java.sql.Connection con = null;
        Statement st = null;
        ResultSet resultSet = null;
        try {
            int length = this.databaseColumnLength;
            int perc = 0;
            con = connection.createConnection();
            Dialect dialect = DialectFactory.generateDialect(con);
            Table table = new Table(this.td.getSchema(), this.td.getTableName());
            String sql = "select * from " + dialect.table2SQL(table);
            // The SQL text gets the same charset conversion as the count query in getRowCount.
            sql = dealWithSqlCharSet(sql, connection);

    	    /*
             * 效率调优
    	     */
            long start = System.currentTimeMillis();
            System.out.println("开始执行sql查询:" + sql);
            st = con.createStatement();
            try {
                // Oracle gets a fetch size of 1000. Other drivers get Integer.MIN_VALUE, which the
                // MySQL driver treats as a request to stream rows one at a time. A driver that
                // rejects it throws, and the exception is ignored.
                if (dialect instanceof OracleDialect) {
                    st.setFetchSize(1000);
                } else {
                    st.setFetchSize(Integer.MIN_VALUE);
                }
            } catch (Exception e) {
            }
            resultSet = st.executeQuery(sql);
            System.out.println("sql查询完毕，耗时:" + ((System.currentTimeMillis() - start) / 1000) + "秒");
            start = System.currentTimeMillis();
            /**
             * 其次我们要取出每一行的值
             */
            while (resultSet.next() && perc != rowCount) {
                for (int j = 0; j < length; j++) {
                    int type = this.columns[j].getType();
                    Object dbValue = null;
                    if (type == BIConstant.COLUMN.DATE) {
                        java.sql.Date date = null;
                        try {
                            // A failing getDate leaves the value null.
                            date = resultSet.getDate(j + 1);
                        } catch (Exception e) {
                            //支持为null吧
                        }
                        dbValue = date;
                    } else if (type == BIConstant.COLUMN.NUMBER) {
                        // 获取数字没有null啊
                        double val = resultSet.getDouble(j + 1);
                        // JDBC getDouble yields 0 for SQL NULL, so null numbers are stored as 0.0,
                        // as in the table data path.
                        dbValue = new Double(val);
                    } else {
                        // Strings may stay null here, unlike the table data path, which
                        // substitutes an empty string.
                        dbValue = resultSet.getString(j + 1);
                    }
                    baseColumns[j].add(perc, dbValue);
                }
                perc++;
                if ((perc & 0x1fff) == 0) {
                    writeIndexLog(perc, start);
                }
            }
            for (int i = 0; i < length; i++) {
                if (baseColumns[i] != null) {
                    baseColumns[i].save();
                }
            }
            System.out.println("读取完成进度：100%");
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            int length = this.databaseColumnLength;
            for (int i = 0; i < length; i++) {
                if (baseColumns[i] != null) {
                    baseColumns[i].clear();
                    baseColumns[i] = null;
                }
            }
            // Closed in the reverse of the order in which they were opened.
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(st);
            DBUtils.closeConnection(con);
            System.gc();
        }
    }

    /**
     * Indexes the database slots offset to offset+databaseColumnLength-1. Progress is i/allTimes,
     * e.g. i=2 with allTimes 10 prints 20%.
     */
    private void createBaseIndexMap(int offset, int allTimes, long part) {
        int times = databaseColumnLength;
        for (int i = 0; i < times; i++) {
            this.createIndex(offset + i, part);
            System.out.println("完成：" + (int) (((float) i) / allTimes * 100) + "%");
        }
    }

    /**
     * Each group column reads primary_<target>.fcube, the string file of the database column it
     * groups. A target not found among the database columns is logged and skipped, so its slot's
     * count stays 0.
     */
    private void createFieldGroupIndexMap(int offset, int allTimes, long part) {
        for (int i = 0, len = fieldGroup.length; i < len; i++) {
            BIFieldGroupRelation group = fieldGroup[i];
            String name = group.getTargetFieldName();
            int index = this.getTargetColumnIndex(name);
            if (index < 0) {
                FRContext.getLogger().error("未找到原始列：" + name);
                continue;
            }
            BIDataColumn column = this.columns[index];
            File file = new File(this.path, "primary_" + name + ".fcube");
            StringReadMappedList list = new StringReadMappedList(file, this.rowCount, column.getColumnSize(), part);
            this.createGroupStringColumnIndex(list, offset + i, group, part);
            list.clear();
            // Adds databaseColumnLength so progress continues after the base columns, e.g. i=0
            // with 4 base columns and allTimes 7 prints 57%.
            System.out.println("完成：" + (int) (((float) i + databaseColumnLength) / allTimes * 100) + "%");
        }
    }

    /**
     * For each formula column, it builds an expression string, opens a read list for each
     * referenced database column, evaluates row by row into a new raw file for the formula slot,
     * and then indexes that file like a database column.
     */
    private void createFieldFormulaIndexMap(int offset, int allTimes, long part) {
        for (int i = 0, len = fieldFormulaGroup.length; i < len; i++) {
            BIFormulaCalculateTarget.Block[] block = fieldFormulaGroup[i].getCalculateExpress();
            Map map = new HashMap();
            Map targetColumn = new HashMap();
            // Targets become $-prefixed variables and other blocks are copied as they are, e.g.
            // target a, literal +, target b give "=$a+$b".
            StringBuffer buffer = new StringBuffer("=");
            for (BIFormulaCalculateTarget.Block b : block) {
                if (b.isTarget()) {
                    String name = b.getValue();
                    int fromIndex = this.getTargetColumnIndex(name);
                    if (fromIndex < 0) {
                        // A missing column is only logged. Its $name still goes into the formula
                        // text, but no value is ever set for it.
                        FRContext.getLogger().error("未找到原始列：" + name);
                    } else {
                        Integer index = new Integer(fromIndex);
                        targetColumn.put("$" + name, index);
                        BIDataColumn column = this.columns[fromIndex];
                        if (column.getType() == BIConstant.COLUMN.STRING) {
                            File file = new File(this.path, "primary_" + column.getFieldName() + ".fcube");
                            StringReadMappedList list = new StringReadMappedList(file, this.rowCount, column.getColumnSize(), part);
                            map.put(index, list);
                        } else if (column.getType() == BIConstant.COLUMN.NUMBER) {
                            File file = new File(this.path, "group_number_" + column.getFieldName() + ".fcube");
                            DoubleReadMappedList list = new DoubleReadMappedList(file, this.rowCount, part);
                            map.put(index, list);
                        } else if (column.getType() == BIConstant.COLUMN.DATE) {
                            DateReadMappedList list = new DateReadMappedList(this.path, column.getFieldName(), this.rowCount, part);
                            map.put(index, list);
                        }
                    }
                    buffer.append("$" + name);
                } else {
                    buffer.append(b.getValue());
                }
            }
            String formula = buffer.toString();
            Calculator c = Calculator.createCalculator();
            // The formula slot's type was set in generateCube from the relation, and it picks
            // which raw file format is written.
            BIDataColumn cur = this.columns[i + offset];
            WriteMappedList writeMappedList = null;
            if (cur.getType() == BIConstant.COLUMN.DATE) {
                writeMappedList = new DateWriteMappedList(path, cur.getFieldName(), rowCount, part);
            } else if (cur.getType() == BIConstant.COLUMN.NUMBER) {
                File colFile = new File(this.path, "group_number_" + cur.getFieldName() + ".fcube");
                if (colFile.exists()) {
                    colFile.delete();
                }
                writeMappedList = new DoubleWriteMappedList(colFile, rowCount, part);
            } else if (cur.getType() == BIConstant.COLUMN.STRING) {
                File colFile = new File(this.path, "primary_" + cur.getFieldName() + ".fcube");
                if (colFile.exists()) {
                    colFile.delete();
                }
                writeMappedList = new StringWriteMappedList(colFile, rowCount, cur.getColumnSize(), part);
            }
            // One Calculator serves all rows. getCalculatorValue sets every referenced variable
            // again before each eval, so each row sees its own values.
            for (long j = 0; j < rowCount; j++) {
                Object v = getCalculatorValue(c, formula, map, targetColumn, j);
                writeMappedList.add(j, v);
            }
            if (writeMappedList != null) {
                writeMappedList.save();
                writeMappedList.clear();
            }
            // Releases every read list opened for this formula before indexing.
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                MappedList mappedList = (MappedList) entry.getValue();
                if (mappedList != null) {
                    mappedList.clear();
                }
            }
            // The new raw file is read back by createIndex, the same as for a database column.
            this.createIndex(offset + i, part);
            System.out.println("完成：" + (int) (((float) i + databaseColumnLength) / allTimes * 100) + "%");
        }
    }

    /**
     * Offsets follow the slot layout, advancing by each group's size. allTimes, the progress
     * denominator, counts the base, group and formula slots.
     */
    private void createIndexMap(long part) {
        int currentRow = 0;
        int allTimes = databaseColumnLength + fieldGroup.length + fieldFormulaGroup.length;
        this.createBaseIndexMap(currentRow, allTimes, part);
        currentRow = currentRow + databaseColumnLength;
        if (fieldGroup != null) {
            this.createFieldGroupIndexMap(currentRow, allTimes, part);
            currentRow = currentRow + fieldGroup.length;
        }
        if (fieldFormulaGroup != null) {
            this.createFieldFormulaIndexMap(currentRow, allTimes, part);
            currentRow = currentRow + fieldFormulaGroup.length;
        }
        if (idParentId != null) {
            // The relation receives the shared groupCounts, columns and path and works at offset
            // currentRow. Afterwards createIndex reads each of its slots' raw files by type.
            idParentId.createIndexMap(this.groupCounts, this.rowCount, this.columns, this.path, currentRow, allTimes, part);
            for (int i = 0, lenx = idParentId.getColumnLength(); i < lenx; i++) {
                this.createIndex(i + currentRow, part);
            }
            currentRow = currentRow + idParentId.getColumnLength();
        }
    }

    /**
     * Dispatches on type to the raw file written for that slot. String and number slots produce a
     * group_<name>.fcube sorted distinct file and a bitmap index and set groupCounts[j]. Date
     * slots instead serialize a DateMapGenerator to the index path.
     */
    private void createIndex(int j, long part) {
        BIDataColumn column = this.columns[j];
        if (column.getType() == BIConstant.COLUMN.STRING) {
            File colFile = new File(this.path, "primary_" + column.getFieldName() + ".fcube");
            StringReadMappedList readMappedList = new StringReadMappedList(colFile, rowCount, column.getColumnSize(), part);
            this.createStringColumnIndex(readMappedList, j, column, part);
            readMappedList.clear();
        } else if (column.getType() == BIConstant.COLUMN.NUMBER) {
            File colFile = new File(this.path, "group_number_" + column.getFieldName() + ".fcube");
            DoubleReadMappedList readMappedList = new DoubleReadMappedList(colFile, rowCount, part);
            this.createNumberColumnIndex(readMappedList, j, column, part);
            readMappedList.clear();
        } else if (column.getType() == BIConstant.COLUMN.DATE) {
            DateReadMappedList readMappedList = new DateReadMappedList(path, column.getFieldName(), rowCount, part);
            DateMapGenerator mapDate = new DateMapGenerator(readMappedList);
            readMappedList.clear();
            // The local path shadows the field and holds the index file name for this slot.
            String path = createColumnIndexPath(this.path, j);
            this.serializeIndex(mapDate, path);
        }
    }

    /**
     * Binds each referenced variable to this row's value, then evaluates. Evaluation errors give
     * null, which is then stored as the row's value.
     */
    private Object getCalculatorValue(Calculator c, String formula, Map readMap, Map targetColumn, long index) {
        Iterator it = targetColumn.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String name = (String) entry.getKey();
            Integer targetIndex = (Integer) entry.getValue();
            if (targetIndex != null) {
                Object value = getRowValue(readMap.get(targetIndex), targetIndex, name, index);
                c.set(name, value);
            }
        }
        try {
            return c.eval(formula);
        } catch (UtilEvalError e) {
            // 公式计算失败时返回null
        }
        return null;
    }

    /**
     * Reads one row from a list whose concrete type matches the column's type. A negative index, a
     * missing list or an unknown type gives null.
     */
    private Object getRowValue(Object list, Integer targetIndex, String name, long rowIndex) {
        if (targetIndex.intValue() < 0 || list == null) {
            return null;
        }
        BIDataColumn column = this.columns[targetIndex.intValue()];
        if (column.getType() == BIConstant.COLUMN.STRING) {
            return ((StringReadMappedList) list).get(rowIndex);
        } else if (column.getType() == BIConstant.COLUMN.NUMBER) {
            double d = ((DoubleReadMappedList) list).get(rowIndex);
            // NaN numbers and Long.MIN_VALUE dates are treated as missing, so the formula sees
            // null for them.
            return Double.isNaN(d) ? null : new Double(d);
        } else if (column.getType() == BIConstant.COLUMN.DATE) {
            long res = ((DateReadMappedList) list).getDate(rowIndex);
            if (res == Long.MIN_VALUE) {
                return null;
            }
            return new Date(res);
        }
        return null;
    }

    /**
     * Unlike createStringColumnIndex, the distinct values are the relation's group names, added at
     * positions 0, 1, 2…, not row values. CubeUtils then maps each source row to its groups using
     * the relation.
     */
    private void createGroupStringColumnIndex(StringReadMappedList readMappedList, int j, BIFieldGroupRelation realtion, long part) {
        BIDataColumn column = this.columns[j];
        File colFile = new File(this.path, "group_" + column.getFieldName() + ".fcube");
        SortNIOWriteStringList list = new SortNIOWriteStringList(colFile, this.rowCount, column.getColumnSize(), part);
        /*
         * 首先这里需要删除重复
         */
        Iterator it = realtion.getGroupNameIterator();
        int k = 0;
        while (it.hasNext()) {
            list.add(k++, (String) it.next());
        }
        /**
         * 存储名字后，我们需要将名字转换成id
         */
        groupCounts[j] = list.saveAndCreateMergeValue();
        SortNIOReadStringList groupValue = new SortNIOReadStringList(colFile, groupCounts[j], column.getColumnSize(), part);
        GroupValueIndexArrayWriter writer = new GroupValueIndexArrayWriter(createColumnIndexPath(this.path, j), groupCounts[j], part);
        CubeUtils.createGroupedGroupVauleIndexBySimpleIndex(writer, groupValue, realtion, readMappedList, this.rowCount);
        writer.clear();
        groupValue.clear();
    }

    /**
     * Linear search over database columns only, so a group or formula cannot target another
     * derived column. Returns -1 when no field name matches under ComparatorUtils.equals.
     */
    private int getTargetColumnIndex(String name) {
        int length = this.databaseColumnLength;
        for (int j = 0; j < length; j++) {
            if (ComparatorUtils.equals(columns[j].getFieldName(), name)) {
                return j;
            }
        }
        return -1;
    }

    public static String createColumnIndexPath(String path, int j) {
        // E.g. path "/cube/t" and j=3 give "/cube/t/gzip__3__index.index" on a "/" separator
        // system.
        return path + File.separator + "gzip__" + j + "__" + "index.index";
    }

    /**
     * Copies each row's string into a sorting list, collapses it to distinct values, and writes
     * one bitmap per value through GroupValueIndexArrayWriter.
     */
    private void createStringColumnIndex(StringReadMappedList readMappedList, int j, BIDataColumn column, long part) {
        File colFile = new File(this.path, "group_" + column.getFieldName() + ".fcube");
        SortNIOWriteStringList list = new SortNIOWriteStringList(colFile, this.rowCount, column.getColumnSize(), part);
        /*
         * 首先这里需要删除重复
         */
        for (int i = 0; i < this.rowCount; i++) {
            String v = readMappedList.get(i);
            // Null values are skipped, so they add no distinct value; the row position i is still
            // the add index.
            if (v != null) {
                list.add(i, v);
            }
        }
        /**
         * 存储名字后，我们需要将名字转换成id
         */
        groupCounts[j] = list.saveAndCreateMergeValue();
        SortNIOReadStringList groupValue = new SortNIOReadStringList(colFile, groupCounts[j], column.getColumnSize(), part);
        GroupValueIndexArrayWriter writer = new GroupValueIndexArrayWriter(createColumnIndexPath(this.path, j), groupCounts[j], part);
        CubeUtils.createGroupVauleIndexBySimpleIndex(writer, groupValue, readMappedList, this.rowCount);
        writer.clear();
        groupValue.clear();
    }

    /**
     * Same steps as the string builder, but every row is added, with no null check.
     */
    private void createNumberColumnIndex(DoubleReadMappedList readMappedList, int j, BIDataColumn column, long part) {
        File colFile = new File(this.path, "group_" + column.getFieldName() + ".fcube");
        SortNIOWriteDoubleList list = new SortNIOWriteDoubleList(colFile, this.rowCount, part);
        /*
         * 首先这里需要删除重复
         */
        for (int i = 0; i < this.rowCount; i++) {
            list.add(i, readMappedList.get(i));
        }
        /**
         * 存储名字后，我们需要将名字转换成id
         */
        groupCounts[j] = list.saveAndCreateMergeValue();
        SortNIOReadDoubleList groupValue = new SortNIOReadDoubleList(colFile, groupCounts[j], part);
        GroupValueIndexArrayWriter writer = new GroupValueIndexArrayWriter(createColumnIndexPath(this.path, j), groupCounts[j], part);
        CubeUtils.createGroupVauleIndexBySimpleIndex(writer, groupValue, readMappedList, this.rowCount);
        writer.clear();
        groupValue.clear();
    }

    /**
     * Streams are layered file, then gzip, then object. Closing the object stream first lets the
     * gzip trailer be written before the file closes. Errors while closing are ignored.
     */
    private void serializeIndex(Serializable serial, String path) {
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        GZIPOutputStream gzipOStream = null;
        try {
            fos = new FileOutputStream(path);
            gzipOStream = new GZIPOutputStream(fos);
            out = new ObjectOutputStream(gzipOStream);
            out.writeObject(serial);
            // writeVersionCheck runs after each successful serialization too.
            writeVersionCheck();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (gzipOStream != null) {
                    gzipOStream.flush();
                    gzipOStream.close();
                }
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (Exception e) {

            }
            System.gc();
        }
    }

    private void writeIndexs(long part) {
        System.out.println("生成并写入位图索引：");
        this.createIndexMap(part);
        System.out.println("位图索引生成完毕");
    }

    /*
     * 返回的是获取的表的行数
     */
    public long getRowCount() {
        // Database tables are counted with select count(*) on a new connection that is closed in
        // finally. Data sources are counted by building a data model. A missing data source or a
        // TableDataException gives 0.
        if (this.td.isDB()) {
            Connection connection = DatasourceManager.getInstance().getConnection(this.td.getDbName());
            java.sql.Connection con = null;
            Statement st = null;
            ResultSet resultSet = null;
            try {
                con = connection.createConnection();
                Dialect dialect = DialectFactory.generateDialect(con);
                Table table = new Table(this.td.getSchema(), this.td.getTableName());
                String sql = "select count(*) from " + dialect.table2SQL(table);
                sql = dealWithSqlCharSet(sql, connection);
                st = con.createStatement();
                resultSet = st.executeQuery(sql);
                // An empty result is treated as a count of 0. Any exception is passed on to the
                // caller.
                if (!resultSet.next()) {
                    return 0;
                }
                long rowCount = resultSet.getLong(1);
                return rowCount;
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                DBUtils.closeResultSet(resultSet);
                DBUtils.closeStatement(st);
                DBUtils.closeConnection(con);
            }
        } else {
            TableData tableData = DatasourceManager.getInstance().getTableData(this.td.getTableName());
            if (tableData != null) {
                try {
                    return tableData.createDataModel(Calculator.createCalculator()).getRowCount();
                } catch (TableDataException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    public void release() {
    }

    /**
     * Encodes the SQL in the new charset and decodes those bytes as the original charset. This
     * runs only when both names are non-blank. An unsupported charset is logged, and sql is
     * returned unchanged.
     */
    private String dealWithSqlCharSet(String sql, Connection link) {
        if (StringUtils.isNotBlank(link.getOriginalCharsetName()) && StringUtils.isNotBlank(link.getNewCharsetName())) {
            try {
                return new String(sql.getBytes(link.getNewCharsetName()), link.getOriginalCharsetName());
            } catch (UnsupportedEncodingException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return sql;
    }
}
