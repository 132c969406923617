/*
 * Answers "showbook" by rendering a form task of a running process. It records the executor ID in
 * an existing HTTP session and copies each key of the optional paraMap JSON into the cached
 * executor as a variable. It then casts the named task to FormTask and lets it write the report to
 * the response.
 */
package com.fr.process.web.services;

import com.fr.json.JSONObject;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.task.FormTask;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProcessExecuteShowBookAction extends ActionNoSessionCMD {

	/**
	 * 展示模板
	 * @param req
	 * @param resp
	 * @throws Exception
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		// Long.valueOf throws NumberFormatException when the parameter is missing or not numeric,
		// before anything else happens.
		long systemID = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "processexecutorid"));
        // getSession(false) never creates a session, so FR_SYSTEM_ID is stored only for clients
        // that already have one.
        HttpSession session = req.getSession(false);
        if(session != null){
            session.setAttribute("FR_SYSTEM_ID", new Long(systemID));
        }
		ProcessExecutor pe = ProcessExecutorCache.getInstance().getProcessExecutorByID(systemID);
		
		String args = WebUtils.getHTTPRequestParameter(req, "paraMap");
		
		// A blank paraMap skips this step; otherwise, for example, {"a":1} adds variable a with
		// value 1 before generateFineBook receives pe.
		if(StringUtils.isNotBlank(args)){
			JSONObject map = new JSONObject(args);
			
			Iterator it = map.keys();
			while(it.hasNext()){
				String key = it.next().toString();
				pe.addVariable(key, map.get(key));
			}
		}
		String taskname = WebUtils.getHTTPRequestParameter(req, "taskname");
		((FormTask)pe.getTask(taskname)).generateFineBook(pe, req, resp);
	}

	public String getCMD() {
		return "showbook";
	}

}
