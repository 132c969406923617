/*
 * Answers the "pe_roles_tree" command with the full template tree in admin mode, so every kept
 * .cpt file and folder is listed whatever its states are.
 */
package com.fr.web.core.service;

import com.fr.json.JSONArray;
import com.fr.privilege.allocation.Allow;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeCreateRowsTableTreeAction extends PrivilegeCreateRowAction {

    public String getCMD() {
        return "pe_roles_tree";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Uses the no-argument Allow, while the per-role trees in PrivilegeCreateRowsAction pass a
        // role name.
        JSONArray ja = createRoleTableTree(new Allow(),true);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(ja.toString());
        writer.flush();
        writer.close();
    }


}
