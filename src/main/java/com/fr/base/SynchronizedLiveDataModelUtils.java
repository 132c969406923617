/*
 * Resolves named data models for a calculation and caches them in a map stored on the calculator,
 * so each name is built at most once per map. getLiveDataModel first tries normal table data. When
 * that yields the empty model, it treats the name as a stored procedure, runs it, and caches every
 * output model under the procedure table name, '_' and the output name. A thread-local slot
 * separately holds the DataModelCreator for the current thread; put sets it and getSheetExecuter
 * reads it.
 */
package com.fr.base;

import com.fr.data.TableDataSource;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.SharedDBDataModel;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.CacheManager;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.Map;

/**
 * 按计算器缓存数据模型（含存储过程结果），并按线程保存数据模型创建器
 */
public class SynchronizedLiveDataModelUtils {

    /**
     * Attribute key under which a calculator holds the cache map from names to models.
     */
    protected final static Object CUR_LIVE_RS = new Object();

    /**
     * Holds one creator per thread, and getSheetExecuter returns null on a thread where put has
     * not run.
     */
    private static ThreadLocal tlOfSheetExecuter = new ThreadLocal();
    
    public static DataModelCreator getSheetExecuter() {
        return (DataModelCreator) tlOfSheetExecuter.get();
    }

    /**
     * 设置Sheet公式执行器
     *
     * @param creator 公式执行器
     */
    public static void put(DataModelCreator creator) {
        tlOfSheetExecuter.set(creator);
    }

    /**
     * 取得表格数据（存储过程方式显式声明）
     *
     * @param calculator 计算器
     * @param keyName    关键字名称
     * @return 返回数据
     */
    public static DataModel getSELiveDataModel4Share(Calculator calculator, String keyName) {
        // Returns null unless the calculator carries both the cache map and a TableDataSource
        // attribute, and nothing is cached in that case.
        if (calculator == null) {
            return null;
        }
        Map map = (Map) calculator.getAttribute(CUR_LIVE_RS);
        if (map != null) {
            TableDataSource tds = (TableDataSource) calculator.getAttribute(TableDataSource.class);
            if (tds != null) {
                return getLiveDataModel(map, calculator, tds, keyName);
            }
        }
        return null;
    }

    protected static DataModel getLiveDataModel(
            Map cur_live_rs,
            Calculator calculator,
            TableDataSource tds,
            String keyName) {

        // 已经放过了,直接取.
        if (cur_live_rs.containsKey(keyName)) {
            // Cached entries, including empty models, are returned without being rebuilt.
            return (DataModel) cur_live_rs.get(keyName);
        }
        // 没有放过,存入全局变量
        DataModel dataModel = getSourceTableData(tds, keyName).createDataModel(calculator);
        // Only the identical EMPTY_DATAMODEL instance triggers the stored-procedure search.
        if (dataModel == DataModel.EMPTY_DATAMODEL) {// 可能是存储过程
            String procedureTableName = null;

            // 模板内表内出现的存储过程可能多于一个的解决方案
            DatasourceManager dm = DatasourceManager.getInstance();
            ArrayList procedureNames = dm.getProcedureNames();
            boolean isProcedureTable = dm.isProcedureName(keyName);
            boolean isDefaultProcedure = false;
            StoreProcedure procedure = null;
            if (!isProcedureTable) {
                // Tries growing prefixes split on '_'. For "proc_a_b" it tries "proc", then
                // "proc_a", then "proc_a_b", and the first known procedure or stored-procedure
                // table data wins.
                String[] names = keyName.split("_");
                // A key without '_' counts as a default procedure, so its first output is returned
                // later.
                isDefaultProcedure = (names.length == 1) ? true : false;
                StringBuffer prefix = new StringBuffer();
                for (int i = 0; i < names.length; i++) {
                    if (i == 0) {
                        prefix.append(names[i]);
                    } else {
                        prefix.append("_" + names[i]);
                    }

                    // At each prefix length, the global procedure names are checked before the
                    // template's table data.
                    if (procedureNames.contains(prefix.toString())) {
                        procedureTableName = prefix.toString();
                        procedure = dm.getProcedure(prefix.toString());
                        break;
                    }

                    if (getSourceTableData(tds, prefix.toString()) instanceof StoreProcedure) {
                        procedureTableName = prefix.toString();
                        // Only table data that is a StoreProcedure is taken under the prefix;
                        // other kinds are skipped.
                        procedure = (StoreProcedure) getSourceTableData(tds, prefix.toString());
                        break;
                    }
                }
            } else {
                // A key that is itself a procedure name uses that procedure and returns its first
                // output.
                procedureTableName = keyName;
                procedure = dm.getProcedure(keyName);
            }
            dataModel = getStoreProcedureDataModel(procedure, keyName, calculator, cur_live_rs, procedureTableName, isProcedureTable || isDefaultProcedure);
        }

        // Whatever was found, even the empty model, is cached under the key, so a failed lookup is
        // not retried for this map.
        cur_live_rs.put(keyName, dataModel);
        return dataModel;
    }

    protected static DataModel getStoreProcedureDataModel(StoreProcedure procedure, String keyName, Calculator calculator,
                                                          Map cur_live_rs, String procedureTableName, boolean isSingleOrDefalt) {
        DataModel dataModel = DataModel.EMPTY_DATAMODEL;
        DatasourceManager dm = DatasourceManager.getInstance();
        if (procedure == null) {
            // When the prefix search found no procedure, the key is looked up as a data source
            // name.
            procedure = dm.getProcedureBy_dsName(keyName);
        }
        if (procedure == null) {
            return dataModel;
        }

        // Each output model is cached under the table name, '_' and the output name: for table
        // "proc" with outputs "out1" and "out2", the keys "proc_out1" and "proc_out2" are added.
        ProcedureDataModel[] result = procedure.creatDataModel(calculator);
        int length = result.length;
        if (length <= 0) {
            return dataModel;
        }
        ProcedureDataModel model;
        for (int i = 0; i < length; i++) {
            model = result[i];
            cur_live_rs.put(procedureTableName + "_" + model.getName(), model);
        }
        if (isSingleOrDefalt) { // 当前公式的key唯一的，则返回第一个属性对应的model 不需要考虑其他model.
            return result[0]; // key值为exec proc(param1, param2).这种情况 key值可以保证第一个一定对应第1个属性.
        }
        // Otherwise the key must match one of the keys just added, such as "proc_out2" for output
        // out2, and no match gives the empty model.
        dataModel = (DataModel) cur_live_rs.get(keyName);
        return dataModel = dataModel == null ? DataModel.EMPTY_DATAMODEL : dataModel;
    }

    protected static TableData getSourceTableData(TableDataSource tds, String sourceName) {
        // The template's own source is tried before the global one, and an unknown name yields
        // EMPTY_TABLEDATA rather than null.
        TableData td = tds.getTableData(sourceName);
        if (td == null) {
            DatasourceManager manager = DatasourceManager.getInstance();
            td = manager.getTableData(sourceName);
            if (td == null) {
                return TableData.EMPTY_TABLEDATA;
            }
        }
        return td;
    }

    /**
     * 创建获取数据库数据集
     *
     * @param dbData 数据库数据集的描述对象
     * @param sql    SQL语句
     * @return 返回数据表模型接口 数据集为空时返回null
     */
    public static DataModel createDefaultDBDataModel(DBTableData dbData,
                                                     String sql) {
        if (dbData == null) return null;
        // Shared table data takes a cached model for the same database, SQL and row limit, wraps
        // it, and registers the wrapper with it. Unshared data logs the SQL and builds its own
        // result set.
        if (dbData.isShareTableData()) {
            AbstractDBDataModel dbDataModel = CacheManager.getInstance().get(dbData.getDatabase(), sql, dbData.getMaxMemRowCount());
            DataModel sharedDataModel = new SharedDBDataModel(dbDataModel);
            dbDataModel.register((SharedDBDataModel) sharedDataModel);
            return sharedDataModel;
        } else {
            com.fr.base.FRContext.getLogger().info("SQL: " + sql);
            return DBTableData.createCacheableDBResultSet(dbData.getDatabase(), sql, dbData.getMaxMemRowCount());
        }

    }

    /**
     * Supplies the current calculator and builds database models for the thread that registered it
     * through put.
     */
    public interface DataModelCreator {

        public Calculator getCurrentCalculator();

        public DataModel createDBDataModel(DBTableData data, String meta);

    }
}
