/*
 * Handles "getfolder" and returns a one-element JSON array. The element is the manager JSON config
 * of the entry tree's root node, built for the current user. Access is allowed with report manager
 * module privilege. Without it, access is allowed only when the request's common-access
 * authentication is root.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 只返回文件夹的名字
 */
public class FSEntryGetFolderAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "getfolder";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        // root用户不需要module权限也可以读取目录
        Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
        // Refused only when both conditions fail. A null authentication counts as not root.
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userID) && !(authentication != null && authentication.isRoot())) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);

        JSONArray folderReturn = getFolderEntrys(userID);

        writer.print(folderReturn.toString());
        writer.flush();
        writer.close();
    }

    private JSONArray getFolderEntrys(long userID) {
        JSONArray ja = new JSONArray();
        try {
            // A JSONException while building is logged and leaves the array empty, so the response
            // is "[]" instead of an error.
            ja.put(EntryControl.getInstance().getRootNode().createManagerJSONConfig(userID));
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        return ja;
    }
}
