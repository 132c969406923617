/*
 * Handles "getfiles" and returns the leaf entries of one folder as a JSON array. The user needs
 * report manager module privilege and privilege on that folder. The folder id comes from
 * "folderID". Negative ids and unknown folders give an empty array, while a folder the user cannot
 * access throws NoPrivilegeException.
 */
package com.fr.fs.web.service;

import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryGetFilesAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "getfiles";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userID)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        String folderId = req.getParameter("folderID");

        // Long.parseLong throws NumberFormatException for a missing or non-numeric "folderID",
        // before any folder lookup.
        JSONArray folderReturn = getContentEntrys(Long.parseLong(folderId), userID);

        writer.print(folderReturn.toString());
        writer.flush();
        writer.close();
    }

    /**
     * 获取folderID下面的所有文件.
     * @param folderID 目录id
     * @param userID 用户
     * @return JSONArray
     * @throws JSONException 异常
     */
    private JSONArray getContentEntrys(long folderID, long userID) throws JSONException {

        //EntryID小于0时不返回内容.
        if (folderID < 0) {
            // Empty array for negative IDs.
            return new JSONArray();
        }

        //检查用户对该目录的权限.
        if (!UserControl.getInstance().hasEntryPrivilege(userID, 0, folderID)) {
            // Thrown for any non-negative id the user lacks privilege on, before existence is
            // checked. An unknown id without privilege therefore throws rather than returning
            // empty.
            throw new NoPrivilegeException();
        }

        EntryTreeFolderNode folder = EntryControl.getInstance().getFolderNode(folderID);
        if (folder == null) {
            // An unknown folder also yields an empty array.
            return new JSONArray();
        }

        return folder.createLeafEntryJSONArray();
    }
}
