package com.fr.web.core;

import com.fr.web.RepositoryDeal;

import javax.servlet.http.HttpServletRequest;

/**
 * The repository of a request on the session of a report.
 */
public class ReportRepositoryDeal extends RepositoryDeal {

	public ReportRepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor) {
		super(req, sessionIDInfor);
	}

	public ReportRepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor, int resolution) {
		super(req, sessionIDInfor, resolution);
	}
}
