/*
 * Serves the "ps_demo" command by rendering a fixed classpath HTML template with an empty variable
 * map, so nothing from the request reaches the page.
 */
package com.fr.process.web.services;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProgressDemoAction extends ActionNoSessionCMD {
    private static final String PROCESS_DEMO_PAGE_PATH = "/com/fr/process/web/html/processdemo.html";

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.writeOutTemplate(PROCESS_DEMO_PAGE_PATH, res, Collections.EMPTY_MAP);
    }

    @Override
    public String getCMD() {
        return "ps_demo";
    }
}
