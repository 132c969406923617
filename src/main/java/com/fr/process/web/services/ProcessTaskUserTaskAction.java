/*
 * Serves the "usertask" command for the logged-in user. It finds that user's task links through
 * TaskInfoUser and resolves each link to its TaskInfo. Only tasks with no end time are kept, and
 * they are written back as a JSON array. getToDoTask is public and static, so it can be reused
 * without a request.
 */
package com.fr.process.web.services;

import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取当前用户的待办任务
 * 
 */

public class ProcessTaskUserTaskAction extends ActionNoSessionCMD {
	/**
	 * 获取Cmd
	 *
	 * @return cmd
	 */
	public String getCMD() {
		return "usertask";
	}

	/**
	 * 返回当前用户未结束的待办任务
	 *
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
	      // When no user is logged in, the method writes no body at all, not even an empty array.
	      if(userID ==ServiceUtils.noAuthenticatedUser){//没登陆
	    	  return ;
	      }
	      List tasks = getToDoTask(userID);
	      JSONArray jsonArray = new JSONArray();
	      int size = tasks.size();
	      for (int i = 0; i < size; i++) {
	    	  TaskInfo task = (TaskInfo)tasks.get(i);
	    	  jsonArray.put(task.createJSON());
	    }
	      ProcessServiceUtils.writeBack(res, jsonArray.toString());
	}
	
	public static List getToDoTask(long userID){
		List taskUserList   = TaskInfoUser.getUserTasks(userID);
		List tasks = new  ArrayList();
		int userTaskSize = taskUserList.size();
		for(int i =0; i<userTaskSize;i++){
			TaskInfoUser taskUser =(TaskInfoUser)taskUserList.get(i);
			// Each link is resolved by task id; a link whose task no longer exists gives an empty
			// list and is skipped.
			List taskList = TaskInfo.getDaoAccess().findByKey("id",new Long(taskUser.getTaskInfoID()));
			if(taskList.size()==0){
				continue;
			}
			TaskInfo task =(TaskInfo)taskList.get(0);
			// A null end time means the task is still open, so finished tasks are left out.
			if(task.getEndTime()==null){
				tasks.add(task);
			}
		}
		return tasks;
	}
}
