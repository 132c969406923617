/*
 * Answers the "show_entry" command by rendering the platform schedule HTML template into the
 * response, reading no request parameters.
 */
package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryShowEntryAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        WebUtils.dealWithTemplate("com/fr/web/platform/html/frplatform_schedule.html", response);
    }

    public String getCMD() {
        return "show_entry";
    }
}
