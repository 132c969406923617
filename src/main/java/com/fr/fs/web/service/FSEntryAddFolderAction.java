/*
 * Handles "addfolder" by parsing "folderJason" into a FolderEntry, checking privileges, and saving
 * or updating it. It also holds the entry check shared by the other entry actions. Based on the
 * entry id, checkSaveOrUpdateEntryPrivilege checks either the parent folder (new entries) or the
 * entry itself (existing ones). The edit-folder action reuses saveOrUpdateFolder, so adding and
 * editing a folder follow one path.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.BaseEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryAddFolderAction extends ActionNoSessionCMD{

    public String getCMD() {
        return "addfolder";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(request);
        // Report manager module privilege is required before the folder JSON is even read.
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userID)){
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(response);
        String folder = WebUtils.getHTTPRequestParameter(request, "folderJason");

        JSONObject folderReturn = saveOrUpdateFolder(folder, userID);

        writer.print(folderReturn.toString());
        writer.flush();
        writer.close();
    }

    /**
     * 保存或者更新Folder.
     * @param folderJson json
     * @param userID 用户
     * @return JSONObject
     * @throws Exception 异常
     */
    public static JSONObject saveOrUpdateFolder(String folderJson, long userID) throws Exception {
        JSONObject jo = new JSONObject(folderJson);

        FolderEntry folderEntry = new FolderEntry();
        folderEntry.parseJSON(jo);

        // Runs after parseJSON because it reads the id and parent id the JSON supplied.
        checkSaveOrUpdateEntryPrivilege(folderEntry, userID);

        EntryControl.getInstance().saveOrUpdateEntry(folderEntry);

        return folderEntry.createJSONConfig();
    }

    /**
     * 判断userID 对 baseEntry是否想要操作的权限.
     * @param baseEntry to be checked
     * @param userID user id
     * @exception NoPrivilegeException throw it when no privilege
     */
    public static void checkSaveOrUpdateEntryPrivilege(BaseEntry baseEntry, long userID) {
        // A negative id marks an entry not yet stored. For example, id -1 with parent 5 checks
        // folder 5 with type 0, the value the folder checks in these actions use. Id 12 checks
        // entry 12 under its own entry type.
        if (baseEntry.getId() < 0) {
            // 新建的entry, 检查父目录的权限
            if (!UserControl.getInstance().hasEntryPrivilege(userID, 0, baseEntry.getParentId())) {
                throw new NoPrivilegeException();
            }
        } else if (!UserControl.getInstance().hasEntryPrivilege(userID, baseEntry.getEntryType(), baseEntry.getId())) {
            throw new NoPrivilegeException();
        }
    }
}
