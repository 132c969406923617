/*
 * Handles pm_data_connect by passing a fixed classpath HTML template to WebUtils.dealWithTemplate,
 * which writes it to the response; nothing in the request affects the output.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据连接设置页面
 * */
public class PlatformDataConnectAction extends ActionNoSessionCMD {
	
	public PlatformDataConnectAction(){
		super();
	}
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)throws Exception {
    	WebUtils.dealWithTemplate("/com/fr/web/platform/html/frplatform_dataconnect.html", res);  
	}

    /**
     * pm_data_connect
     */
    public String getCMD() {
        return "pm_data_connect";
    }

}
