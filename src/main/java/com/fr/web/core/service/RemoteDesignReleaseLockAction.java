/*
 * Handles the design_release_lock command by turning the request's id parameter into a registered
 * user name, then clearing that user's locks on the listed files.
 */
package com.fr.web.core.service;

import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignReleaseLockAction implements ActionCMD4RemoteDesign {
	
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object forLock) 
		throws Exception{
    	String userID = WebUtils.getHTTPRequestParameter(req, "id");
    	String userName = env.getUserName(userID);
    	if (userName == null) {
			throw new RemoteDesignException("invalid user.");
		}
		// Passing false selects release: owners are cleared only when no listed file is held by
		// someone else.
		RemoteDesignUtils.retrieve_or_release_lock(req, res, forLock, env, userName, false);
	}
	
	public String getCMD() {
		return "design_release_lock";
	}
}
