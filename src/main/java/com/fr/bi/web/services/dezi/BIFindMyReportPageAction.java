/*
 * Renders the bi_mine.html page listing the current user's own BI report nodes, newest first. Each
 * node's JSON is tagged as not shared and available. One extra object holding an isAdmin flag is
 * added after them, so the bilist array always has one more element than there are nodes.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.fs.BIReportNode;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 我的电子表格
 */
public class BIFindMyReportPageAction extends AbstractBIDeziAction {

	@Override
	public String getCMD() {
		return "my_bi_saved";
	}
	
	/**
	 * 给前台返回页面
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String session_id) throws Exception{
		long user_id = ServiceUtils.getCurrentUserID(req);
		java.util.List<BIReportNode> usernodes = UserControl.getInstance().getBIReportNodes(user_id);
		// A null node list is treated as empty, so the page still renders with only the isAdmin
		// entry.
		if(usernodes == null){
			usernodes = new ArrayList<BIReportNode>();
		}
		//按时间排序
		sortByModifyTime(usernodes);
		JSONArray  templatelist = new JSONArray();
		for(int i = 0; i < usernodes.size(); i++){
			BIReportNode template = usernodes.get(i);
			
			templatelist.put(template.createJSONConfig()
									.put("isShare", false)
									.put("available", true));
		}
		
		//添加一个admin标志
		JSONObject adminjo = new JSONObject();
		// Only user id -999 gets isAdmin "true". The flag is a string, not a boolean.
		if(user_id == -999){
			adminjo.put("isAdmin", "true");
			templatelist.put(adminjo);
		}else{
			adminjo.put("isAdmin", "false");
			templatelist.put(adminjo);
		}
		
		final Map<String, Object> paras = new HashMap<String, Object>();
		paras.put("bilist", templatelist);
		//模版渲染解析环境对象
		WebUtils.writeOutTemplate("/com/fr/bi/web/html/bi_mine.html", res, paras);
		return;
	}
	
	/**
	 * Sorts the list in place by last modify time, descending, because the ComparatorUtils result
	 * is negated. Pairs that are not both BIReportNode compare as equal, and Collections.sort
	 * keeps equal elements in their original order.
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
