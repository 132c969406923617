package com.fr.web.core.service;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Op:fr_view
 * 分析(view)报表的操作, 由cmd选择.
 */
public class ViewService implements Service {

	private static ActionCMD[] actions = new ActionCMD[]{
			new ViewSortAction()
	};

	public String actionOP() {
		return "fr_view";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
		// The pages are cleared after the dispatch, so an exception from the action leaves them as
		// they were.
		WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
		// The pages already built show the cells where they were: the next read pages the changed sheet again.
		Object session = SessionDealWith.getSessionIDInfor(sessionID);
		// A session of another kind, or a timed-out one, has no pages to clear.
		if (session instanceof ReportSessionIDInfor) {
			((ReportSessionIDInfor) session).clearPageSetChain();
		}
	}
}
