/*
 * Base for weblets whose subclasses return an already computed result workbook;
 * createSessionIDInfor wraps it in a ReportSessionIDInfor with the request titles and a policy
 * chosen from the request, that workbook and this weblet.
 */
package com.fr.web.core;

import com.fr.main.result.ResultWorkBook;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.WebletException;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 所有新写传统报表的抽象方法,集成这个类
 * 
 */
public abstract class Resultlet implements Weblet {

	/**
	 * 创建新的SessionIDInfor
	 * 
	 */
	public SessionProvider createSessionIDInfor(HttpServletRequest req,
			String sessionID, Map globalSessionMap) throws WebletException {
		ReportletRequest rr = AbstractReportletRequest.getInstance(req);
		// The workbook is created before the session because the policy lookup below also needs
		// it.
		ResultWorkBook rwb = createReport(rr);

		return new ReportSessionIDInfor(sessionID, globalSessionMap, rwb,
				WebUtils.getHTTPRequestParameter(req, "reportletTitle"),
				WebUtils.getReportTitleFromRequest(req),
				ShowWorkBookPolicy.getInstance(req,rwb,this));
	}

	/**
	 * 子类新写时需要重载这个层的method的方法
	 * 
	 */
	public abstract ResultWorkBook createReport(ReportletRequest rr)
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
	
	public void dealWeblet(HttpServletRequest request, HttpServletResponse response) throws Exception {
	}
}
