/*
 * Serves the "mytasks" command by looking up every TaskInfo whose processStarter equals the
 * current user's id and writing them all back as a JSON array.
 */
package com.fr.process.web.services;

import com.fr.fs.dao.TaskInfo;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得当前用户创建的待办任务
 * 
 */

public class UserTaskAction extends ActionNoSessionCMD{

	/**
	 * 获取CMD
	 *
	 * @return CMD
	 */
	public String getCMD() {
		return "mytasks";
	}

	/**
	 * 返回当前用户发起的任务
	 *
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
          
          // The id is wrapped in a Long to match the key, and no end-time filter is applied, so
          // finished tasks are returned along with open ones.
          List tasks = TaskInfo.getDaoAccess().findByKey("processStarter",new Long(userID));
          JSONArray jsonArray = new JSONArray();
          int size = tasks.size();
          for (int i = 0; i < size; i++) {
        	  TaskInfo task = (TaskInfo)tasks.get(i);
        	  jsonArray.put(task.createJSON());
          }
          
          ProcessServiceUtils.writeBack(res, jsonArray.toString());
	}

}
