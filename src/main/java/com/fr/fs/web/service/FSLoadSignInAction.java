/*
 * Chooses which login page to render. The login title and the session-id parameters go into the
 * template values first. If no super administrator password exists yet, the setup page is shown
 * instead. Mobile browsers get a localised mobile page, with separate templates for iPad and
 * phone. Otherwise a configured external login URL takes priority over the built-in desktop pages.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 展示登录界面
 */
public class FSLoadSignInAction extends ActionNoSessionCMD {

    public FSLoadSignInAction() {
    }

    public String getCMD() {
        return "fs_signin";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map<String, String> items = new HashMap<String, String>();

        items.put("company", FSConfig.getInstance().getLoginTitle4FS());
        items.putAll(WebUtils.parameters4SessionIDInfor(request));

        // The setup page is forced until a super administrator password has been flagged as set,
        // so no login page appears before then.
        if (!PrivilegeManager.getInstance().hasSetFSSystemPW()){
            WebUtils.writeOutTemplate("/com/fr/fs/web/system_manager_set.html", response, items);
            return;
        }

	    //  如果是移动端的请求, 应该打开移动端的登录界面
        if (WebUtils.isMobileBrowser(request)) {
        	// The mobile templates take their labels as localised strings placed in the same value
        	// map.
        	items.put("username", Inter.getLocText("Username"));
        	items.put("password", Inter.getLocText("Password"));
        	items.put("invalid", Inter.getLocText("Privilege-Invalid_User_Or_Password"));
        	items.put("rmb", Inter.getLocText("Remember-Username_And_Password"));
        	items.put("login", Inter.getLocText("Login"));
        	
        	if (WebUtils.isIpadBrowser(request)) {
                WebUtils.writeOutTemplate("/com/fr/fs/web/mobile/mobile_login.html", response, items);
        	} else {
                WebUtils.writeOutTemplate("/com/fr/fs/web/mobile/mobilephone_login.html", response, items);
        	}
            
            // Returning here keeps a mobile request from also being redirected to the configured
            // URL or sent a desktop page.
            return;
        } 

        String loginUrl = FSConfig.getInstance().getLoginUrl4FS();
				String temp=WebUtils.getHTTPRequestParameter(request, "temp");
        // A non-blank configured URL redirects the browser. Otherwise the parameter temp equal to
        // "true" selects the glance template, and any other value selects the normal page.
        if(StringUtils.isNotBlank(loginUrl)){
			response.sendRedirect(loginUrl);
		}else if(ComparatorUtils.equals("true",temp)){
				WebUtils.writeOutTemplate("/com/fr/fs/web/login_for_glance.html", response, items);
		} else {
            WebUtils.writeOutTemplate("/com/fr/fs/web/login.html", response, items);
        }
    }
}
