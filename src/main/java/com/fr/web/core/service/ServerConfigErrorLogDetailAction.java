/*
 * Shows the error log details for a time range by rendering a built-in errlogdetail.cpt template
 * in view mode. START_TIME and END_TIME are copied from the request into a parameter map that is
 * handed to the embedded reportlet.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Description: 查看错误日志详细内容的Action
 */
public class ServerConfigErrorLogDetailAction extends ActionNoSessionCMD {


    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        // The keys match the parameter names of the embedded template. The values are passed
        // through as the request gave them.
        Map map = new HashMap();
        map.put("START_TIME", WebUtils.getHTTPRequestParameter(req, "START_TIME"));
        map.put("END_TIME", WebUtils.getHTTPRequestParameter(req, "END_TIME"));
        // 将时间范围参数传给内嵌的cpt
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, ReportletUtils.createEmbeddedReportlet(
                "/com/fr/web/platform/cpt/server/errlogdetail.cpt", new ShowWorkBookPolicy.Policy4View(), map));
    }


    @Override
    public String getCMD() {
        return "sc_errorlog_detail";
    }

}
