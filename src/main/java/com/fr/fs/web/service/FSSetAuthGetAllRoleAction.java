/*
 * Builds one JSON array of roles for a privileged caller and prints it as text. Company roles come
 * first, then each custom role is appended in the order the custom array holds them.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetAllRoleAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONArray ja = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();
        JSONArray customRoleArray = CustomRoleControl.getInstance().getAllCustomRoleInfo();
        // With 3 company roles and 2 custom roles, the response holds 5 entries, indices 0 to 2
        // company and 3 to 4 custom; an empty custom array skips the loop and leaves the company
        // list as it is.
        int len = customRoleArray.length();
        for (int i = 0; i < len; i++) {
            // put appends to ja in place, so the array returned by getAllCompanyRoleInfo is the
            // one that grows and is printed.
            ja.put(customRoleArray.get(i));
        }
        writer.print(ja.toString());
        writer.flush();
        writer.close();
    }

    @Override
    public String getCMD() {
        return "auth_getallrole";
    }

}
