/*
 * Answers "querytask" with matching rows from a process's system table. The conditions, process id
 * and column names come from request parameters. executeQuery turns each condition into a Where
 * column on FR_T_ plus the upper-cased system name and runs the select. actionCMD then copies
 * FR_SYSTEM_ID, the process id and each requested column into one JSON object per row.
 */
package com.fr.process.web.services;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.core.db.DBConstants;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 查询数据库信息的action.
 */
public class ProcessTaskQueryAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "querytask";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        
        // "conditions" is a JSON array of objects with optional field, op, type and value keys,
        // e.g. [{"field":"STATE","op":0,"type":"string","value":"$currentUser"}].
        JSONArray query = (JSONArray) BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "conditions"));
        long processId = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "processid"));
        // Names of the result columns to copy into each row object.
        JSONArray shows = (JSONArray) BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "showname"));
        long UserId = ServiceUtils.getCurrentUserID(req);
        Connection conn = getConnection();

        JSONArray array = new JSONArray();
        try {
            ResultSet rs = executeQuery(query, processId, UserId, conn);
            while (rs.next()) {
                JSONObject taskRow = new JSONObject();
                long systemId = rs.getLong("FR_SYSTEM_ID");
                ProcessExecutorCache.getInstance().getProcessExecutorByID(systemId);
                taskRow.put("FR_SYSTEM_ID",  systemId);
                taskRow.put("fr_process_id", processId);
                for (int i = 0; i < shows.length(); i++) {
                    String showContent = rs.getString(shows.getString(i));
                    // A null column value is sent as a single space rather than omitted.
                    showContent = (showContent == null) ? " " : showContent;
                    taskRow.put(shows.getString(i), showContent);
                }
                array.put(taskRow);
            }
        } catch (Exception e) {
            // The error is logged and the connection rolled back. The response is still written
            // with any rows gathered before the failure.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            conn.rollback();
        } finally {
            DBUtils.closeConnection(conn);
        }
        ProcessServiceUtils.writeBack(res, array.toString());
    }

    /**
     * 执行数据库查询，得到所有符合要求的任务.
     */
    private ResultSet executeQuery(JSONArray query, long processId, long UserId, Connection conn) throws Exception {
        Dialect dialect = DialectFactory.generateDialect(conn);
        Table table = null;
        ProcessOB processOB = ProcessDefineCache.getInstance().getProcessByID(processId);
        
        // Example: system "sales" queries table FR_T_SALES.
        String tableName = new StringBuffer().append("FR_T_").append(processOB.getSystem().getSystemName().toUpperCase()).toString();
        table = new Table(tableName);
        Select select = new Select(table, dialect);

        Where where = new Where();
        for (int i = 0; i < query.length(); i++) {
            // Defaults when a key is missing: empty field, op 0, type 0, null value.
            String field = "";
            int opType = 0;
            int fieldType = 0;
            Object value = null;
            JSONObject condition = query.getJSONObject(i);
            if (condition.has("field")) {
                field = condition.getString("field");
            }
            if (condition.has("op")) {
                opType = condition.getInt("op");
            }
            if (condition.has("type")) {
                String type = condition.getString("type");
                // "number" maps to Types.DOUBLE, "date" to Types.DATE, and any other type string
                // to DBConstants.FR_STRING.
                if (ComparatorUtils.equals(type, "number")) {
                    fieldType = Types.DOUBLE;
                } else if (ComparatorUtils.equals(type, "date")) {
                    fieldType = Types.DATE;
                } else {
                    fieldType = DBConstants.FR_STRING;
                }
            }
            if (condition.has("value")) {
                if (fieldType == DBConstants.FR_NUMBER) {
                    value = new Double(condition.getDouble("value"));
                } else if (fieldType == Types.DATE) {
                    // Parsed through DateUtils.string2Date with false as the second argument.
                    value = DateUtils.string2Date(condition.getString("value"), false);
                } else {
                    value = condition.getString("value");
                    Calculator cal = Calculator.createCalculator();
                    Map map = new HashMap();
                    // "currentUser" is the only name the calculator can resolve, bound to the
                    // requesting user's username.
                    map.put("currentUser", UserControl.getInstance().getUser(UserId).getUsername());
                    cal.pushNameSpace(ParameterMapNameSpace.create(map));
                    // Only "$currentUser" is replaced by the username. Any other "$name" stays as
                    // the literal string, since the map has no such key.
                    if (value.toString().startsWith("$")) {
                        String name = value.toString().substring(1);
                        if (map.containsKey(name)) {
                            value = cal.eval(name);
                        }
                    }
                }
            }

            where.addColumn(field, fieldType, opType, value);
        }
        select.setWhere(where);
        
        // The ResultSet is returned open; the caller reads it and closes the connection.
        PreparedStatement pre = select.createPreparedStatement(conn);
        return pre.executeQuery();
    }

    private Connection getConnection() throws Exception {
        return PlatformDB.getDB().createConnection();
    }

}
