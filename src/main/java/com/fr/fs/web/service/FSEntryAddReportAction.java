/*
 * Handles "addreport" by parsing "reportJason". It builds a ReportletEntry only when the JSON's
 * "path" ends in ".cpt", ".frm" or ".form", then checks privileges and saves or updates it. Other
 * paths are not stored, and the response is "{}" instead of an entry config.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 解析EntryJSON, 创建一个报表entry并保存.
 */
public class FSEntryAddReportAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "addreport";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userID)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(response);
        String report = WebUtils.getHTTPRequestParameter(request, "reportJason");

        // May be null for non-report paths, in which case an empty object is written.
        JSONObject reportReturn = saveOrUpdateReport(report, userID);

        writer.print(reportReturn == null ? "{}" : reportReturn.toString());
        writer.flush();
        writer.close();
    }

    /**
     * 保存或者更新报表entry, 不是报表文件时返回null.
     * @param report json
     * @param userID 用户
     * @return JSONObject
     * @throws Exception 异常
     */
    private JSONObject saveOrUpdateReport(String report, long userID) throws Exception {
        JSONObject jo = new JSONObject(report);

        String path = jo.getString("path");
        // The suffix is taken from the last dot. "a/b.v1.cpt" gives ".cpt" and is accepted.
        // "a.b/c" gives ".b/c" and is refused. "a/b" has no dot (point -1) and returns null
        // without saving.
        int point = path.lastIndexOf(".");
        if (point < 0 || !isFRFile(path.substring(point))) {
            return null;
        }

        ReportletEntry reportEntry = new ReportletEntry();
        reportEntry.parseJSON(jo);

        // Runs only for FR files. Other paths return above, before both this check and the save.
        FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(reportEntry, userID);

        EntryControl.getInstance().saveOrUpdateEntry(reportEntry);

        return reportEntry.createJSONConfig();
    }

    /**
     * ".cpt", ".frm", ".form".
     * @param suffix 后缀
     * @return 是否是fr文件
     */
    private boolean isFRFile(String suffix) {
        // Compares exact strings that include the dot, matching the substring taken from the last
        // dot.
        return ComparatorUtils.equals(suffix, ".cpt") ||
                ComparatorUtils.equals(suffix, ".frm") ||
                ComparatorUtils.equals(suffix, ".form");
    }

}
