package com.fr.process.pdl.task;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.XMLJson;
import com.fr.process.pdl.transition.TransitionImpl;

import java.util.Set;

/**
 * 流程定义中的一个任务节点: 由跳转进入, 执行后沿出口跳转继续.
 */
public interface Task extends XMLJson {

	/**
	 * 任务名, 在一个流程定义中唯一.
	 */
	public String getName();

	/**
	 * 由跳转transition进入该任务(开始任务时为null).
	 */
	public void behavior(ProcessExecutor executor, TransitionImpl transition);

	/**
	 * 出口跳转(TransitionImpl)的集合.
	 */
	public Set getOutTransitions();

	/**
	 * 流程执行器能否把任务交给用户, 无需用户的任务总是可以.
	 */
	public boolean checkUser(ProcessExecutor executor);

	/**
	 * 执行用的克隆: 与定义分开的运行状态.
	 */
	public Object clone4Exe() throws CloneNotSupportedException;
}
