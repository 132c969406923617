/*
 * Defines the five log tables and one index per table for the embedded log database.
 * initTableObjectList feeds the table objects to the inherited creation logic. generateIndexs then
 * runs one create-index statement per table and ignores indexes that already exist.
 * DBRecordManager.init calls generatorModuleTables and then generateIndexs on the same connection.
 * The execute and export tables share a column set with a time column, the print table has the
 * same set without it, and the error and schedule tables have their own layouts.
 */
package com.fr.record;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractModuleTables;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录表
 */

public class RecordTables extends AbstractModuleTables {

    /**
     * Filled by initIndexList each time generateIndexs runs, so a second call on the same object
     * appends all five statements again.
     */
    private List indexList = new ArrayList();

    /**
     * Each inner class supplies its table name and columns; the NT column sets reuse the NTRecord
     * and NTTRecord constants.
     */
    protected void initTableObjectList() {
        tableObjectList.add(new FR_EXECUTERECORD());
        tableObjectList.add(new FR_EXPORTRECORD());
        tableObjectList.add(new FR_PRINTRECORD());
        tableObjectList.add(new FR_ERRORRECORD());
        tableObjectList.add(new FR_SCHEDULERECORD());
    }


    protected void initIndexList() {
        // Index names are the table name plus "_index", so running this again hits an existing
        // index, and generateIndexs tolerates that case.
        indexList.add(createNTRecordIndexSQL("fr_exerecord"));
        indexList.add(createNTRecordIndexSQL("fr_exprecord"));
        indexList.add(createNTRecordIndexSQL("fr_ptrecord"));
        indexList.add(createErrIndexSQL());
        indexList.add(createScheduleIndexSQL());
    }


    public void generateIndexs(Connection conn) {
        initIndexList();
        PreparedStatement ps = null;

        int indexNum = indexList.size();

        for (int i = 0; i < indexNum; i++) {
            try {
                String sql = (String) indexList.get(i);
                if (!StringUtils.isBlank(sql)) {
                    // Each index is prepared, run and committed on its own, so a failure affects
                    // only that index and the loop goes on to the next one.
                    ps = conn.prepareStatement(sql);
                    ps.execute();
                    conn.commit();
                    FRLogger.getLogger().info("Index has been created successfully!");
                    ps.close();
                }
            } catch (Throwable e) {
                // 索引已存在不处理
                if (e.getMessage().indexOf("already exists") == -1) {
                    // Errors other than "already exists" are logged and the statement is closed
                    // before the loop continues.
                    FRLogger.getLogger().error(e.getMessage(), e);
                    try {
                        if (ps != null) {
                            ps.close();
                        }
                    } catch (SQLException ex) {
                        // nothing
                    }
                }
            }
        }
    }


    /**
     * For example, "fr_exerecord" yields "create index fr_exerecord_index on fr_exerecord(logtime
     * asc, type asc)", built from NTRecord's column constants.
     */
    private String createNTRecordIndexSQL(String tableName) {
        StringBuffer sql = new StringBuffer("create index ");
        sql.append(tableName).append("_index").append(" on ");
        sql.append(tableName).append("(");
        sql.append(NTRecord.LOGTIME_COLUMNNAME).append(" asc, ");
        sql.append(NTRecord.TYPE_COLUMNNAME).append(" asc)");

        return sql.toString();
    }


    /**
     * Builds "create index fr_errrecord_index on fr_errrecord(logtime asc, type asc)", with
     * literal column names instead of the NTRecord constants.
     */
    private String createErrIndexSQL() {
        StringBuffer sql = new StringBuffer("create index ");
        sql.append("fr_errrecord").append("_index").append(" on ");
        sql.append("fr_errrecord").append("(");
        sql.append("logtime").append(" asc, ");
        sql.append("type").append(" asc)");

        return sql.toString();
    }

    //添加定时任务索引

    private String createScheduleIndexSQL() {
        // Builds "create index fr_schedulerecord_index on fr_schedulerecord(logtime asc, type
        // asc)", the same shape as the error index.
        StringBuffer sql = new StringBuffer("create index ");
        sql.append("fr_schedulerecord").append("_index").append(" on ");
        sql.append("fr_schedulerecord").append("(");
        sql.append("logtime").append(" asc, ");
        sql.append("type").append(" asc)");

        return sql.toString();
    }

    /**
     * NTRecord's columns plus NTTRecord's time column; these names must match the constants the
     * inserts use, or the inserts would name columns the table lacks.
     */
    private abstract class NTTRECORD extends AbstractTableObject {
        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, false, true);
            addColumn(NTRecord.TNAME_COLUMNNAME, NTRecord.TNAME_COLUMNTYPE, new ColumnSize(255));
            addColumn(NTRecord.TYPE_COLUMNNAME, NTRecord.TYPE_COLUMNTYPE, new ColumnSize(4));
            addColumn(NTRecord.PARAM_COLUMNNAME, NTRecord.PARAM_COLUMNTYPE, new ColumnSize(2047));
            addColumn(NTRecord.IP_COLUMNNAME, NTRecord.IP_COLUMNTYPE, new ColumnSize(255));
            addColumn(NTRecord.USERNAME_COLUMNNAME, NTRecord.USERNAME_COLUMNTYPE, new ColumnSize(255));
            addColumn(NTRecord.USERROLE_COLUMNNAME, NTRecord.USERROLE_COLUMNTYPE, new ColumnSize(255));
            addColumn(NTTRecord.TIME_COLUMNNAME, NTTRecord.TIME_COLUMNTYPE, new ColumnSize(20));
            addColumn(NTRecord.LOGTIME_COLUMNNAME, NTRecord.LOGTIME_COLUMNTYPE, new ColumnSize());
        }
    }

    /**
     * Same columns as NTTRECORD minus the time column, for tables whose inserts carry no elapsed
     * time.
     */
    private abstract class NTRECORD extends AbstractTableObject {
        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, false, true);
            addColumn(NTRecord.TNAME_COLUMNNAME, NTRecord.TNAME_COLUMNTYPE, new ColumnSize(255));
            addColumn(NTRecord.TYPE_COLUMNNAME, NTRecord.TYPE_COLUMNTYPE, new ColumnSize(4));
            addColumn(NTRecord.PARAM_COLUMNNAME, NTRecord.PARAM_COLUMNTYPE, new ColumnSize(2047));
            addColumn(NTRecord.IP_COLUMNNAME, NTRecord.IP_COLUMNTYPE, new ColumnSize(255));
            addColumn(NTRecord.USERNAME_COLUMNNAME, NTRecord.USERNAME_COLUMNTYPE, new ColumnSize(255));
            addColumn(NTRecord.USERROLE_COLUMNNAME, NTRecord.USERROLE_COLUMNTYPE, new ColumnSize(255));
            addColumn(NTRecord.LOGTIME_COLUMNNAME, NTRecord.LOGTIME_COLUMNTYPE, new ColumnSize());
        }
    }

    /**
     * Uses the time-bearing column set, since recordExecuteInfo passes an elapsed time.
     */
    private class FR_EXECUTERECORD extends NTTRECORD {
        public Table getTable() {
            return new Table("fr_exerecord");
        }
    }

    /**
     * Uses the time-bearing column set, since recordExportInfo passes an elapsed time.
     */
    private class FR_EXPORTRECORD extends NTTRECORD {
        public Table getTable() {
            return new Table("fr_exprecord");
        }
    }

    /**
     * Uses the set without a time column, in line with recordPrintInfo, which passes no time.
     */
    private class FR_PRINTRECORD extends NTRECORD {
        public Table getTable() {
            return new Table("fr_ptrecord");
        }
    }

    /**
     * This layout differs from the NT sets: it adds sinfo, msg and an unbounded trace column,
     * which DBRecordManager's weekly task sets to null for rows between 7 and 30 days old.
     */
    private class FR_ERRORRECORD extends AbstractTableObject {
        public Table getTable() {
            return new Table("fr_errrecord");
        }

        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
            addColumn("tname", Types.VARCHAR, new ColumnSize(255));
            addColumn("sinfo", Types.VARCHAR, new ColumnSize(2047));
            addColumn("type", Types.TINYINT, new ColumnSize(4));
            addColumn("msg", Types.VARCHAR, new ColumnSize(1023));
            addColumn("trace", Types.LONGVARCHAR, new ColumnSize());
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
        }
    }

    //添加记录定时任务表


    private class FR_SCHEDULERECORD extends AbstractTableObject {
        public Table getTable() {

            return new Table("fr_schedulerecord");
        }

        /**
         * Same columns as the error table plus detailmsg (up to 1023 characters), which
         * recordScheduleInfo passes to its insert.
         */
        public void initColumns() {
            addColumn("id", Types.INTEGER, new ColumnSize(20), false, true, true);
            addColumn("tname", Types.VARCHAR, new ColumnSize(255));
            addColumn("sinfo", Types.VARCHAR, new ColumnSize(2047));
            addColumn("type", Types.TINYINT, new ColumnSize(4));
            addColumn("msg", Types.VARCHAR, new ColumnSize(1023));
            addColumn("trace", Types.LONGVARCHAR, new ColumnSize());
            addColumn("logtime", Types.TIMESTAMP, new ColumnSize());
            addColumn("detailmsg", Types.VARCHAR, new ColumnSize(1023));

        }
    }
}
