/*
 * Shows the HTTP authentication settings page as an embedded report. When the current
 * authentication provider is HTTP-based, the report's url parameter is filled from it.
 */
package com.fr.web.core.service;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.HttpAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 权限设置中的 Http认证页面的 响应请求。
 */
public class PrivilegeAuHttpAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        Map<String, Object> parameterMap = prepare(httpServletRequest, httpServletResponse);
        // The report is run with a form policy and the prepared map as its parameter values.
        ReportletDealWith.dealWithEmbeddedReportlet(httpServletRequest, httpServletResponse, ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/au_http.cpt", new ShowWorkBookPolicy.Policy4Form(), parameterMap));

    }

    @Override
    public String getCMD() {
        return "au_http";
    }

    /**
     * Providers of any other type leave the map empty, so the report receives no url parameter at
     * all.
     */
    private Map prepare(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        Map<String, Object> map = new HashMap<String, Object>();

        AuthenticationProvider provider = PrivilegeManager.getInstance().getAuthenticationProvider();
        if (provider instanceof HttpAuthenticationProvider) {
            map.put("url", ((HttpAuthenticationProvider) provider).getUrl());
        }

        return map;
    }
}
