/*
 * Handles "addanaly". A user with report manager module privilege posts an entry JSON in
 * "adJason". The JSON is parsed into an AnalysisEntry, checked against entry privileges, saved or
 * updated through EntryControl, and returned as the entry's JSON config. saveOrUpdateAnalyEntry is
 * public and static, so it can be called without going through HTTP.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 解析EntryJSON, 创建一个AnalysisEntry并保存.
 */
public class FSEntryAddAnalyAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "addanaly";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        // Module privilege is checked before any parameter is read, so a user without it gets
        // NoPrivilegeException and no output.
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userID)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        String report = WebUtils.getHTTPRequestParameter(req, "adJason");

        JSONObject analyReturn = saveOrUpdateAnalyEntry(report, userID);

        writer.print(analyReturn.toString());
        writer.flush();
        writer.close();
    }

    /**
     * 保存或者更新AnalysisEntry
     * @param report json
     * @param userID 用户
     * @return JSONObject
     * @throws Exception 异常
     */
    public static JSONObject saveOrUpdateAnalyEntry(String report, long userID) throws Exception {
        JSONObject jo = new JSONObject(report);

        AnalysisEntry reportEntry = new AnalysisEntry();
        reportEntry.parseJSON(jo);

        // Must come before saveOrUpdateEntry, because a failed check throws and nothing is stored.
        FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(reportEntry, userID);

        EntryControl.getInstance().saveOrUpdateEntry(reportEntry);

        return reportEntry.createJSONConfig();
    }
}
