/*
 * Builds the JSON tree of report templates used by the privilege allocation screens.
 * createRoleTableTree starts at the reportlets folder, and createTTNode walks it recursively,
 * adding one TTNode per .cpt file or folder to a shared flat list that is then converted to JSON.
 * Each node carries its path relative to reportlets, the view, design, write and form states from
 * the given Allow, and a hierarchical id. Subclasses supply the command name and the request
 * handling.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.privilege.allocation.Allow;
import com.fr.privilege.allocation.TTNode;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class PrivilegeCreateRowAction extends ActionNoSessionCMD {

    public abstract String getCMD();

    public abstract void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;

    protected static JSONArray createRoleTableTree(Allow allow, boolean isAdmin) throws Exception {
        List list = new ArrayList();
        createTTNode("reportlets", allow, "", list,isAdmin);
        return TTNode.toJSONArray(list);
    }

    /**
     * Every recursive call adds to the same list. A node is added before its folder is descended
     * into, so the list comes out in depth-first order.
     */
    protected static JSONArray createTTNode(String envPath, Allow allow, String parentId, List list,boolean isAdmin) throws Exception {
        JSONArray ja = new JSONArray();
        FileNode[] fNodes = null;
        try {
            // A listing error is logged and treated like an empty folder, so one unreadable folder
            // does not stop the rest of the tree.
            fNodes = FRContext.getCurrentEnv().listFile(envPath);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        if (fNodes == null || fNodes.length == 0) {
            return ja;
        }
        // count numbers only the entries that pass the filters below, and it restarts at 1 in each
        // folder.
        int count = 1;
        for (int i = 0; i < fNodes.length; i++) {
            FileNode file = fNodes[i];
            if (ComparatorUtils.equals(file.getName(), ".svn")) {
                continue;
            }
            // A file is kept when its extension is .cpt or when its name has no dot at all; a name
            // such as a.xls is skipped.
            if (!file.isDirectory()) {
                int index = file.getName().lastIndexOf(".");
                if ((index >= 0) && (!ComparatorUtils.equals(file.getName().substring(index), ".cpt"))) {
                    continue;
                }
            }
            // Strips "reportlets/" (10 characters plus the slash, so start is 11). For example,
            // reportlets/sales/a.cpt becomes sales/a.cpt. This relies on every env path beginning
            // with that prefix.
            int start = "reportlets".length() + 1;
            // 控制权限分配面板的时候，没有"reportlets/"前缀
            String path = file.getEnvPath().substring(start);

            TTNode node = new TTNode();
            node.setPath(StringUtils.perfectStart(path, "/"));
            node.setText(file.getName());
            node.setViewState(allow.allowView(path));
            node.setDesignState(allow.allowDesign(path));
            node.setWriteState(allow.allowWrite(path));
            node.setFormState(allow.allowForm(path));
            // Ids nest by folder. Top-level entries get 1, 2 and so on, the second entry inside
            // folder 1 gets 1-2, and the first entry inside that gets 1-2-1.
            String cId = StringUtils.isEmpty(parentId) ? (count + "") : (parentId + "-" + count);
            count++;
            node.setId(cId);
            // Admin mode adds every node. Otherwise a node is added only if at least one of its
            // four states is non-zero, but its folder is still walked either way.
            if(isAdmin) {
                list.add(node);
            } else {
                if(node.getViewState() != 0 ||
                        node.getWriteState() != 0 ||
                        node.getDesignState() != 0 ||
                        node.getFormState() != 0) {

                    list.add(node);
                }
            }
            // Folder paths gain a trailing slash, so sales becomes /sales/. This happens after the
            // slash-free path has already been used for the Allow lookups above.
            if (file.isDirectory()) {
                node.setPath(StringUtils.perfectEnd(StringUtils.perfectStart(path, "/"), "/"));
                node.setHasChildren(true);
                createTTNode(file.getEnvPath(), allow, cId, list,isAdmin);
            }
        }
        return ja;
    }


}
