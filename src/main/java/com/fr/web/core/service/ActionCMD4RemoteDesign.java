package com.fr.web.core.service;

import com.fr.web.core.AcceptCMD;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * RemoteDesign 中设计器向服务器写入请求
 *
 */
public interface ActionCMD4RemoteDesign extends AcceptCMD{
	/**
	 * 处理http请求
	 * @param req  请求
	 * @param res  响应
	 * @param userEnv 用户上下文
	 * @param object 模版包装
	 * @throws Exception
	 */
	void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv userEnv, Object object) throws Exception;

}
