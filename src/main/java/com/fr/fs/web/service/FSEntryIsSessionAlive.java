/*
 * Answers the "issessionalive" command with a plain-text true or false, depending on whether
 * SessionDealWith knows the ID in the "sessionid" request parameter.
 */
package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryIsSessionAlive extends ActionNoSessionCMD {
    public String getCMD() {
        return "issessionalive";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        boolean isAlive = SessionDealWith.hasSessionID(WebUtils.getHTTPRequestParameter(request, "sessionid"));
        PrintWriter writer = WebUtils.createPrintWriter(response);
        // The boolean is printed in its text form, so the client reads the literal word rather
        // than JSON.
        writer.print(isAlive);
        writer.flush();
        writer.close();
    }
}
