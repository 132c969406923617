/*
 * Serves the op unit_resource without a session: process asks WebUnitManager for the files
 * registered for web unit tests and writes them as one comma-separated line.
 */
package com.fr.web.core.service;

import com.fr.stable.StableUtils;
import com.fr.web.factory.WebUnitManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Http请求
 * Servicee没有Session
 */
public class JavaScriptUnitTestSourceService extends NoSessionIDService {
    public JavaScriptUnitTestSourceService() {

    }

    public void process(HttpServletRequest req, HttpServletResponse res,
                        String op) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        // Items are joined with plain commas, so the client gets the list back by splitting the
        // body on commas.
        out.print(StableUtils.join(WebUnitManager.getInstance().getFiles4WebUnitTest(), ","));
        out.flush();
        // Closing the writer ends the response, so nothing can be written after this.
        out.close();
    }

    public String actionOP() {
        return "unit_resource";
    }
}
