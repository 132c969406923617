/*
 * Answers "applet_print_setting" without a session by writing "true" or "false": the global
 * ConfigManager flag for whether the applet print setting pops up.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取APPLET打印配置的ACTION
 * 
 */
public class AppletPrintGetSettingAction extends ActionNoSessionCMD{

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        // The flag is read from the shared configuration on each request, so a changed setting is
        // seen by the next call.
        boolean ispopup = ConfigManager.getInstance().isPopupAppletPrintSetting();
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.write(ispopup + "");
        out.flush();
        out.close();
	}
	
    public String getCMD() {
        return "applet_print_setting";
    }
}
