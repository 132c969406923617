/*
 * Answers the "getreports" command by writing the result of
 * ReportWebUtils.getAllReportletsOfCurrentEnv for the "reportlets" directory as text, passing it
 * the comma-separated extension list from the "file" parameter.
 */
package com.fr.fs.web.service;

import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取报表目录下的所有模板，默认为cpt和frm
 */
public class FSEntryGetReportsAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "getreports";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String string = WebUtils.getHTTPRequestParameter(request, "file");
        // A missing or empty "file" parameter falls back to "cpt,frm", so a request with no filter
        // asks for both default template kinds.
        if (StringUtils.isEmpty(string)) {
            string = "cpt,frm";
        }

        PrintWriter writer = WebUtils.createPrintWriter(response);

        writer.print(ReportWebUtils.getAllReportletsOfCurrentEnv("reportlets", new IdGenerator(), string).toString());

        writer.flush();
        writer.close();
    }
}
