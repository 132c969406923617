/*
 * Answers the pe_platform_listroles command, which runs without a session, by fetching the
 * privilege manager and writing an empty JSON object, {}, to the response.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegePlatformListRolesAction extends ActionNoSessionCMD {

    /**
     * The reply body is the same empty object for every request, whatever the request holds.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
        PrintWriter writer = WebUtils.createPrintWriter(res);
        PrivilegeManager.getInstance();

        writer.print(new JSONObject());
        writer.flush();
        writer.close();
    }

    /**
     * Command name under which this action is listed.
     */
    public String getCMD() {
        return "pe_platform_listroles";
    }
}
