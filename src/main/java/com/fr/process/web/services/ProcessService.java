/*
 * Serves the "fr_process" operation by dispatching each request to its single ProgressDemoAction.
 */
package com.fr.process.web.services;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.service.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessService extends NoSessionIDService{
	
	public String actionOP() 
	{ 
		return "fr_process"; 
	}
	
	/**
	 * 处理请求
	 * @param req			请求
	 * @param res			响应
	 * @param sessionID		sessionID
	 * @throws Exception	异常
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception 
	{
		// The dispatcher chooses among the actions array below; here it holds only one.
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}
	
	/**
	 * action数组
	 */
	private static ActionNoSessionCMD[] actions = 
	{
			new ProgressDemoAction()
	};

}
