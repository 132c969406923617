/*
 * Routes requests with op "fr_applet" to six applet printing actions through WebActionsDispatcher,
 * passing the session ID so the session-bound actions can find their report session.
 */
package com.fr.web.core.service;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * applet部分通讯服务,数据返回
 * 
 */
public class AppletPrintService implements Service {
    /**
     * Static and shared by all requests. AppletPrintOverSetAction and AppletIsPrintOver work
     * together through the session flag, not through fields here.
     */
    private static ActionCMD actions[] = new ActionCMD[]{
    	new AppletPrintIndexPageAction(),
    	new AppletPrintAction(),
    	new AppletIsPrintOver(),
    	new AppletPrintGetSettingAction(),
    	new AppletPrintOverSetAction(),
    	new AppletPrintIsSingleSheetAction()
	};
	
    public String actionOP(){
        return "fr_applet";
    }
    
    public void process(HttpServletRequest req, HttpServletResponse res,
            String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }
}
