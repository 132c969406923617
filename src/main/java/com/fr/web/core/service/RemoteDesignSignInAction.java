/*
 * Handles the r_sign_in command. It asks the user registry about the user parameter, then
 * authenticates the user and password against the privilege system. Only a user who is
 * authenticated, has at least one role and is root is issued a random UUID as an id. That id is
 * registered with the name and stored authentication, and the reply is a JSON object with either
 * "id" or "exp". Every exception is logged and not rethrown, so the dispatcher never sees a
 * sign-in failure.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignSignInAction extends ActionCMD4RemoteNoFile {

	public String getCMD() {
		return "r_sign_in";
	}

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object forLock) 
		throws Exception{
		try {
			// The registry call receives the response and may write to it. Its boolean result is
			// not checked before sign-in continues.
			isUserRegistrated(req,res,env);
			sign_in(req, res, env);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

	private static boolean isUserRegistrated(HttpServletRequest req, HttpServletResponse res,UserEnv env) throws Exception{
		String userName = WebUtils.getHTTPRequestParameter(req, "user");
		return env.isUserRegistrated(userName, res);
	}
	
    /**
     * Rejected credentials produce {"exp":"invalid user or password."}, and an exception produces
     * {"exp": its message}. Both still produce a normal reply rather than an error.
     */
    private void sign_in(HttpServletRequest req, HttpServletResponse res,UserEnv env) throws Exception{
    	String userName = WebUtils.getHTTPRequestParameter(req, "user");
    	String password = WebUtils.getHTTPRequestParameter(req, "password");
    	JSONObject jsonObj = new JSONObject();
    	try {
    		String userID = createUserID(req, res, userName, password, env);
    		if (userID == null) {
    			jsonObj.put("exp", "invalid user or password.");
    			FRContext.getLogger().error(new StringBuffer().append("Failed to sign in----USER:[").append(userName).append("].").toString());
    		} else {
    			jsonObj.put("id", userID);
    			FRContext.getLogger().info(new StringBuffer().append("Successfully sign in ----USER:[").append(userName).append("].").toString());
    		}
    	} catch (Exception exp) {
    		jsonObj.put("exp", exp.getMessage());
    	}
    	PrintWriter pw = WebUtils.createPrintWriter(res);
    	pw.println(jsonObj.toString());
    	pw.flush();
    	pw.close();
    }
    
    /**
     * Returns null unless access votes SUCCESS. The user is registered only on success, so failed
     * attempts leave the registry unchanged.
     */
    private String createUserID(HttpServletRequest req, HttpServletResponse res, String userName, String password, UserEnv env) throws Exception{
    	UsernamePasswordAuthentication auth = RemoteDesignUtils.testUserAndPassword(userName, password);
    	if (RemoteDesignUtils.access(auth) == PrivilegeVoteImpls.SUCCESS) {
    		String userID = createRandomUserIDString();
    		env.regUserName(userName, userID);
    		env.setAuthentication(auth);
    		return userID;
    	}
    	return null;
    }
    
    /**
     * A type 4 UUID gives ids that later requests present as their id parameter.
     */
    private String createRandomUserIDString() {
    	return UUID.randomUUID().toString();
    }
}
