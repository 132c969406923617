/*
 * Handles fg_prt by rendering the bundled template logprt.cpt as an embedded reportlet with the
 * page policy and an empty parameter map.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogPrtAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportletDealWith.dealWithEmbeddedReportlet(req, res,
            ReportletUtils.createEmbeddedReportlet("/com/fr/web/log/logprt.cpt", new ShowWorkBookPolicy.Policy4Page(), Collections.EMPTY_MAP));
    }

    /**
     * The command name under which LogService's dispatcher knows this action.
     */
    public String getCMD() {
        return "fg_prt";
    }
}
