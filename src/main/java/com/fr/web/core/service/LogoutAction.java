/*
 * Handles the ah_logout command: it clears the login recorded in the HTTP session through
 * PrivilegeManager, then sends the browser to the login UI through signOut, which subclasses can
 * override.
 */
package com.fr.web.core.service;

import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LogoutAction extends ActionNoSessionCMD {
	
	public LogoutAction(){
		super();
	}

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Passing true creates a session if none exists, so logout2SessionInfo receives a non-null
        // session.
        HttpSession session = req.getSession(true);
        PrivilegeManager.logout2SessionInfo(session, res);
        signOut(req, res);
    }

    protected void signOut(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrivilegeManager pm = PrivilegeManager.getInstance();
        pm.getUi().redirect2LoginUI(req, res);
    }

    /**
     * ah_logout
     */
    public String getCMD() {
        return "ah_logout";
    }

}
