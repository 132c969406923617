package com.fr.stable.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Creates the weblets of one kind: from a request that names a template in one of the
 * parameters of getCheckParamPath(), or from a template path and parameters.
 */
public interface WebletCreator {

	/**
	 * The weblet that the request asks for, or null when the request names none of this kind.
	 */
	public Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse res) throws Exception;

	/**
	 * Needs no request: the template path and parameters are given directly.
	 */
	public Weblet createEmbeddedWeblet(String templatePath, Map parameterMap) throws Exception;

	/**
	 * The request parameters that name a template of this kind.
	 */
	public String[] getCheckParamPath();
}
