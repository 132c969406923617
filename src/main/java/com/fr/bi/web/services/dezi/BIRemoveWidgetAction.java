/*
 * Removes a named widget from a design session, writing no response body. It clears the widget's
 * bound value, removes the book of the same name, and removes the widget from the session's
 * report.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIRemoveWidgetAction extends AbstractBIDeziAction {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
    	SessionIDInfor se = SessionDealWith.getSessionIDInfor(sessionID);
		// Only a BIDesignSessionIDInfo holds these widget structures, so any other or missing
		// session is ignored, as is a missing widgetName.
		if (se == null || !(se instanceof BIDesignSessionIDInfo)) {
			return ;
		}
		BIDesignSessionIDInfo biSe = (BIDesignSessionIDInfo)se;
    	String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetName");
    	if(widgetName == null) {
    		return;
    	}
    	biSe.removeBindWidgetValue(widgetName);
    	biSe.removeBookByName(widgetName);
    	biSe.getBIReport().removeWidget(widgetName);
    }

    @Override
    public String getCMD() {
        return "widget_remove";
    }
}
