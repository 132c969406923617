package com.fr.schedule.web;

import com.fr.fs.web.service.ServiceUtils;
import com.fr.schedule.entry.EntryManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 获得所有的任务信息
 * 
 */
public class ScheduleGetAllTasksAction extends ActionNoSessionCMD{
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		ServiceUtils.getCurrentUserID(req);
		PrintWriter out = WebUtils.createPrintWriter(res);

		
		// Every task from EntryManager is printed as one JSON text. This action applies no
		// per-user filter.
		out.print(EntryManager.getAllTasks().toString());


		out.flush();
		out.close();
	}

	@Override
	public String getCMD() {
		return "se_getalltask";
	}

}
