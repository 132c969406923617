/*
 * Answers "remove" for a named process, only for users with the process-manager module privilege.
 * It ends each cached executor of that process, deletes each unfinished task record together with
 * its per-user records, and then removes the process definition, writing back "removesuccess". A
 * failure partway stops the later steps, and this method does not undo the earlier ones.
 */
package com.fr.process.web.services;

import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessOBRemoveAction extends ActionNoSessionCMD {

	public ProcessOBRemoveAction() {
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
		// The privilege check comes before any change, so an unprivileged call leaves everything
		// in place.
		if (!ModuleControl.getInstance().hasProcessManagerModulePrivilege(userID)) {
			throw new NoPrivilegeException();
		}

		String processName = WebUtils.getHTTPRequestParameter(req, "processname");
		
		List<ProcessExecutor> processExecutors = ProcessExecutorCache.getInstance().getProcessExecutorByName(processName);
		
		for(int i = 0, size = processExecutors.size(); i < size; i++){
			processExecutors.get(i).end();
		}
		
		@SuppressWarnings("unchecked")
		List<TaskInfo> taskInfos = TaskInfo.getDaoAccess().findByKey("processName", processName);
		for(int i = 0, size = taskInfos.size(); i < size; i++){
			TaskInfo task = taskInfos.get(i);
			// Tasks with an end time are finished and kept; for open ones, the user links are
			// removed before the task.
			if(task.getEndTime() == null){
				@SuppressWarnings("unchecked")
				List<TaskInfoUser> userInfos = FSConfig.getInstance().getControl().getTaskInfoUserDAO().findByTaskId(new Long(task.getId()));
				for(TaskInfoUser userinfo : userInfos){
					userinfo.remove();
				}
				task.remove();
			}
		}

		// The definition is removed last, after the executors and tasks that refer to it by name.
		ProcessDefineCache.getInstance().getProcess(processName).remove();

		ProcessServiceUtils.writeBack(resp, "removesuccess");
	}

	public String getCMD() {
		return "remove";
	}
}
