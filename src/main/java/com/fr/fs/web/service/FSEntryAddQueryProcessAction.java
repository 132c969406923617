/*
 * Handles "addqueryprocess" by parsing "queryProcessJson" into a FastQueryEntry. It goes through
 * the same steps as the other entry actions: module check, shared entry privilege check, and save
 * through EntryControl. The stored entry's JSON config is the response body.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.FastQueryEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 解析EntryJSON, 创建一个快速查询entry并保存.
 */
public class FSEntryAddQueryProcessAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "addqueryprocess";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        // Module privilege is checked before any parameter is read.
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userID)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        String report = WebUtils.getHTTPRequestParameter(req, "queryProcessJson");

        JSONObject processReturn = saveOrUpdateProcessEntry(report, userID);

        writer.print(processReturn.toString());
        writer.flush();
        writer.close();
    }

    /**
     * 保存或者更新FastQueryEntry.
     * @param report json
     * @param userID 用户
     * @return JSONObject
     * @throws Exception 异常
     */
    private static JSONObject saveOrUpdateProcessEntry(String report, long userID) throws Exception {
        // Builds a FastQueryEntry. Its parsed id decides whether the shared check looks at the
        // parent folder or at the entry itself.
        JSONObject jo = new JSONObject(report);

        FastQueryEntry queryEntry = new FastQueryEntry();
        queryEntry.parseJSON(jo);

        FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(queryEntry, userID);

        EntryControl.getInstance().saveOrUpdateEntry(queryEntry);

        return queryEntry.createJSONConfig();
    }
}
