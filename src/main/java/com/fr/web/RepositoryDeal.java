package com.fr.web;

import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.web.Repository;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * What the writers of a page need of one request and the session it shows: the browser, the
 * resolution, the parameters, and the URLs by which the browser gets back the images and widgets
 * that the page names.
 */
public class RepositoryDeal implements Repository {

	/**
	 * The resolution used when the constructor is given none.
	 */
	public static final int DEFAULT_RESOLUTION = 96;

	protected HttpServletRequest req;
	protected SessionIDInfor sessionIDInfor;
	private int resolution;
	private Browser browser;
	private Calculator calculator;

	public RepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor) {
		this(req, sessionIDInfor, DEFAULT_RESOLUTION);
	}

	public RepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor, int resolution) {
		this.req = req;
		this.sessionIDInfor = sessionIDInfor;
		this.resolution = resolution;
	}

	public SessionIDInfor getSessionIDInfor() {
		return sessionIDInfor;
	}

	public Browser getBrowser() {
		// The browser is resolved once, on first use, and kept for this request.
		if (browser == null) {
			browser = Browser.resolve(req);
		}
		return browser;
	}

	public int getResolution() {
		return resolution;
	}

	public String getSessionID() {
		return sessionIDInfor == null ? null : sessionIDInfor.getSessionID();
	}

	public String getServletURL() {
		return req == null ? null : WebUtils.createServletURL(req);
	}

	public HttpServletRequest getHttpServletReques() {
		return req;
	}

	/**
	 * A copy of the session's parameters.
	 */
	public Map getReportParameterMap() {
		return sessionIDInfor == null ? null : sessionIDInfor.getParameterMap4Execute();
	}

	/**
	 * The calculator of the session for this request, made once.
	 */
	public Calculator getCalculator() {
		if (calculator == null) {
			// Without a session the calculator is a plain one.
			calculator = sessionIDInfor == null ? Calculator.createCalculator() : sessionIDInfor.createSessionCalculator(req, null);
		}
		return calculator;
	}

	/**
	 * An image is kept as an attachment of the session and got back by op=fr_attach; a widget, by
	 * its name or by the JSON location of its cell, is got back by op=widget on the session (the
	 * type of a cell's widget is the "ftype" its session reads).
	 */
	public String checkoutObject(Object object, String type) {
		// The servlet URL comes from the request, so req must be set.
		StringBuffer url = new StringBuffer().append(getServletURL());
		if (object instanceof Image) {
			// An image needs a session: sessionIDInfor must not be null here.
			String id = sessionIDInfor.addImage((Image) object);
			return url.append("?op=fr_attach&cmd=ah_image&id=").append(id).toString();
		}
		url.append("?op=widget&sessionID=").append(getSessionID());
		if (object instanceof JSONObject) {
			// The JSON is URI-encoded so that its braces and quotes survive in the query string.
			url.append("&location=").append(CodeUtils.encodeURIComponent(object.toString()));
			// Neither null nor "widget" adds an ftype.
			if (type != null && !"widget".equals(type)) {
				url.append("&ftype=").append(CodeUtils.encodeURIComponent(type));
			}
		} else if (object != null) {
			// For a null object the URL names only the session.
			url.append("&widgetname=").append(CodeUtils.encodeURIComponent(object.toString()));
		}
		return url.toString();
	}
}
