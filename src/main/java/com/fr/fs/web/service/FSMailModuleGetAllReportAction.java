/*
 * Builds, for the current user, a JSON object that lists the viewable entries under each top-level
 * folder. getAllReports walks the folders the root node shows to that user and keys each folder's
 * entry array by its position. It also adds an upper-case pinyin initials field to each entry that
 * has text. actionCMD prints the object and closes the writer.
 */
package com.fr.fs.web.service;

import com.fr.fs.cache.EntryCache;
import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.control.EntryControl;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.pinyin.PinYinUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 客户端想获取所有模块的所有可查看的报表
 */
public class FSMailModuleGetAllReportAction extends ActionNoSessionCMD {
    /**
     * 返回控制值
     *
     * @return 返回控制
     */
    public String getCMD() {
        return "module_getallreports";
    }

    public FSMailModuleGetAllReportAction() {
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception{
        PrintWriter out = WebUtils.createPrintWriter(response);

        JSONObject modules = getAllReports(ServiceUtils.getCurrentUserID(request));
        out.print(modules.toString());

        out.flush();
        out.close();
    }

    // 拼成json对象
    public static JSONObject getAllReports(long userId) throws Exception {
        JSONObject ja = new JSONObject();
        FolderEntry[] folderNodes = EntryCache.getRootNode().getShowFolderEntrys(userId);
        // Keys are positions in the folder array ("0", "1", ...), not folder ids, so clients
        // depend on the order getShowFolderEntrys returns.
        for (int i = 0; i < folderNodes.length; i++) {
            EntryTreeFolderNode node = EntryControl.getInstance().getFolderNode(folderNodes[i].getId());
            if (node == null) {
                // A folder with no cached node still gets an empty array, which keeps the keys
                // contiguous.
                ja.put(String.valueOf(i), new JSONArray());
                continue;
            }

            JSONArray items = node.createAllEntryJSONArray(userId, true);
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = (JSONObject) items.get(j);
                String text = (String) item.get("text");
                if (text != null) {
                    // Upper-casing gives every entry's "pinyin" key a single case, whatever the
                    // helper returns.
                    item.put("pinyin", PinYinUtils.pinyinFirstLetters(text).toUpperCase());
                }
            }
            ja.put(String.valueOf(i), items);
        }

        return ja;
    }
}
