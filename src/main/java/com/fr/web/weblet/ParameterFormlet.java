/*
 * Formlet that carries a parameter map alongside the template path; the map is merged into the
 * HTML tag map before the session info is built.
 */
package com.fr.web.weblet;

import com.fr.stable.web.SessionProvider;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 需要template路径和若干参数定位的Formlet
 */
public abstract class ParameterFormlet extends Formlet {
	
    protected Map parameterMap;
	
	public ParameterFormlet(String tplPath) {
		// An empty HashMap keeps getParameterMap non-null for the putAll in createSessionIDInfor.
		this(tplPath, new HashMap());
	}

	public ParameterFormlet(String tplPath, Map parameterMap) {
		this.tplPath = tplPath;
		this.parameterMap = parameterMap;
	}
	
	/**
	 * 生成Web连接信息
	 * @param req 请求
	 * @return session创建
	 */
	public SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID, Map htmlTagMap) throws Exception {
		htmlTagMap.putAll(getParameterMap());
		return super.createSessionIDInfor(req, sessionID, htmlTagMap);
	}

	public Map getParameterMap() {
		return parameterMap;
	}
}
