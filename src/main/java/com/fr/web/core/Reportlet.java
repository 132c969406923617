/*
 * Base for reportlets that produce a template workbook: createSessionIDInfor combines the
 * subclass's createReport result with the reportletTitle parameter, the request's report title and
 * a policy from createWorkBookPolicy into a ReportSessionIDInfor, and dealWeblet hands requests to
 * ReportletDealWith. Subclasses must implement createReport and may override isForm, isChart or
 * the policy hook.
 */
package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.WebletException;
import com.fr.web.core.service.ReportletDealWith;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 传统报表 Reportlet 继承自这个.
 * 
 */
public abstract class Reportlet implements Weblet {
	/**
	 * 创建新的SessionIDInfor
	 * 
	 */
	public SessionProvider createSessionIDInfor(HttpServletRequest req,
			String sessionID, Map globalSessionMap) throws WebletException {
		// The request wrapper is built first so that createReport reads parameters through it.
		ReportletRequest rr = AbstractReportletRequest.getInstance(req);

		return new ReportSessionIDInfor(sessionID, globalSessionMap,
				createReport(rr),
				WebUtils.getHTTPRequestParameter(req, "reportletTitle"),
				WebUtils.getReportTitleFromRequest(req),
				createWorkBookPolicy(req));
	}

	/**
	 * Overridable hook; the default picks the policy from the request and this reportlet.
	 */
	protected ShowWorkBookPolicy createWorkBookPolicy(HttpServletRequest req) {
		return ShowWorkBookPolicy.getInstance(req, this);
	}

	/**
	 * 子类新写时需要重载这个层的method的方法
	 * 
	 */
	public abstract TemplateWorkBook createReport(ReportletRequest rr)
			throws WebletException;

	/**
	 * 子类新写时需要重载这个层的method的方法,当场景是FORM时需要重载,reportlet标记是false;
	 * 
	 */
	public boolean isForm() {
		return false;
	}

	/**
	 * 子类新写时需要重载这个层的method的方法,当场景是CHART时需要重载,reportlet标记是false;
	 * 
	 */
	public boolean isChart() {
		return false;
	}
	
	public boolean isSessionOccupy() {
		return true;
	}

	/**
	 * 用来处理查询Reportlet的统一方法
	 * 
	 */
	public void dealWeblet(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ReportletDealWith.dealWithReportlet(request, response, this, false);
	}
}
