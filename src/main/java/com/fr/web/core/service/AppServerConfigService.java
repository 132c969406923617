/*
 * Groups three no-session query actions (registration state, company site, help site) under the op
 * name "app_server". Each request goes to WebActionsDispatcher together with the shared actions
 * array.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppServerConfigService extends NoSessionIDService{
    /**
     * These are static instances built once and reused by every request, so the actions keep no
     * per-request state.
     */
    private static ActionNoSessionCMD actions[] = new ActionNoSessionCMD[]{
        new AppIsRegisteredAction(),
        new AppGetCompanyWebsiteAction(),
        new AppGetHelpWebsiteAction()
           };
    
    public String actionOP(){
        return "app_server";
    }
    
    /**
     * The sessionID argument is not used, because these actions need no session.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception{
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
}
