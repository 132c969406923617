/*
 * Handles "addprocess". It reads "processJason" and builds a ProcessEntry from it. It checks
 * module privilege first, then entry privilege through the shared check in FSEntryAddFolderAction.
 * It then saves or updates through EntryControl and writes the entry's JSON config back. Any
 * NoPrivilegeException stops the request before the entry is stored.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.ProcessEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 解析EntryJSON, 创建一个流程entry并保存.
 */
public class FSEntryAddProcessAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "addprocess";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userID)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        String report = WebUtils.getHTTPRequestParameter(req, "processJason");

        JSONObject processReturn = saveOrUpdateProcessEntry(report, userID);

        writer.print(processReturn.toString());
        writer.flush();
        writer.close();
    }

    /**
     * 保存或者更新ProcessEntry.
     * @param report json
     * @param userID 用户
     * @return JSONObject
     * @throws Exception 异常
     */
    private static JSONObject saveOrUpdateProcessEntry(String report, long userID) throws Exception {
        JSONObject jo = new JSONObject(report);

        ProcessEntry reportEntry = new ProcessEntry();
        // parseJSON fills the id and parent id, which the privilege check uses to tell a new entry
        // from an existing one.
        reportEntry.parseJSON(jo);

        FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(reportEntry, userID);

        // Reached only after both privilege checks pass.
        EntryControl.getInstance().saveOrUpdateEntry(reportEntry);

        return reportEntry.createJSONConfig();
    }
}
