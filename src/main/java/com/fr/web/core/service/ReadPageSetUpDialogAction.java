/*
 * Answers page_setup_dialog by filling the pageSetup.html dialog template with the session ID and
 * the reportIndex request parameter.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  读取打印预览Sheet页面设置对话框的模板。
 */
public class ReadPageSetUpDialogAction implements ActionCMD {
    /**
     *  CMD操作符
     *
     *  @return  操作符是
     */
    public String getCMD() {
        return "page_setup_dialog";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception{
        Map templateParaMap = new HashMap();

        // Parsed before the template is written, so a reportIndex that is not a number throws
        // NumberFormatException and no page is written.
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        templateParaMap.put("sessionID", sessionID);
        templateParaMap.put("reportIndex", new Integer(reportIndex));

        WebUtils.writeOutTemplate("/com/fr/web/core/dialog/pageSetup.html", res, templateParaMap);
    }
}
