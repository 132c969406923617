/*
 * Groups the console actions under the op value fr_console and hands every request to
 * WebActionsDispatcher together with one fixed array of those actions.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 控制台服务
 */

public class ConsoleService extends NoSessionIDService {

	/**
	 * The array is static, so it is built once when the class loads and shared by every instance;
	 * a new console action only becomes reachable once it is added here.
	 */
	private static ActionNoSessionCMD[] actions = { 
		new ConsoleConnectionAction(),
		new ConsoleRegisterAction(), 
		new ConsoleGlicAction(), 
		new ConsoleSVNAction() 
		};

	/**
	 * 返回op值
	 * 
	 * @return op值
	 */
	public String actionOP() {
		return "fr_console";
	}

	/**
	 * 调用管理
	 * 
	 * @param req
	 *            HTTP请求
	 * @param res
	 *            HTTP响应
	 * @throws Exception
	 *             页面IO异常
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

		// The sessionID argument is not used; the dispatcher receives only the request, the
		// response and the actions array.
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}
}
