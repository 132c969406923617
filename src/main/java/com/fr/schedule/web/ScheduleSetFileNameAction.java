/*
 * Handles "se_setfilename". It parses a FileEntry from the JSON in the "setScheduleFileName"
 * parameter, then for each ScheduleLinkOutput found for that entry's id it saves and caches the
 * parsed entry under the id and path of the linked file entry. It replies with the JSON config of
 * a clone taken before those changes, or with an error object when no link exists.
 */
package com.fr.schedule.web;

import com.fr.fs.cache.EntryCache;
import com.fr.fs.control.EntryControl;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  通过文件名设置定时任务的输出位置信息
 */
public class ScheduleSetFileNameAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {

        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(setScheduledFileEntry(WebUtils.getHTTPRequestParameter(req, "setScheduleFileName")).toString());
        out.flush();
        out.close();
    }

    public String getCMD() {
        return "se_setfilename";
    }

    private JSONObject setScheduledFileEntry(String fileEntryString) throws Exception {
        JSONObject newEntryJSON = new JSONObject(fileEntryString);
        FileEntry newEntry = new FileEntry();
        newEntry.parseJSON(newEntryJSON);
        // The reply is built from this clone, not from newEntry, which the loop below rewrites
        // with other ids and paths.
        FileEntry retEntry = (FileEntry) newEntry.clone();
        List scheduleLinkOutputList = ScheduleLinkOutputDAO.getInstance().findListByFileEntryId(newEntry.getId());
        // With zero links nothing is saved and the client gets the error object instead of an
        // entry.
        if (scheduleLinkOutputList.size() == 0) {
            return new JSONObject("{'error':'can not find the output file, maybe has deleted by other user, please refresh the page'}");
        }
        for (int i = 0; i < scheduleLinkOutputList.size(); i++) {
            FileEntry file = FileEntryDAO.getInstance().findByID(((ScheduleLinkOutput) scheduleLinkOutputList.get(i)).getFileEntryId());
            // A link whose file entry is not found is skipped. For each found one, the same
            // newEntry object takes that file's id and path and is then saved and cached, so with
            // several links it is stored once per file.
            if (file != null) {
                newEntry.setId(file.getId());
                newEntry.setPath(file.getPath());
                EntryControl.getInstance().saveOrUpdateEntry(newEntry);
                EntryCache.cache(newEntry);
            }
        }
        return retEntry.createJSONConfig();
    }
}
