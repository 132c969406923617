/*
 * Answers the remote designer's "design_open_resource" command by having RemoteDesignUtils read a
 * resource for the request, once the request's user id is known.
 */
package com.fr.web.core.service;

import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计: 给设计器读出服务器的一个资源文件(request参数"resource").
 */
public class RemoteDesignOpenResourceAction implements ActionCMD4RemoteDesign {

	public String getCMD() {
		return "design_open_resource";
	}

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv env, Object file_mutex) throws Exception {
		// An id that the user environment maps to no user name throws
		// RemoteDesignException("invalid user.") and nothing is read.
		if (env.getUserName(WebUtils.getHTTPRequestParameter(req, "id")) == null) {
			throw new RemoteDesignException("invalid user.");
		}
		RemoteDesignUtils.read_resource(req, res);
	}
}
