/*
 * Under command "se_statejob", writes EntryManager.stateJob's result for the numeric "taskId"
 * parameter to the response; a missing or non-numeric id throws NumberFormatException before
 * anything is printed.
 */
package com.fr.schedule.web;

import com.fr.schedule.entry.EntryManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * 获得某个任务的状态信息
 *
 */
public class ScheduleStateJobAction extends ActionNoSessionCMD{
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(res);
		String taskId = req.getParameter("taskId");
		out.print(EntryManager.stateJob(Long.parseLong(taskId)));		
		
		out.flush();
		out.close();
	}

	@Override
	public String getCMD() {
		return "se_statejob";
	}

}
