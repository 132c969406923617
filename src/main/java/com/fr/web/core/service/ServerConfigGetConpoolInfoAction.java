/*
 * Answers a connection pool query with a JSON object whose poolInfo field is built from an empty
 * list, so it carries no pool entries.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigGetConpoolInfoAction extends ActionNoSessionCMD{

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(res);

		JSONObject jo = new JSONObject();
		//不提供连接池信息，返回空内容
		String[] poolInfoArray = new String[0];
	    // Pool entries would be joined with HTML line breaks. The array is empty, so no entries
	    // are joined.
	    String poolInfo = StableUtils.join(poolInfoArray, "<br>");
	    jo.put("poolInfo", poolInfo);
		
		out.print(jo);
		out.flush();
		out.close();
	}

	@Override
	public String getCMD() {
		return "sc_conpool_info";
	}

}
