/*
 * Answers a monitoring query over the fr_schedulerecord log table and writes the matching rows to
 * the response as a JSON array, newest first. After the privilege check, actionCMD turns the
 * comma-separated task names into bind placeholders. getQuery then builds the SQL and collects the
 * date bounds, and getTypeWhere picks which record types are included. Values gather in two lists
 * whose joined order must match the placeholder order in the SQL.
 */
package com.fr.schedule.web;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.record.DBRecordManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 定时任务监控查询
 */
public class ScheduleMonitorQueryAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "schedule_monitorquery";
    }

    /**
     * 具体请求处理
     *
     * @param req  请求
     * @param resp 响应
     * @throws Exception
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse resp) throws Exception {

        long userID = ServiceUtils.getCurrentUserID(req);
        // 无定时任务管理权限，打回
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userID) && !(auth != null && auth.isRoot())) {
            throw new NoPrivilegeException();
        }

        String taskname = WebUtils.getHTTPRequestParameter(req, "taskname");

        // Only the exact value "true" selects the SAP sync record types; a missing or differently
        // cased value selects the others.
        boolean isSapSyn = "true".equals(WebUtils.getHTTPRequestParameter(req, "issapsyn"));

        // 任务名作为绑定参数传入，SQL中只放占位符
        List<String> tnameParams = new ArrayList<String>();
        // Each name becomes one placeholder: "a,b,c" yields "?,?,?" with params a, b, c.
        // String.split drops trailing empty pieces, but a middle one, as in "a,,b", still binds an
        // empty string.
        if (StringUtils.isNotBlank(taskname)) {
            String[] tnames = taskname.split(",");
            taskname = "";
            for (int i = 0; i < tnames.length; i++) {
                taskname += "?";
                tnameParams.add(tnames[i]);
                if (i < tnames.length - 1) {
                    taskname += ",";
                }
            }
        }

        List<String> params = new ArrayList<String>();
        String sql = getQuery(taskname, WebUtils.getHTTPRequestParameter(req, "startdate"),
                WebUtils.getHTTPRequestParameter(req, "enddate"), isSapSyn, params);
        // Names are appended after getQuery has added the two dates, because the SQL places both
        // logtime placeholders before the tname list; reversing this would bind dates to names.
        params.addAll(tnameParams);

        Connection conn = null;
        JSONArray jaPaymentItems = new JSONArray();
        try {
            conn = DBRecordManager.getDB().createConnection();
            PreparedStatement stmt = conn.prepareStatement(sql);
            // JDBC parameter indexes start at 1, hence i + 1; every value, dates included, is
            // bound as a string.
            for (int i = 0; i < params.size(); i++) {
                stmt.setString(i + 1, params.get(i));
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                JSONObject joPaymentItem = new JSONObject();
                // Column tname is exposed under the key taskname; every other key keeps its column
                // name.
                joPaymentItem.put("taskname", rs.getString("tname"));
                joPaymentItem.put("type", rs.getShort("type"));
                joPaymentItem.put("msg", rs.getString("msg"));
                joPaymentItem.put("detailmsg", rs.getString("detailmsg"));
                joPaymentItem.put("trace", rs.getString("trace"));
                joPaymentItem.put("logtime", rs.getString("logtime"));
                
                jaPaymentItems.put(joPaymentItem);
            }
            PrintWriter out = WebUtils.createPrintWriter(resp);
            out.print(jaPaymentItems.toString());

            out.flush();
            out.close();

        } catch (Exception e) {
        	FRContext.getLogger().log(Level.INFO, e.getMessage());
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * 生成查询语句，起止时间按顺序加入params作为绑定参数
     */
    private String getQuery(String taskname, String startDate, String endDate, boolean isSapSyn, List<String> params) {

        String sql;

        // Missing bounds fall back to an all-zero timestamp string for the start and to the
        // current time, in the same format, for the end; the end bound is exclusive in the SQL
        // below.
        if (StringUtils.isBlank(startDate)) {
            startDate = "0000-00-00 00:00:00";
        }
        if (StringUtils.isBlank(endDate)) {
            endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
        // Start is added before end because the SQL places logtime >= ? ahead of logtime < ?.
        params.add(startDate);
        params.add(endDate);

        sql = new StringBuffer().append("select ")
                .append("tname").append(", ")
                .append("type").append(", ")
                .append("logtime").append(", ")
                .append("msg").append(", ")
                .append("detailmsg").append(", ")
                .append("trace").append(" ")
                .append("from ")
                .append("fr_schedulerecord").append(" ")
                .append("where ")
                .append(getTypeWhere(isSapSyn))
                .append(" and ")
                .append("logtime").append(" >= ? ")
                .append("and ")
                .append("logtime").append(" < ? ")
                .append(StringUtils.isBlank(taskname) ? "" : new StringBuffer()
                        .append(" and ")
                        .append("tname").append(" in (").append(taskname).append(") ").toString())
                .append(" order by ")
                .append("logtime").append(" desc ")
                .append(";")
                .toString();

        return sql;
    }

    /**
     * Builds the type filter: "type in (9,10)" for SAP sync records, otherwise "type in (7,8)".
     */
    private String getTypeWhere(boolean isSapSyn) {
        StringBuffer sb = new StringBuffer("type");
        sb.append(" in (");
        if (isSapSyn) {
            sb.append(9).append(",").append(10);
        } else {
            sb.append(7).append(",").append(8);
        }
        sb.append(")");
        return sb.toString();
    }
}
