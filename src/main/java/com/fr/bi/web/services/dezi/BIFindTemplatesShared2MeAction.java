/*
 * Renders bi_shared.html with the BI report nodes shared to the current user, newest first. Each
 * node's JSON is sent as createJSONConfig returns it, with no extra flags and no trailing admin
 * entry.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.fs.BIReportNode;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.web.utils.WebUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 共享给用户的电子表格
 */
public class BIFindTemplatesShared2MeAction extends AbstractBIDeziAction {
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String session_id) throws Exception{
		long user_id = ServiceUtils.getCurrentUserID(req);
		java.util.List<BIReportNode> usershared = UserControl.getInstance().getBIReportNodesShared2UserId(user_id);
		// The list returned by UserControl is sorted in place before it is read.
		sortByModifyTime(usershared);
		JSONArray  templatelist = new JSONArray();
		for(int i = 0; i < usershared.size(); i++){
			BIReportNode template = usershared.get(i);
			templatelist.put(template.createJSONConfig());
		}
		final Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("bilist", templatelist);
		//模版渲染解析环境对象
		WebUtils.writeOutTemplate("/com/fr/bi/web/html/bi_shared.html", res, paras);
		return;
	}

	@Override
	public String getCMD() {
		return "my_bi_shared";
	}
	
	/**
	 * Sorts descending by last modify time through a negated ComparatorUtils.compare, so times 10
	 * and 20 put 20 first. Pairs that are not both BIReportNode compare as equal.
	 */
	private void sortByModifyTime(java.util.List<BIReportNode> nodeList){
		Collections.sort(nodeList, new Comparator(){

			@Override
			public int compare(Object o1, Object o2) {
				if(o1 instanceof BIReportNode && o2 instanceof BIReportNode){
				    return 0 - ComparatorUtils.compare(((BIReportNode)o1).getLastModifyTime(), ((BIReportNode)o2).getLastModifyTime());
				}
				return 0;
			}
			
		});
	}

}
