/*
 * Handles "installLoginAuthenticateType". A user with the FS title privilege sets the login
 * authentication type, and the whole FSConfig is then written back to the current environment so
 * the change persists.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * FR Service Load Set Login AuthenticateType Action
 */
public class FSLoadSetLoginAuthenticateTypeAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long who = ServiceUtils.getCurrentUserID(req);

        if (!ModuleControl.getInstance().hasFSTitlePrivilege(who)) {
            throw new NoPrivilegeException();
        }

        // The value is stored without checks. "ldap" is the value FSLoadLoginAction treats
        // specially; anything else leads to the ordinary username-password login.
        String authenticateType = WebUtils.getHTTPRequestParameter(req, "loginAuthenticateType");

        FSConfig.getInstance().setAuthenticateType(authenticateType);
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }

    public String getCMD() {
        return "installLoginAuthenticateType";
    }
}
