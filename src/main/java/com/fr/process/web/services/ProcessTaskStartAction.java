/*
 * Answers "start" by checking that the current user may use the process plate for the given id. It
 * then starts a new instance of that definition for the user and returns its id, the name of its
 * first non-start task and the executor id as JSON.
 */
package com.fr.process.web.services;

import com.fr.fs.control.UserControl;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 开始任务.
 */
public class ProcessTaskStartAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "start";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long UserId = ServiceUtils.getCurrentUserID(req);
		// A non-numeric "id" parameter throws NumberFormatException before any privilege check.
		long processID = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
		
		// No instance is created when the user lacks privilege on this process.
		if(!UserControl.getInstance().hasPlatePrivilege(UserId, processID, FSConstants.PLATE.PROCESS)) {
      		throw new NoPrivilegeException();
        }
		ProcessOB processOB = ProcessDefineCache.getInstance().getProcessByID(processID);
		// The new executor is created for the requesting user; its id lets the client refer to
		// this running instance.
		ProcessExecutor executor = processOB.startInstance(UserId);
		JSONObject result = new JSONObject();
		result.put("id", processID);
		// Reports the first task after the start node, i.e. the first one the user works on.
		result.put("name", processOB.getFirstTaskWithoutStart().getName());
		result.put("processexecutorid", executor.getId());
		ProcessServiceUtils.writeBack(res, result.toString());
	}

}
