/*
 * Renders the adhocdata.html template for the data_ac_set command, passing it a single needTitle
 * flag.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 显示输入数据页面
 *
 */

public class ADHOCSetDataAction extends ActionNoSessionCMD{
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
		String needTitle = req.getParameter("needTitle");
		Map parasMap = new HashMap();
		// Only the literal false, in any letter case, turns the title off. A missing parameter or
		// any other value yields true.
		if("false".equalsIgnoreCase(needTitle)){
			parasMap.put("needTitle", new Boolean(false));
		}else {
			parasMap.put("needTitle", new Boolean(true));
		}
		WebUtils.writeOutTemplate("/com/fr/web/adhoc/html/adhocdata.html", res, parasMap);
	}

	public String getCMD(){
		return "data_ac_set";
	}
}
