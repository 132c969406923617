/*
 * Writes error, schedule, execute, export and print log rows into the embedded "logdb" database,
 * and once a week clears the stack traces of older error rows. Each record method is synchronized
 * and returns at once unless state is ON. It runs init on the first call or after the shared
 * connection was dropped, then sets state OFF while a record singleton builds an Insert that
 * jdbcTemplate runs, and restores ON in finally. init creates the tables and indexes, builds the
 * template and starts the cleanup timer. The connection is static, reset on environment change and
 * shut down by a JVM exit hook.
 */
package com.fr.record;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.HSQLDialect;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.SQLUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.RecordManager;
import com.fr.stable.EnvChangedListener;

import java.sql.Connection;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 记录管理，数据库实现。
 */

public class DBRecordManager implements RecordManager {

    /**
     * Created in init; executeInsert and the weekly cleanup task both depend on init having run
     * first.
     */
    private JdbcTemplate jdbcTemplate;

    /**
     * Replaced by a new Timer each time initDelTraceTimer runs.
     */
    public static Timer DB_RECORD_MANAGER_TIMER = null;
    /**
     * Cached by getDB and cleared by the environment listener, shutdownDB and the exit hook; a
     * cleared value makes the next record call run init again.
     */
    private static JDBCDatabaseConnection databaseConnection;
    private static boolean shutdownHookAdded = false;

    /**
     * ERROR (-2) is set only by a failed init and is never reset, OFF (-1) covers both not-ready
     * and busy, and ON (1) means ready; the record methods test state <= STATE_OFF, so ERROR
     * blocks them just as OFF does.
     */
    private static final int STATE_ERROR = -2;
    private static final int STATE_OFF = -1;
    private static final int STATE_ON = 1;
    private int state = STATE_OFF;
    /**
     * Set at the very start of init, even if init then fails.
     */
    private boolean inited = false;

    /**
     * These multiply into millisecond spans: 7*24*3600*1000 = 604,800,000 ms for a week, and 30
     * days gives 2,592,000,000 ms, which exceeds int range; this is why each product is cast to
     * long before multiplying.
     */
    private int dayofweek = 7;  // 定时器执行周期（天）
    private int dayofmonth = 30;  // 最晚记录日志时间
    private int hourofday = 24;
    private int secondofhour = 3600;
    private int thousand = 1000;


    static {
        // On an environment change the cached connection is dropped, so the next record call sees
        // null and runs init against a fresh one.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                DBRecordManager.databaseConnection = null;
            }
        });
    }


    public DBRecordManager() {
        // A new instance starts ON so that its first record call passes the state check; the
        // actual setup waits for that call.
        state = STATE_ON;
    }


    private void init() throws Exception {
        // Marked as initialized before any work is done, so after a failure it is the ERROR state,
        // not this flag, that stops further attempts.
        inited = true;
        // 正在初始化
        state = STATE_OFF;

        Connection conn = null;
        try {
            conn = getDB().createConnection();
            // 创建表，若表不存在
            RecordTables tables = new RecordTables();
            // Tables are created before indexes, because each index statement names one of these
            // tables.
            tables.generatorModuleTables(conn);
            tables.generateIndexs(conn);

            jdbcTemplate = new JdbcTemplate(getDB());

            // 创建清理数据库中过长的错误表trace字段的定时任务
            initDelTraceTimer();

        } catch (Exception e) {
            // ERROR makes isOK return false and makes every later record call return early, while
            // the exception still reaches the caller.
            state = STATE_ERROR;
            throw e;
        } finally {
            DBUtils.closeConnection(conn);
        }
        // Reached only when every setup step succeeded.
        state = STATE_ON;
    }


    public synchronized boolean isOK() {
        // OFF still counts as OK here; only a failed init reports false.
        return state != STATE_ERROR;
    }


    public static synchronized JDBCDatabaseConnection getDB() {
        // Created on first use and cached until one of the resets sets it back to null.
        if (databaseConnection == null) {
            databaseConnection = DBUtils.getEmbeddedDB("logdb", 5);
        }

        // A single shutdown hook is registered on the first call; it closes whichever connection
        // is cached at exit.
        if (!shutdownHookAdded) {
            shutdownHookAdded = true;
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    synchronized (DBRecordManager.class) {
                        if (DBRecordManager.databaseConnection != null) {
                            // 关闭数据库表。
                            try {
                                // Sends the SQL "shutdown" statement on a new connection to close
                                // the embedded database; exceptions are swallowed because the JVM
                                // is already exiting.
                                DBRecordManager.databaseConnection.createConnection().createStatement().execute("shutdown");
                            } finally {
                                DBRecordManager.databaseConnection = null;
                            }

                        }
                    }
                } catch (Exception exc) {
                }
            }
        });
        }
        return databaseConnection;
    }


    /**
     * Performs the same shutdown as the exit hook but lets failures propagate; the cache is
     * cleared even when the statement throws, so the next getDB builds a new connection.
     */
    public static synchronized void shutdownDB() throws Exception {
        if (databaseConnection != null) {
            try {
                databaseConnection.createConnection().createStatement().execute("shutdown");
            } finally {
                databaseConnection = null;
            }
        }
    }


    public synchronized void recordErrorInfo(String tname, short type, String sinfo, String msg, String trace) throws Exception {
        // Returns silently when OFF or ERROR, so the record is dropped, not queued.
        if (state <= STATE_OFF) {
            return;
        }

        if (!inited || databaseConnection == null) {
            // Runs on the first call and again whenever the shared connection was cleared, for
            // example by an environment change.
            init();
        }

        // OFF during the insert and ON again in finally, even when the insert throws, so a failed
        // insert never moves the manager to ERROR.
        state = STATE_OFF;
        try {
            Insert i = ErrorRecord.getInstance().createInsert(tname, type, sinfo, msg, trace, new Date());
            executeInsert(i);
        } finally {
            state = STATE_ON;
        }
    }

    public synchronized void recordScheduleInfo(String tname, short type, String sinfo, String msg, String trace, String detailMsg) throws Exception {
        if (state <= STATE_OFF) {
            return;
        }

        if (!inited || databaseConnection == null) {
            init();
        }

        state = STATE_OFF;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-DD HH:mm:ss");
            Insert i = ScheduleRecord.getInstance().createInsert(tname, type, sinfo, msg, trace, sdf.parse(sdf.format(new Date())), detailMsg);
            executeInsert(i);
        } finally {
            state = STATE_ON;
        }
    }

    /**
     * 记录执行信息
     *
     * @throws Exception 记录失败异常，如果抛出此异常也并不影响正常运行。
     */
    public synchronized void recordExecuteInfo(String tname, DeclareRecordType type, String param, long time)
            throws Exception {
        if (state <= STATE_OFF) {
            return;
        }

        if (!inited || databaseConnection == null) {
            init();
        }

        state = STATE_OFF;
        try {
            Insert i = ExecuteRecord.getInstance().createInsert(tname, type.getTypeMark(), param, time, new Date());
            executeInsert(i);
        } finally {
            state = STATE_ON;
        }
    }


    /**
     * 记录访问无执行的相关信息
     *
     * @throws Exception
     */
    public synchronized void recordAccessNoExecuteInfo(String tname, DeclareRecordType type, String param) throws Exception {
        // Like the other record methods this one is synchronized, so the state checks here
        // are guarded by the lock.
        if (state <= STATE_OFF) {
            return;
        }

        if (!inited || databaseConnection == null) {
            init();
        }

        state = STATE_OFF;
        try {
            Insert i = ExecuteRecord.getInstance().createInsert(tname, type.getTypeMark(), param, new Date());
            executeInsert(i);
        } finally {
            state = STATE_ON;
        }
    }


    /**
     * 记录导出信息
     *
     * @throws Exception 记录失败异常，如果抛出此异常也并不影响正常运行。
     */
    public synchronized void recordExportInfo(String tname, String param, DeclareRecordType type, long time)
            throws Exception {
        if (state <= STATE_OFF) {
            return;
        }

        if (!inited || databaseConnection == null) {
            init();
        }

        state = STATE_OFF;
        try {
            Insert i = ExportRecord.getInstance().createInsert(tname, type.getTypeMark(), param, time, new Date());
            executeInsert(i);
        } finally {
            state = STATE_ON;
        }
    }


    /**
     * 记录打印信息
     *
     * @throws Exception 记录失败异常，如果抛出此异常也并不影响正常运行。
     */
    public synchronized void recordPrintInfo(String tname, String param, DeclareRecordType type) throws Exception {
        if (state <= STATE_OFF) {
            return;
        }

        if (!inited || databaseConnection == null) {
            init();
        }
        state = STATE_OFF;
        try {
            Insert i = PrintRecord.getInstance().createInsert(tname, type.getTypeMark(), param, new Date());
            executeInsert(i);
        } finally {
            state = STATE_ON;
        }
    }


    private void executeInsert(Insert insert) throws Exception {
        // A null Insert, which NTRecord.createInsert returns for a blank name or a null log time,
        // is skipped without touching the database.
        if (insert != null) {
            jdbcTemplate.execute(insert);
        }
    }


    private void initDelTraceTimer() {
        // The first run is aligned to the next multiple of the period since the epoch. For
        // example, if now is 1,000,000,000 ms, then 1,000,000,000 / 604,800,000 = 1, so the first
        // run starts at 2 * 604,800,000 = 1,209,600,000 ms, and later runs follow every seven
        // days.
        DB_RECORD_MANAGER_TIMER = new Timer();
        // 当前时间的毫秒数
        long timeNow = System.currentTimeMillis();
        // 定时任务执行周期（7天）
        long period = (long) dayofweek * hourofday * secondofhour * thousand;
        // 将当前时间的毫秒数转化为启动时间
        timeNow = (timeNow / period + 1) * period;
        // 开启定时任务
        DB_RECORD_MANAGER_TIMER.schedule(new DelTimerTask(), new Date(timeNow), period);
    }


    // 每个周期（7天）清除一次错误表中过长的trace数据
    private class DelTimerTask extends TimerTask {
        /**
         * Runs on the timer thread outside the manager's lock, and uses the jdbcTemplate that init
         * built.
         */
        public void run() {
            Where w = new Where();
            // 7天前
            Date timeOfWeek = new Date(System.currentTimeMillis() - (long) dayofweek * hourofday * secondofhour
                    * thousand);
            // 30天前
            Date timeOfMonth = new Date(System.currentTimeMillis() - (long) dayofmonth * hourofday * secondofhour
                    * thousand);

            // The rows are meant to fall between the 30-day and 7-day marks.
            w.addColumn("logtime", Types.TIMESTAMP, SQLUtils.LESS, timeOfWeek);
            w.addColumn("logtime", Types.TIMESTAMP, SQLUtils.GREATER, timeOfMonth);
            // Rows whose trace is already the empty string are not updated.
            w.addColumn("trace", Types.LONGVARCHAR, SQLUtils.NOT_EQUAL, "");
            Update update = new Update(new Table("fr_errrecord"), w, new HSQLDialect());
            // Only the trace column is set to null; all other columns of the matched rows keep
            // their values.
            update.addColumn("trace", Types.LONGVARCHAR, null);

            try {
                // 执行更新操作：清空trace字段内容
                jdbcTemplate.execute(update);
            } catch (Exception e) {
                // Failures are logged and swallowed, because an uncaught exception would end the
                // Timer thread and cancel all later weekly runs.
                FRLogger.getLogger().error("Log_DelTimerTask action failed! : " + e.getMessage(), e);
            }
        }
    }
}
