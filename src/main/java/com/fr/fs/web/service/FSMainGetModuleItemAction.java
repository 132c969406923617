/*
 * Prints, as the response body, the display info that ModuleControl builds for the module named by
 * the "id" parameter and the current user.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 根据模块的id取得对应模块下的所有打开项目, 类似数据分析平台的资源树一样
 */
public class FSMainGetModuleItemAction extends ActionNoSessionCMD {


	public FSMainGetModuleItemAction() {
	}

	public String getCMD() {
		return "getmoduleitems";
	}

	public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception{
		PrintWriter out = WebUtils.createPrintWriter(response);
		
		String id = WebUtils.getHTTPRequestParameter(request, "id");
		// Long.valueOf throws on a missing or non-numeric id, before anything is printed.
		long firstId = Long.valueOf(id);

		out.print(ModuleControl.getInstance().getModuleNodeShowInfo(firstId, ServiceUtils.getCurrentUserID(request)));
		
		out.flush();
		out.close();
	}
}
