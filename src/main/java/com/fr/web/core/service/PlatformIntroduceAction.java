/*
 * Answers the platform introduce command by writing a fixed HTML template to the response, with no
 * session and no request parameters read.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Introduce页面的响应请求。
 */
public class PlatformIntroduceAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        WebUtils.dealWithTemplate("/com/fr/web/platform/html/frplatform_introduce.html", httpServletResponse);
    }

    @Override
    public String getCMD() {
        // The command string is spelled "pm_inroduce", and callers must send this exact spelling
        // to reach the action.
        return "pm_inroduce";
    }
}
