/*
 * Assigns a user to a department and post, or updates an existing assignment, from the JSON in the
 * "employee" parameter, after the caller passes the custom-module privilege check.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthAddEmployeeAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(request);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);

        JSONObject object = new JSONObject(WebUtils.getHTTPRequestParameter(request, "employee"));
        // All three keys are read before branching, whether or not the request adds or updates.
        long departId = object.getLong("departid");
        long userId = object.getLong("userid");
        long postId = object.getLong("postid");
        // Without an id a new assignment is added and the body is whatever
        // addDepartmentAndPost2User returns. With an id, the update receives id, userId and
        // postId, not departId, and the body echoes the id.
        if (!object.has("id")) {
            writer.print(UserControl.getInstance().addDepartmentAndPost2User(userId, departId, postId));
        } else {
            long id = object.getLong("id");
            UserControl.getInstance().updateDepartmentAndPost2User(id, userId, postId);
            writer.print(id);
        }
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "auth_addemployee";
    }
}
