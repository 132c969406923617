/*
 * Handles "editfolder" by passing the same "folderJason" parameter to
 * FSEntryAddFolderAction.saveOrUpdateFolder. Editing and adding a folder therefore share parsing,
 * privilege checks and saving. Whether an entry is created or updated depends only on the id in
 * the JSON.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryEditFolderAction extends ActionNoSessionCMD{
    public String getCMD() {
        return "editfolder";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(request);
        // Same module check as the add-folder action, done before the JSON is read.
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userID)){
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(response);
        String folder = WebUtils.getHTTPRequestParameter(request, "folderJason");

        JSONObject folderReturn = FSEntryAddFolderAction.saveOrUpdateFolder(folder, userID);

        writer.print(folderReturn.toString());
        writer.flush();
        writer.close();
    }
}
