/*
 * Answers the "values" command by reading a process executor ID and a task name from the session
 * named by the sessionID request parameter. It looks the executor up in ProcessExecutorCache and
 * writes back a JSON object with id and taskname and, when the executor is cached, the id of its
 * process definition.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessExecuteParaValuesAction extends ActionNoSessionCMD {

	public ProcessExecuteParaValuesAction() {
		
	}

	public String getCMD() {
		return "values";
	}
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		// Only JSONException is caught below, so a missing session or parameter, or a non-numeric
		// ID, propagates out of actionCMD and nothing is written back.
		SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(WebUtils.getHTTPRequestParameter(req, "sessionID"));
		JSONObject jo = new JSONObject();
		try{
			String ids = sessionIDInfor.getParameterValue("processExecutorID").toString();
			long processExecutorID = Long.parseLong(ids);
			ProcessExecutor processExecutor = ProcessExecutorCache.getInstance().getProcessExecutorByID(processExecutorID);
			if(processExecutor != null){
				jo.put("processid", processExecutor.getProcessDefine().getId());
			}
			// "id" is written back as the original string, not the parsed long.
			jo.put("id", ids);
			jo.put("taskname", sessionIDInfor.getParameterValue("taskName"));
		}catch(JSONException e){
			FRContext.getLogger().log(Level.WARNING, e.getMessage());
		}
		ProcessServiceUtils.writeBack(resp, jo.toString());
	}
}
