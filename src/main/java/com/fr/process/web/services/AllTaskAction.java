/*
 * Handles the "alltask" command: it loads every TaskInfoUser link of the current user and looks up
 * each linked TaskInfo by id. The first match of each lookup is added to a JSON array, which is
 * written back.
 */
package com.fr.process.web.services;

import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 当前用户的全部任务, 待办与已完成的.
 */
public class AllTaskAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "alltask";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		List taskUsers = TaskInfoUser.getUserTasks(ServiceUtils.getCurrentUserID(req));
		JSONArray array = new JSONArray();
		for (int i = 0, size = taskUsers.size(); i < size; i++) {
			// A link whose TaskInfo no longer exists gives an empty list and is skipped by the
			// size check.
			List tasks = TaskInfo.getDaoAccess().findByKey("id", new Long(((TaskInfoUser) taskUsers.get(i)).getTaskInfoID()));
			if (tasks.size() > 0) {
				array.put(((TaskInfo) tasks.get(0)).createJSON());
			}
		}
		ProcessServiceUtils.writeBack(res, array.toString());
	}
}
