/*
 * Answers "mytask" by rendering the processmytask.html template.
 */
package com.fr.process.web.services;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 已分配任务处理.<br>
 */
public class ProcessTaskMyTaskAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "mytask";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)	throws Exception {
		// The empty map means the template receives no variables.
		WebUtils.writeOutTemplate("/com/fr/process/web/html/processmytask.html", res, new HashMap());
	}

}
