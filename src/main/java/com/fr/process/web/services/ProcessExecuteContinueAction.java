/*
 * Handles the "continue" command: it finds the executor in the cache by processexecutorid and the
 * active task named taskname, and only a FormTask is continued. It writes back false when the
 * executor is missing, the task is not active or not a FormTask, or continueTask throws
 * NoUserException; otherwise it writes true.
 */
package com.fr.process.web.services;

import com.fr.fs.web.service.ServiceUtils;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.exception.NoUserException;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.engine.processservice.ProceedInfo;
import com.fr.process.pdl.task.FormTask;
import com.fr.process.pdl.task.Task;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 当前用户完成任务taskname, 流程沿所选的跳转(branches)继续, 参数(parameters)写入流程变量.
 * 回写true; 下一步没有处理用户时回写false, 任务不结束.
 */
public class ProcessExecuteContinueAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "continue";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		// A missing or non-numeric id makes parseLong throw out of actionCMD instead of writing
		// false.
		long executorID = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "processexecutorid"));
		String taskName = WebUtils.getHTTPRequestParameter(req, "taskname");
		ProcessExecutor executor = ProcessExecutorCache.getInstance().getProcessExecutorByID(executorID);
		// A missing executor leaves task null, which fails the instanceof check below.
		Task task = executor == null ? null : executor.getActiveTask(taskName);
		if (!(task instanceof FormTask)) {
			ProcessServiceUtils.writeBack(resp, false);
			return;
		}
		try {
			((FormTask) task).continueTask(executor, ServiceUtils.getCurrentUserID(req), ProceedInfo.createProceedInfo(req));
		} catch (NoUserException e) {
			ProcessServiceUtils.writeBack(resp, false);
			return;
		}
		ProcessServiceUtils.writeBack(resp, true);
	}
}
