package com.fr.process.engine.processservice;

/**
 * 工作流在参数和Map之间进行转换时,起一个补充的作用
 * 为了反向生成一样的参数
 */
public class EmbProcessParameters {
	
	/**
	 * 参数里需要储存流程发起人的名字
	 */
	public static final String PROCESSSTARTER="processStarter";
	/**
	 * 参数里需要储存当前用户的名字
	 */
	public static final String CURRENTUSER="currentUser";
	/**
	 * 参数里需要储存当前流程地名字
	 */
	public static final String PROCESSEXECUTORID="processExecutorID";
	/**
	 * 当前任务的名字
	 */
	public static final String TASKNAME="taskName";
	/**
	 * 下一个任务的名字
	 */
	public static final String NEXTTASK="nextTask";
	
}
