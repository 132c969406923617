/*
 * Serves the platform's generate page without a session. It collects the caller's user name,
 * client address and the server's printer names into a string map, and passes that map to an
 * embedded form that FormletDealWith renders into the response.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.general.FArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Generate页面的响应请求。
 */
public class PlatformGenerateAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        String host = WebUtils.getIpAddr(httpServletRequest);
        // A client address recognised as local is replaced by the literal "localhost", so for
        // local callers the form receives that text instead of the raw address.
        if (WebUtils.isLocalHost(host)) {//根据ip判断如果是本地请求,则设置为localhost
            host = "localhost";
        }
        String username = WebUtils.getHTTPRequestParameter(httpServletRequest, "fr_username");
        map.put("username", username);
        map.put("userip", host);
        // The printer names go through FArray.toString because this map holds only strings, so the
        // whole array travels as one text value.
        map.put("printerlist", new FArray(BaseUtils.getSystemPrinterNameArray()).toString());
        FormletDealWith.dealWithFormlet(httpServletRequest, httpServletResponse, ReportletUtils.createEmbeddedFormlet("/com/fr/web/platform/form/frplatform.form", map));
    }

    @Override
    public String getCMD() {
        return "pm_generate";
    }

}
