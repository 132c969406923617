/*
 * Answers fs_main_bi_report without a BI session. It checks the platform user, loads the saved
 * report node by its numeric id, and hands the node's JSON to the BI pane with a new BIWeblet. The
 * super manager gets the system-level node. Any other user gets the stored node, but only as its
 * owner or through a share.
 */
package com.fr.bi.web.services;

import com.fr.bi.design.session.BIWeblet;
import com.fr.bi.fs.BIReportNode;
import com.fr.bi.util.BIReportUtils;
import com.fr.bi.web.services.dezi.BIInitDeziPaneAction;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 平台中直接查看分析报表: opens the saved BI report "id" of the user logged in to the platform in the
 * BI pane, with its settings.
 */
public class FSMainBIReportAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "fs_main_bi_report";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userId = ServiceUtils.getCurrentUserID(req);
		// For an id below zero that is not the super manager's, the method returns without writing
		// anything to the response.
		if (userId < 0 && userId != UserControl.getInstance().getSuperManagerID()) {
			return;
		}
		// A missing or non-numeric id makes parseLong throw a NumberFormatException.
		long id = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "id"));
		BIReportNode node;
		// 超级管理员取到的是系统级的节点
		if (userId == UserControl.getInstance().getSuperManagerID()) {
			node = SystemManagerFavoriteAndADHOC.getInstance().findSysBIReportNodeById(id);
		} else {
			node = FSConfig.getInstance().getControl().getBIReportDAO().findByID(id);
			// Another user's report opens only when it is shared to this user.
			if (node != null && node.getUserId() != userId && !isShared2User(id, userId)) {
				node = null;
			}
		}
		// An unknown report and another user's unshared report both end in this same exception.
		if (node == null) {
			throw new Exception("can't find the report! might be delete or move!");
		}
		BIInitDeziPaneAction.dealWidthWeblet(req, res, new BIWeblet(), BIReportUtils.getBIReportNodeJSON(node));
	}

	private static boolean isShared2User(long id, long userId) {
		// This is a linear scan of the ids of the reports shared to the user; a null array counts
		// as no shares.
		long[] ids = FSConfig.getInstance().getControl().getBISharedReportDAO().findTemplateIdsByUserId(userId);
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (ids[i] == id) {
				return true;
			}
		}
		return false;
	}
}
