package com.fr.privilege.ui;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base for login page choices; subclasses only decide the URL and optionally add their own XML.
 */
public abstract class LoginUI implements XMLable{
	public final static String XML_TAG = "LoginUI";

	public LoginUI() {
	}
	
	/**
	 * 定义登录页面URL
	 *
	 * @param req 请求
	 * @param res 响应
	 * @throws Exception 创建异常
	 */
	public void redirect2LoginUI(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Sends a redirect, so it must run before the response is committed.
		res.sendRedirect(createURL(req, res));
	}
	
	/**
	 * 返回URL
	 * @param req 请求
	 * @param res 响应
	 * @return 产生URL
	 * @throws Exception 创建异常
	 */
	abstract public String createURL(HttpServletRequest req, HttpServletResponse res) throws Exception;

	/**
	 * 读配置
	 *
	 * @param reader 读
	 */
	public void readXML(XMLableReader reader) {

	}

	/**
	 * 写配置
	 *
	 * @param writer 写
	 */
	public void writeXML(XMLPrintWriter writer) {
		
	}
	
	/**
	 * 编制一分基本的copy
	 *
	 * @return 基本的copy
	 * @throws CloneNotSupportedException 编制异常
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
