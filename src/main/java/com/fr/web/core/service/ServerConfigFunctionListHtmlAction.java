/*
 * Renders the built-in functionlist.cpt template, which lists the report functions, as an embedded
 * reportlet in paged mode.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Description: 查看FineReport函数列表
 */
public class ServerConfigFunctionListHtmlAction extends ActionNoSessionCMD {


    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        // Policy4Page is used here, while the error log detail uses Policy4View. Nothing from the
        // request is passed as a parameter.
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, ReportletUtils.createEmbeddedReportlet(
                "/com/fr/web/platform/cpt/server/functionlist.cpt", new ShowWorkBookPolicy.Policy4Page()));
    }


    @Override
    public String getCMD() {
        return "sc_functionlisthtml";
    }

}
