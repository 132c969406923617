/*
 * Handles "addurl". It checks report manager module privilege and parses "urlJason" into a
 * URLEntry. It then applies the shared entry privilege check, which looks at the parent folder for
 * new entries and at the entry itself otherwise. Finally it saves or updates through EntryControl
 * and writes back the entry's JSON config.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.URLEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryAddURLAction extends ActionNoSessionCMD{
    public String getCMD() {
        return "addurl";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userID)){
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(response);
        String report = WebUtils.getHTTPRequestParameter(request, "urlJason");

        JSONObject urlReturn = saveOrUpdateURLEntry(report, userID);

        writer.print(urlReturn.toString());
        writer.flush();
        writer.close();
    }

    /**
     * 保存或者更新URLEntry.
     * @param report json
     * @param userID 用户
     * @return JSONObject
     * @throws Exception 异常
     */
    private static JSONObject saveOrUpdateURLEntry(String report, long userID) throws Exception {
        JSONObject jo = new JSONObject(report);

        URLEntry reportEntry = new URLEntry();
        reportEntry.parseJSON(jo);

        // The parsed id picks what is checked: the parent folder when the id is negative, the
        // entry itself otherwise.
        FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(reportEntry, userID);

        EntryControl.getInstance().saveOrUpdateEntry(reportEntry);

        return reportEntry.createJSONConfig();
    }
}
