/*
 * Lists the names of all authorities from the authentication provider and writes them, with no
 * session needed, as a JSON array of objects that each hold one name under the key text.
 */
package com.fr.web.core.service;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeRefreshRolesAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "pe_refresh_roles";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        // Fetched before the writer is opened, so an exception from the provider leaves the method
        // before any output is written.
        Authority[] authoritys = PrivilegeManager.getInstance().getAuthenticationProvider().listAuthorities();

        PrintWriter writer = WebUtils.createPrintWriter(res);

        JSONArray ja = new JSONArray();

        // One object per authority in provider order: roles A and B give
        // [{"text":"A"},{"text":"B"}], and an empty list gives [].
        for (int i = 0, size = authoritys.length; i < size; i++) {
            JSONObject jo = new JSONObject();
            jo.put("text", authoritys[i].getName());
            ja.put(jo);
        }

        writer.print(ja);

        writer.flush();
        writer.close();

    }
}
