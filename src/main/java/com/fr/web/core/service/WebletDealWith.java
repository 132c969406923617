/*
 * Routes a Weblet request to the form or the report handler, after logging the session's role. A
 * prompt-registered request is first swapped for an embedded template.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.stable.web.Weblet;
import com.fr.web.factory.WebletFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WebletDealWith {

    /**
     * 处理webcontent, 实际是处理和调用Weblet接口
     *
     * @param req       HTTP请求
     * @param res       HTTP返回
     * @param webContent Weblet接口
     * @param vml       是否是VML
     * @throws Exception Exception
     */
    public static void dealWithWeblet(HttpServletRequest req,
                                      HttpServletResponse res,
                                      Weblet webContent,
                                      boolean vml) throws Exception {
        // getSession(false) does not create a session, so the role logging is skipped for requests
        // without one.
        HttpSession session = req.getSession(false);
        if (session != null) {
            Object authority = session.getAttribute("fr_authority");
            if (authority != null) {
                FRContext.getLogger().info(new StringBuffer().append(Inter.getLocText("INFO-Current_Role")).append(":").append(authority).toString());
            }
        }

        // When this check is true, the requested Weblet is replaced by the embedded "lic.frm"
        // form, which then follows the form branch below.
        if (SessionDealWith.generateSessionID_isPromptRegisted(req)) {
            webContent = WebletFactory.createEmbeddedWeblet("/com/fr/web/tpl/lic.frm");
        }
        if (webContent.isForm()) {
            FormletDealWith.dealWithFormlet(req, res, webContent);
        } else {
            ReportletDealWith.dealWithReportlet(req, res, webContent, vml);
        }
    }
}
