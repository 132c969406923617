/*
 * Schedules and runs cube generation as a singleton: a daily timer and the public generateCubes
 * entry points start background threads that build each table's base cube, then linked indexes,
 * then move the "_temp" output directory over the current cube and reload column indexes. A byte
 * status (1 while generating, 2 once reports can read) is shared across these threads, and each
 * change of it wakes the registered checker object, if any, that is blocked in regeistStatusCheck.
 * A table is rebuilt when forced, or when its stored version and column list no longer match the
 * configuration. A set of BITableKey values keeps a table from being built twice in one run, and
 * an environment change drops the singleton and cancels its timer.
 */
package com.fr.bi.cube.engine;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.aconfig.userInfo.BILoginUserInfo;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.LinkedIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableDataLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.GroupManager;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.db.BITable;
import com.fr.bi.data.tabledatapackage.BITableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.json.JSONObject;
import com.fr.stable.EnvChangedListener;

import edu.emory.mathcs.backport.java.util.concurrent.Callable;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class CubeManager {

    /**
     * Created lazily by getInstance and reset to null by envChanged, so the next getInstance
     * builds a new manager with a fresh timer.
     */
    private static CubeManager manager;
    /**
     * Runs the daily generation task; replaced each time setCubeGenerationHour is called.
     */
    private Timer timer;

    /**
     * Set while a generation thread waits for a running build to finish; a later caller that sees
     * it set returns at once instead of queuing as well.
     */
    private volatile boolean watingThread = false;

    /**
     * False only after the last temp-directory move threw; generateCubes then reloads the columns
     * of the packs in analysis use instead of the newly generated ones.
     */
    private volatile boolean cubeMoved = true;

    /**
     * 0表示没在生成, 1为正在生成, 2为当前报表可以访问
     */
    private volatile byte statue = 0;

    /**
     * 检测Generate Cube的对象
     */
    private Object statusChecker;

    static {
        // Registers a listener so that an environment change discards the singleton and its timer.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                CubeManager.envChanged();
            }
        });
    }

    public byte getStatue() {
        return statue;
    }

    /**
     * Only a real change is stored and announced, so setting the same value twice does not wake
     * the registered checker.
     */
    public void setStatue(byte statue) {
        if (statue != this.statue) {
            this.statue = statue;
            notifyStatusChecker();
        }
    }

    public boolean isWaiting() {
        return watingThread;
    }

    /**
     * Synchronized so that concurrent first calls build a single manager; the constructor also
     * schedules the daily timer.
     */
    public static synchronized CubeManager getInstance() {
        if (manager == null) {
            manager = new CubeManager();
        }
        return manager;
    }

    private CubeManager() {
        int hour = BIBusiPackManager.getInstance().getUpdatehour();
        setCubeGenerationHour(hour);
    }

    /**
     * Cancels any previous timer so only one schedule is active, then sets the first run to today
     * at hour:00:00 (milliseconds are not reset) and repeats it every 86,400,000 ms. Example: hour
     * 3 called at 10:15 gives today 03:00, which has already passed, so the first run moves to
     * tomorrow 03:00.
     */
    public void setCubeGenerationHour(int hour) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        Date time = c.getTime();
        if (time.before(new Date())) {
            time = addDay(time, 1);
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Calls startForceGenerateCubes on the pack manager before a run with
                // forceGenerate true, which makes generateTable rebuild every table whatever its
                // version check says.
                BIBusiPackManager.getInstance().startForceGenerateCubes();
                generateCubes(true, false);
            }
        }, time, 1000l * 60 * 60 * 24);
    }

    /**
     * Adds calendar days, which keeps the clock time across month ends; used to push a start time
     * that has passed to the next day.
     */
    private Date addDay(Date date, int num) {
        Calendar startDT = Calendar.getInstance();
        startDT.setTime(date);
        startDT.add(Calendar.DAY_OF_MONTH, num);
        return startDT.getTime();
    }

    /**
     * Static so the listener can call it without an instance; a later getInstance builds a new
     * manager that rereads the update hour.
     */
    public static void envChanged() {
        if (manager != null) {
            if (manager.timer != null) {
                manager.timer.cancel();
                manager.timer = null;
            }
            manager = null;
        }
    }

    /**
     * 生成cube
     */
    public void generateCubes() {
        // Startup path: opens index access, loads the column indexes of the packs in analysis use
        // and marks reports readable, then starts a non-forced generation so only out-of-date
        // tables are rebuilt.
        new Thread() {
            public void run() {
                CubeIndexLoader.getInstance().setStatus(BIConstant.STATUS.LOADED);
                loadCurrentTableColumns();
                setStatue((byte) 2);
                generateCubes(false, false);
            }
        }.start();
    }

    /**
     * Starts a generation thread whose steps run in a fixed order: base tables, linked indexes,
     * block index access and release loaded indexes, move the temp directory over the current one,
     * reopen access, then load column indexes and recalculate groups. Status stays 1 from the
     * base-table step until the column load ends.
     */
    public void generateCubes(final boolean forceGenerate, final boolean isServerStartChecking) {
        new Thread() {
            public void run() {
                // A caller returns here when another thread is already waiting for the running
                // build, instead of stacking up behind it.
                if (watingThread) {
                    return;
                }
                // Polls every 60,001 ms (30000 * 2 + 1) until the running build moves the status
                // away from 1; an interruption is ignored and the loop checks again.
                while (getStatue() == 1) {
                    watingThread = true;
                    try {
                        Thread.sleep(30000 * 2 + 1);
                    } catch (InterruptedException e) {
                    }
                }
                watingThread = false;
                long t1 = System.currentTimeMillis();
                long seconds;
                if (!forceGenerate && !isServerStartChecking) {

                }
                // From here isCubeGenerating returns true and any other generation thread waits in
                // the loop above.
                setStatue((byte) 1);
                generateBasicTable(forceGenerate);
                generateLinkedIndex(forceGenerate);
                FRContext.getLogger().info("开始替换旧文件，停止所有分析");
                long t3 = System.currentTimeMillis();
                // The LOADING index status is set before releasing all loaded indexes, so the temp
                // directory can replace the current one while no analysis reads it; LOADED reopens
                // access afterwards.
                CubeIndexLoader.getInstance().setStatus(BIConstant.STATUS.LOADING);
                CubeIndexLoader.getInstance().releaseAll();
                renameToCurrentDirect();
                FRContext.getLogger().info("替换完成！耗时：" + (System.currentTimeMillis() - t3) + "豪秒");
                CubeIndexLoader.getInstance().setStatus(BIConstant.STATUS.LOADED);
                // When the move threw, the old cube is still current, so the columns of the packs
                // in analysis use are loaded, and finishGenerateCubes and the group recalculation
                // are skipped.
                if (!cubeMoved) {
                    loadCurrentTableColumns();
                    setStatue((byte) 2);
                    return;
                }
                // After a successful move the generating packs describe the files now in place, so
                // their column indexes are loaded.
                loadGeneratingTableColumns();
                reCalculateNodes();
                setStatue((byte) 2);
                BIBusiPackManager.getInstance().finishGenerateCubes();
                
                // Splits the total elapsed seconds into hours, minutes and seconds; for example
                // 3725 s gives 62 minutes and 5 seconds, then 1 hour and 2 minutes.
                seconds = (System.currentTimeMillis() - t1)/1000;
                
                long min = seconds/60;
                seconds = seconds%60;
                long hour = min/60;
                min = min%60;
                FRContext.getLogger().info("cube生成总计耗时:"+hour+"小时" + min + "分钟"+seconds+"秒");
            }
        }.start();
    }

    /**
     * 在后台线程中重新计算已经使用的结构
     */
    private void reCalculateNodes() {
        // Runs in its own thread, so status 2 is set and the generation thread ends without
        // waiting for the group recalculation.
        new Thread() {
            @Override
            public void run() {
                FRContext.getLogger().info("开始重新计算已经使用的结构");
                GroupManager.getGroupManager().reCalculateGroups();
                FRContext.getLogger().info("重新计算完成！");
            }
        }.start();
    }

    private void renameToCurrentDirect() {
        String path = CubeUtils.createBasePath();
        File file = new File(path + "_temp");
        // Reset to true before each move so a failure from an earlier run does not carry over; a
        // missing temp directory also counts as moved.
        cubeMoved = true;
        if (file.exists()) {
            try {
                // Generation writes into the "_temp" sibling of the base path; this moves it over
                // the current cube. A failed move is logged and the old cube stays in place.
                CubeUtils.moveFile(path + "_temp", path);
            } catch (Exception e1) {
                cubeMoved = false;
                FRContext.getLogger().error(e1.getMessage(), e1);
            }
        }
    }


    /*加载各表的列索引*/
    private void loadTableColumns(BIBusiPack[] bipacks) {
        // Queues one Tableloader per table of every non-null pack and runs them through
        // CubeUtils.calculateThreads; an interrupt marks the index loader UNLOAD. No dedup is
        // done, so a table listed in several packs is queued once per listing.
        List callList = new ArrayList();
        for (BIBusiPack bipack : bipacks) {
            if (bipack != null) {
                Iterator iter = bipack.getConnectionIterator();
                while (iter.hasNext()) {
                    Map.Entry en = (Map.Entry) iter.next();
                    String dbName = (String) en.getKey();
                    BIBusiTable[] tables = (BIBusiTable[]) en.getValue();
                    for (int j = 0, len2 = tables.length; j < len2; j++) {
                        String tName = tables[j].getName();
                        String schema = tables[j].getSchema();
                        callList.add(new Tableloader(dbName, schema, tName));
                    }
                }
            }
        }
        try {
            CubeUtils.calculateThreads(callList);
        } catch (InterruptedException e) {
            CubeIndexLoader.getInstance().setStatus(BIConstant.STATUS.UNLOAD);
        }
    }

    /**
     * Packs in analysis use; loaded at startup and after a failed temp move.
     */
    private void loadCurrentTableColumns() {
        loadTableColumns(BIBusiPackManager.getInstance().getAllAnalysisUseBIPack());
    }

    /**
     * Packs being generated; loaded once their files have replaced the current cube.
     */
    private void loadGeneratingTableColumns() {
        loadTableColumns(BIBusiPackManager.getInstance().getAllGeneratingBIPack());
    }

    /**
     * Builds one LinkedIndexLoader per distinct table across the generating packs and runs them
     * together through calculateThreads; an interrupt is logged and the elapsed minutes and
     * seconds are still reported. generateCubes calls this after generateBasicTable.
     */
    private void generateLinkedIndex(boolean forceGenerate) {
        BIBusiPack[] bipacks = BIBusiPackManager.getInstance().getAllGeneratingBIPack();
        List callList = new ArrayList();
        long currentTime = System.currentTimeMillis();
        Set tables = new HashSet();
        for (BIBusiPack bipack : bipacks) {
            if (bipack != null) {
                Iterator iter = bipack.getConnectionIterator();
                while (iter.hasNext()) {
                    Map.Entry en = (Map.Entry) iter.next();
                    String dbName = (String) en.getKey();
                    BIBusiTable[] bitables = (BIBusiTable[]) en.getValue();
                    for (int j = 0, len2 = bitables.length; j < len2; j++) {
                        String tName = bitables[j].getName();
                        String schema = bitables[j].getSchema();
                        // The set relies on BITableKey equality, so a table listed under several
                        // packs or connections is queued once.
                        if (!tables.contains(new BITableKey(dbName, schema, tName))) {
                            tables.add(new BITableKey(dbName, schema, tName));
                            LinkedIndexLoader loader = new LinkedIndexLoader(dbName, schema, tName, forceGenerate);
                            callList.add(new Linkedloader(loader));
                        }
                    }
                }
            }
        }
        try {
            CubeUtils.calculateThreads(callList);
        } catch (InterruptedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        int seconds = (int) ((System.currentTimeMillis() - currentTime) / 1000);
        int minute = seconds / 60;
        seconds = seconds % 60;
        FRContext.getLogger().info("关联索引准备完毕, 耗时:" + minute + "分钟" + seconds + "秒");
    }

    /**
     * Builds base tables one at a time on the calling thread, sharing one set of built keys with
     * the user-info table so a table is not generated twice in a non-forced run.
     */
    private void generateBasicTable(boolean forceGenerate) {
        HashSet tables = new HashSet();
        BIBusiPack[] bipacks = BIBusiPackManager.getInstance().getAllGeneratingBIPack();
        for (BIBusiPack bipack : bipacks) {
            if (bipack != null) {
                Iterator iter = bipack.getConnectionIterator();
                while (iter.hasNext()) {
                    Map.Entry en = (Map.Entry) iter.next();
                    String dbName = (String) en.getKey();
                    BIBusiTable[] bitables = (BIBusiTable[]) en.getValue();
                    for (int j = 0, len2 = bitables.length; j < len2; j++) {
                        String tName = bitables[j].getName();
                        String schema = bitables[j].getSchema();
                        generateTable(tables, forceGenerate, dbName, schema, tName);
                    }
                }
            }
        }
        // The login user-info table comes last; with force off it is skipped if an earlier step
        // already built it or its version matches.
        generateUserInfoBasicTable(tables, forceGenerate);
    }

    private void generateUserInfoBasicTable(Set tables, boolean forceGenerate) {
        BILoginUserInfo loginUserInfo = BIConnectionManager.getInstance().getLoginUserInfo();
        if (loginUserInfo != null) {
            BITableDataSource sourceUI = loginUserInfo.getTableDataSource();
            if (sourceUI != null) {
                generateTable(tables, forceGenerate, sourceUI.getDbName(), sourceUI.getSchema(), sourceUI.getTableName());
            }
        }
    }

    /**
     * Builds one table and then the tables on the other side of its relations. By Java precedence
     * the condition reads forceGenerate || (!checkVersion(...) && !tables.contains(...)), so a
     * forced call builds the table even when its key is already in the set. Any exception is
     * caught by the outer catch, so the loop in generateBasicTable goes on to the next table.
     */
    private void generateTable(Set tables, boolean forceGenerate, String dbName, String schema, String tName) {
        try {
            String path = CubeUtils.createTablePath(dbName, schema, tName);

            if (forceGenerate || !checkVersion(path, dbName, schema, tName)
                    && !tables.contains(new BITableKey(dbName, schema, tName))) {
                // Prepares the table's temp directory; File.delete succeeds only on a file or an
                // empty directory, and mkdirs then makes sure the path exists.
                File file = new File(CubeUtils.createTableTempPath(dbName, schema, tName));
                if (file.exists()) {
                    file.delete();
                }
                file.mkdirs();
                // The key is added before loading, so the related-table check below and later
                // calls treat this table as built even if generateCube throws.
                tables.add(new BITableKey(dbName, schema, tName));
                TableDataLoader loader = new TableDataLoader(dbName, schema, tName);
                long startTime = System.currentTimeMillis();
                try {
                    loader.generateCube();
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                } finally {
                    // release always runs, and an error from generateCube is only logged, so the
                    // run continues with the related tables.
                    loader.release();
                }
                // Requests a garbage collection between tables.
                System.gc();
                long seconds = (System.currentTimeMillis() - startTime) / 1000;
                int minute = (int) (seconds / 60);
                seconds = seconds % 60;
                FRContext.getLogger().info("生成：" + dbName + "." + tName + minute + "分钟" + seconds + "秒");
                // Gathers the field defines on the other side of this table's relations: primary
                // keys from getForeignConnectionIterator and foreign keys from
                // getImportConnectionIterator. Two fields on the same table give two entries; the
                // key check below lets only the first build it when force is off.
                Set BITables = new HashSet();
                Iterator iter = BIConnectionManager.getInstance().getForeignConnectionIterator(dbName, schema, tName);
                while (iter.hasNext()) {
                    BITableRelation relation = (BITableRelation) iter.next();
                    BITables.add(relation.getPrimaryKey());
                }
                iter = BIConnectionManager.getInstance().getImportConnectionIterator(dbName, schema, tName);
                while (iter.hasNext()) {
                    BITableRelation relation = (BITableRelation) iter.next();
                    BITables.add(relation.getForeignKey());
                }
                Iterator<BIAbstractFieldDefine> it = BITables.iterator();
                while (it.hasNext()) {
                    BIAbstractFieldDefine createFile = it.next();
                    String db = createFile.getDbName();
                    // tsche holds the table name and sche the schema, passed in the (db, schema,
                    // table) order that createTablePath and BITableKey take.
                    String tsche = createFile.getTableName();
                    String sche = createFile.getSchema();

                    String pa = CubeUtils.createTablePath(db, sche, tsche);
                    // With force off, a related table is skipped when its version matches or it
                    // was already built this run; with force on, each entry is rebuilt.
                    if (!forceGenerate && (checkVersion(pa, db, sche, tsche)
                            || tables.contains(new BITableKey(db, sche, tsche)))) {
                        continue;
                    }
                    File f = new File(CubeUtils.createTableTempPath(db, sche, tsche));
                    if (f.exists()) {
                        f.delete();
                    }
                    f.mkdirs();
                    tables.add(new BITableKey(db, sche, tsche));
                    loader = new TableDataLoader(db, sche, tsche);
                    startTime = System.currentTimeMillis();
                    try {
                        loader.generateCube();
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    } finally {
                        loader.release();
                    }
                    System.gc();
                    seconds = (System.currentTimeMillis() - startTime) / 1000;
                    minute = (int) (seconds / 60);
                    seconds = seconds % 60;
                    FRContext.getLogger().info("生成：" + db + "." + tsche + minute + "分钟" + seconds + "秒");
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns true only when version_cube.fcube exists, its first line parses to 22 and
     * checkColumns agrees; a missing or empty file, another number or a parse error gives false,
     * so the table is rebuilt.
     */
    private boolean checkVersion(String path, String dbName, String schema, String tName) {
        try {
            File versionFile = new File(path, "version_cube.fcube");
            if (versionFile.exists()) {
                List content = CubeUtils.readFileByLines(versionFile);
                if (content.size() > 0) {
                    int version = Integer.parseInt((String) content.get(0));
                    if (version == 22) {
                        return checkColumns(path, dbName, schema, tName);
                    }
                }
            }
            return false;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Compares the stored columns, one JSON object per line of main.fcube, with the current layout
     * in a fixed order: base columns, group relation fields, formula fields, then union columns.
     * Fewer stored entries than their sum means stale. Example: 5 base, 2 group, 1 formula and a
     * 3-column union need at least 11 entries, with the formula at index 7 and the union at 8 to
     * 10; stored entries past that are not checked.
     */
    private boolean checkColumns(String path, String dbName, String schema, String tableName) {
        File mainFile = new File(path, "main.fcube");
        List content = CubeUtils.readFileByLines(mainFile);
        Iterator iter = content.iterator();
        try {
            List<BIDataColumn> columns = new ArrayList<BIDataColumn>();
            while (iter.hasNext()) {
                String dataStr = (String) iter.next();
                JSONObject jo = new JSONObject(dataStr);
                BIDataColumn column = new BIDataColumn();
                column.parseJSON(jo);
                columns.add(column);
            }
            BITableDataSource tds = new BITableDataSource(dbName, schema, tableName);
            BITable table = tds.getBaseBITable();
            int indexLength = table.getBIColumnLength();
            int length = indexLength;
            BIFieldRelation relation = BIConnectionManager.getInstance().getFieldRelation();
            BIFieldGroupRelation[] fields = relation.getFieldGroupRelation(tds.getDbName(), tds.getSchema(), tds.getTableName());
            if (fields != null) {
                length += fields.length;
            }
            BIFieldFormulaRelation[] ffr = relation.getFieldFormulaRelation(tds.getDbName(), tds.getSchema(), tds.getTableName());
            if (ffr != null) {
                length += ffr.length;
            }
            BIFieldUnionRelation fu = relation.getFieldUnionRelation(tds.getDbName(), tds.getSchema(), tds.getTableName());
            if (fu != null) {
                length += fu.getColumnLength();
            }
            if (columns.size() < length) {
                return false;
            }
            //表字段检测
            int d = 0;
            for (; d < indexLength; d++) {
                if (!ComparatorUtils.equals(columns.get(d).getFieldName(), table.getBIColumn(d).getColumnName())) {
                    return false;
                }
            }
            //关联字段检测
            if (fields != null) {
                for (int i = 0; i < fields.length; i++, d++) {
                    // Group fields are checked by the stored column's isColumnChanged against the
                    // relation rather than by name.
                    if (columns.get(d).isColumnChanged(fields[i])) {
                        return false;
                    }
                }
            }
            //计算字段检测
            if (ffr != null) {
                for (int i = 0; i < ffr.length; i++, d++) {
                    if (!ComparatorUtils.equals(columns.get(d).getFieldName(), ffr[i].getFieldName())) {
                        return false;
                    }
                }
            }
            //分组字段检测
            if (fu != null) {
                for (int i = 0; i < fu.getColumnLength(); i++, d++) {
                    if (!ComparatorUtils.equals(columns.get(d).getFieldName(), fu.getFieldName(i))) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return true;
    }

    /**
     * 注册生成任务完成通知的方法，调用线程将挂起，直到生成状态发生变化
     */
    public void regeistStatusCheck(Object statusChecker) {
        // Stores the checker before locking it, then blocks the calling thread until
        // notifyStatusChecker calls notifyAll on it at the next status change. Only the most
        // recently registered checker is held.
        this.statusChecker = statusChecker;
        synchronized (statusChecker) {
            try {
                statusChecker.wait();
            } catch (InterruptedException e) {
                //do nothing
            }
        }
    }

    public boolean isCubeGenerating() {
        return getStatue() == 1;
    }

    /**
     * 唤醒等待中的检测对象，并清除该对象
     */
    private void notifyStatusChecker() {
        // The reference is cleared after notifying, so a checker is woken once and later changes
        // do nothing until another registers.
        if (this.statusChecker == null) {
            return;
        }
        synchronized (this.statusChecker) {
            this.statusChecker.notifyAll();
            this.statusChecker = null;
        }
    }

    /**
     * Wraps a LinkedIndexLoader for calculateThreads; call lets any exception from generateCube
     * propagate to whatever runs it.
     */
    private class Linkedloader implements Callable {
        private LinkedIndexLoader loader;

        private Linkedloader(LinkedIndexLoader loader) {
            this.loader = loader;
        }

        public Object call() throws Exception {
            this.loader.generateCube();
            return null;
        }
    }

    /**
     * Loads one table's column indexes through CubeIndexLoader for calculateThreads; every
     * Throwable, errors included, is caught, so a failing table does not surface to the runner.
     */
    private class Tableloader implements Callable {
        private String dbName;
        private String tableName;
        private String schema;

        private Tableloader(String dbName, String schema, String tableName) {
            this.dbName = dbName;
            this.tableName = tableName;
            this.schema = schema;
        }

        public Object call() throws Exception {
            try {
                CubeIndexLoader.getInstance().getTableIndex4Columns(dbName, schema, tableName);
            } catch (Throwable e) {

            }
            return null;
        }
    }

}
