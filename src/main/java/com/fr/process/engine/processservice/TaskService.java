/*
 * Keeps one static TaskService instance, which getInstance returns. Its task methods do nothing as
 * shown, and createTasks returns null for any input.
 */
package com.fr.process.engine.processservice;

import com.fr.fs.dao.TaskInfo;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.task.HumanTask;

/**
 * 这里需要完成Task的相关业务，
 */
public class TaskService {
	private static TaskService ts=new TaskService();
	
	public TaskService getInstance(){
		return ts;
	}
	
	public void saveTasks(){
		
	}
	
	public void getUserPersonalTasks(){
		
	}

	public void getUserGroupTasks(){
		
	}

	public void continueTask(){
		
	}
	
	/**
	 * 创建Tasks
	 * @param pe 流程执行器
	 * @param task 人工任务
	 * @return 任务信息
	 */
	public TaskInfo createTasks(ProcessExecutor pe, HumanTask task){
		return null;
	}
}
