/*
 * Handles the write_privilege_map command. It runs the registered privilege filter on the request
 * and prints the resulting boolean to the response as UTF-8. When that boolean is true, it records
 * the request's key and value in PrivilegeFilterManager.remoteWebPreview. The response is written
 * and closed before the map is touched, so the client receives the flag whatever the put does.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteWritePrivilegeMapAction extends ActionCMD4RemoteNoFile {

    public String getCMD() {
        return "write_privilege_map";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv userEnv, Object object) throws Exception {
        boolean bool4Web = false;
        try {
            PrivilegeVote privilegeVote = PrivilegeFilterRegister.doPrivilegeFilter(req);
            // True only when the filter returns a non-null vote that is not permitted; a null vote
            // or an exception leaves it false.
            bool4Web = privilegeVote == null ? false : !privilegeVote.isPermitted();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }

        PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
        pw.print(bool4Web);
        pw.flush();
        pw.close();

        if (bool4Web) {
            String key = WebUtils.getHTTPRequestParameter(req, "key");
            String value = WebUtils.getHTTPRequestParameter(req, "value");
            PrivilegeFilterManager.remoteWebPreview.put(key, value);
        }
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv userEnv) throws Exception {
        actionCMD4User(req, res, userEnv, null);
    }
}
