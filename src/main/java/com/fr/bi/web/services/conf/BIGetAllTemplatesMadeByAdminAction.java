/*
 * Replies with a JSON array of the system BI report nodes, each converted through
 * createJSONConfig. The array is filled only when the current user is the super manager, and every
 * other user receives an empty array.
 */
package com.fr.bi.web.services.conf;

import com.fr.bi.fs.BIReportNode;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取管理员创造的所有的岗位模板.
 * 
 */
public class BIGetAllTemplatesMadeByAdminAction extends AbstractBIConfigureAction {

	
	public String getCMD() {
		return "get_all_template_made_by_admin";
	}
	
	protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long currentUserId = ServiceUtils.getCurrentUserID(req);
		JSONArray ja = new JSONArray();
		// The current user's id is compared with the super manager's id. Each list element is cast
		// to BIReportNode.
		if (currentUserId == UserControl.getInstance().getSuperManagerID()) {
			List list = SystemManagerFavoriteAndADHOC.getInstance().findSysBIReportNodes();
			int s = list.size();
			for (int i = 0; i < s; i++) {
				ja.put(((BIReportNode)list.get(i)).createJSONConfig());
			}
		}
		
		WebUtils.printAsJSON(res, ja);
	}
}
