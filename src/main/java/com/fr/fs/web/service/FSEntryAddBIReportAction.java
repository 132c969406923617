/*
 * Handles "addbireport" by reading the JSON in "report" into a BIReportEntry. Checks run in order:
 * module privilege, then the shared entry privilege check in FSEntryAddFolderAction, then the save
 * through EntryControl. The stored entry's JSON config is printed as the response.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.BIReportEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 解析EntryJSON, 创建一个BI报表entry并保存.
 */
public class FSEntryAddBIReportAction extends ActionNoSessionCMD{

    @Override
    public String getCMD() {
        return "addbireport";
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
         long userID = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userID)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(response);
        String report = WebUtils.getHTTPRequestParameter(request, "report");

        // Typed as Object, but the value is the entry's JSON config, and its toString becomes the
        // response body.
        Object reportReturn = saveOrUpdateBIReportEntry(report, userID);

        writer.print(reportReturn.toString());
        writer.flush();
        writer.close();
    }

    private Object saveOrUpdateBIReportEntry(String report, long userID) throws Exception{
        JSONObject jo = new JSONObject(report);

        BIReportEntry reportEntry = new BIReportEntry();
        reportEntry.parseJSON(jo);

        // Runs after parseJSON because it reads the parsed id and parent id. A failed check throws
        // before the save.
        FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(reportEntry, userID);

        EntryControl.getInstance().saveOrUpdateEntry(reportEntry);

        return reportEntry.createJSONConfig();
    }
}
