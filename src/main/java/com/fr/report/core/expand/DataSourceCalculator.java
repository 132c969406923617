/*
 * Resolves table-data names to data models for a report calculation and keeps fetched models so
 * they can be released together. A name first goes through dealwithDsName, which evaluates names
 * beginning with "=" as formulas. The resolved name then goes either to the shared live-model
 * lookup, which is given liveDataModelMap, or to a fresh model built under a temporary parameter
 * namespace. The calculator field must be set before any lookup, because every path reads the
 * TableDataSource attribute from it.
 */
package com.fr.report.core.expand;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.data.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;
import com.fr.report.ResultECReport;
import com.fr.report.block.ResultBlock;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.UtilEvalError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class DataSourceCalculator extends SynchronizedLiveDataModelUtils
        implements SynchronizedLiveDataModelUtils.DataModelCreator, Serializable {
    protected Map liveDataModelMap = new HashMap();
    public Calculator calculator = null;
    protected CalculatorMap parameterMap;

    /**
     * Only the parameter map is set here; calculator stays null until something assigns it.
     */
    public DataSourceCalculator(Map paramap2) {
        parameterMap = CalculatorMap.create(paramap2);
    }

    static Class class$com$fr$data$TableDataSource; /*synthetic field*/

    /**
     * When slot 1 of dealwithDsName's result is set, it is returned as the model and no lookup
     * happens; otherwise slot 0 holds the name to look up.
     */
    protected DataModel __us_name2ResultSet(String s) {
        Object p = dealwithDsName(s);
        if (((Object[]) p)[1] != null) {
            return (DataModel) ((Object[]) p)[1];
        } else {
            s = (String) ((Object[]) p)[0];
        }
        return __s_name2ResultSet(s);
    }

    protected DataModel __s_name2ResultSet(String s) {
        // The Class object is looked up once through classForName and kept in the static field for
        // later calls.
        TableDataSource tds = (TableDataSource) calculator.getAttribute((class$com$fr$data$TableDataSource == null ? (class$com$fr$data$TableDataSource = classForName("com.fr.data.TableDataSource")) : class$com$fr$data$TableDataSource));
        return getLiveDataModel(liveDataModelMap, calculator, tds, s);
    }

    protected DataModel __us_name2New_ResultSet(String s, Map paramap2) {
        DataModel ret = null;
        Object p = dealwithDsName(s);
        if (((Object[]) p)[1] != null) {
            return (DataModel) ((Object[]) p)[1];
        } else {
            s = (String) ((Object[]) p)[0];
        }
        // The parameters are pushed as a namespace so the table data builds its model with them
        // visible, and removed once the model exists; this model is not put in liveDataModelMap,
        // so releaseTableData does not release it.
        ParameterMapNameSpace parameterMapNameSpace = ParameterMapNameSpace.create(paramap2);
        calculator.pushNameSpace(parameterMapNameSpace);
        TableDataSource tds = (TableDataSource) calculator.getAttribute((class$com$fr$data$TableDataSource == null ? (class$com$fr$data$TableDataSource = classForName("com.fr.data.TableDataSource")) : class$com$fr$data$TableDataSource));
        TableData td = getSourceTableData(tds, s);
        ret = td.createDataModel(calculator);
        calculator.removeNameSpace(parameterMapNameSpace);
        return ret;
    }

    /**
     * Returns a two-slot array: [0] is the name to use and [1] is a ready model or null. For
     * example, "=$S" evaluates "$S": a value of "ds1" gives {"ds1", null}, and null gives {"=$S",
     * EMPTY_DATAMODEL}. If evaluation throws, the error is logged and slot 0 keeps the original
     * text, "=" included.
     */
    protected Object[] dealwithDsName(String tn) {
        Object[] p = new Object[2];
        if (tn.startsWith("=")) {//形如 '=$S'
            Object rn;
            try {
                rn = calculator.evalValue(tn.substring(1));
                if (rn == null) { //当$S 的值为null 直接返回empty DataModel
                    p[1] = DataModel.EMPTY_DATAMODEL;
                } else {
                    tn = rn.toString();
                }
            } catch (UtilEvalError e) {
                String s = "error happens at resovle TableData\nformula expression is "
                        + tn + "\nerror message is " + e.getMessage();
                FRContext.getLogger().error(s, e);
            }
        }
        p[0] = tn;
        return p;
    }

    public void releaseTableData() {
        Object key;
        Iterator it = liveDataModelMap.keySet().iterator();
        while (it.hasNext()) {
            key = it.next();
            DataModel dataModel = (DataModel) liveDataModelMap.get(key);
            // A failure releasing one model is logged and does not stop the remaining models from
            // being released.
            try {
                if (dataModel != null) {
                    dataModel.release();

                }
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);

            }
        }
        // The map is cleared after the loop so released models are not handed out again.
        this.liveDataModelMap.clear();
        SynchronizedLiveDataModelUtils.put(null);
    }

    public Calculator getCurrentCalculator() {
        return null;
    }

    public ResultBlock execute4Poly(int reportType, long expandTime) {
        return null;
    }

    /**
     * The base version does no expansion and only returns the current time, which the scheduler
     * stores as the expand time.
     */
    public long execute4Expand(int reportType) {
        return System.currentTimeMillis();
    }


    protected ResultECReport execute4ECReport(int reportType, long expandTime) {
        return null;
    }

    public DataModel createDBDataModel(DBTableData dbTableData, String s) {
        return createDefaultDBDataModel(dbTableData, s);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
