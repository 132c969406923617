/*
 * Runs one instance of a process definition. It holds the instance's parameters, the chain of
 * parents when it runs as a sub-process, the ids of its pending tasks and the task objects
 * currently active. userStart fills in defaults, stores the executor and performs the start task;
 * tasks then call back through addTask, removeTask and executeTransition to move the instance
 * forward. end tears the instance down and, for a sub-process, hands control back to the parent's
 * SubProTask. save, update and remove all go to ProcessExecutorCache, and execute rebuilds active
 * tasks from stored ids.
 */
package com.fr.process.engine.processexecutor;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.DaoObject;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.process.dao.ProcessAccess;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.task.AbstractTask;
import com.fr.process.pdl.task.SubProTask;
import com.fr.process.pdl.task.Task;
import com.fr.process.pdl.task.Task4Database;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.web.platform.TransmitParameters;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * 流程执行器. 绑定流程定义ob,根据其中的task和transaction一步步的向前推进流程,产生事件.绑定流程日志属性.
 *
 */
public class ProcessExecutor extends DaoObject {
	public final static String PROCESSNAME = "processname";
	public final static String TASKIDS = "taskids";
	public final static String PARAMETERS = "parameters";
	public final static String PARENTID = "parentid";

	private static DaoAccess daoAccess = null;
	private static ObjectTableMapper tableMapper = null;

	private String processname;//流程名
	private TransmitParameters parameters = new TransmitParameters();
	/**
	 * Used as a stack: end pops the last entry, and getTask passes the last entry to
	 * ProcessDefineCache.getProcessByID to find a task in the parent definition.
	 */
	private LinkedList parentid = new LinkedList();//父流程的id，可能有多层
	private Set childrenids = new HashSet();//子流程的id，一般只有一个

	/**
	 * Holds the ids of pending tasks; execute and getCurrentTaskName read each entry back as a
	 * numeric string.
	 */
	private Set taskids = new HashSet();
	/**
	 * Clones of task nodes, kept in insertion order; getActiveTask returns the first one with a
	 * matching name.
	 */
	private LinkedHashSet activetasks = new LinkedHashSet();

	/** 构造函数. * */
	public ProcessExecutor() {
		super();
	}

	/**
	 * 构造一个执行器并设置其的processname为name
	 *
	 * @param name
	 */
	public ProcessExecutor(String name) {
		super();
		processname = name;
	}

	public static DaoAccess getDaoAccess() {
		if (daoAccess == null) {
			daoAccess = new ProcessAccess();
		}
		return daoAccess;
	}

	public static ObjectTableMapper getObjectTableMapper() {
		if (tableMapper == null) {
			tableMapper = new ProcessExecutorTableMapper();
		}
		return tableMapper;
	}

	public void addParentTaskId(long taskid) {
		parentid.add(new Long(taskid));
	}

	public int getParentTaskLength() {
		return parentid.size();
	}

	/**
	 * 获得当前流程名对应的流程定义
	 *
	 * @return 流程定义
	 */
	public ProcessOB getProcessDefine() {
		try {
			return ProcessDefineCache.getInstance().getProcess(processname);
		} catch (Exception ex) {
			FRContext.getLogger().log(Level.WARNING, ex.getMessage());
		}
		return null;
	}

	/**
	 * 获得进程名
	 *
	 * @return 进程名
	 */
	public String getProcessname() {
		return processname;
	}

	/**
	 * 设置进程名
	 *
	 * @param processname 进程名
	 */
	public void setProcessname(String processname) {
		this.processname = processname;
	}

	/**
	 * 业务参数,不包括用户上下问过滤条件、processStarter等
	 *
	 * @return Parameter数组
	 */
	public Parameter[] getNoUserParameters() {
		// Needs a loaded definition for processname, otherwise this throws. The result is built
		// from a HashSet, so its order is not that of the parameters.
		Set userNames = getProcessDefine().getUserParameterNames();
		Set params = new HashSet();
		for (int i = 0, len = parameters.size(); i < len; i++) {
			String key = parameters.get(i).getName();
			if (!userNames.contains(key) && !key.equals("processStarter")) {
				params.add(parameters.get(i));
			}
		}
		return (Parameter[]) params.toArray(new Parameter[params.size()]);
	}


	/**
	 * 启动流程
	 *
	 * @throws Exception
	 */
	public void start() throws Exception {
		//start的登录用户应该是@-1
		userStart(-1);
	}

	/**
	 * 按开始节点特定流程运行同时为该流程定义大部分的parameters赋默认值,其中包括processStarter
	 *
	 * @param userid
	 * @throws Exception
	 */
	public void userStart(long userid) throws Exception {
		initScope(userid);
		Task start = (Task) getProcessDefine().getStart().clone4Exe();

		if (getParentTaskLength() > 0) {
			addChildren(this.getId());
		}
		// Stored before the start task runs, so the executor is already in ProcessExecutorCache
		// when the task acts on it.
		this.save();
		performTask(start, null);
	}
	/**
	 * 为流程定义赋默认值,其中包括processStarter
	 *
	 * @param userid
	 */
	private void initScope(long userid) {
		// Defaults are set only for a non-negative user id or for the super manager id; start
		// passes -1, so it fills them only when -1 is that id.
		if (userid >= 0 || userid == UserControl.getInstance().getSuperManagerID()) {
			// A value that is already present, including one set by a caller before starting, is
			// kept; only missing or null values get the default.
			if (getVariableValue("processStarter") == null) {
				this.addVariable("processStarter", new Long(userid));
			}
	
			for (int i = 0, len = (getProcessDefine()).getParametersLength(); i < len; i++) {
				Parameter par = getProcessDefine().getParameter(i);
				if (getVariableValue(par.getName()) == null) {
					addVariable(par.getName(), par.getValue());
				}
			}
		}
	}

	/**
	 * 向执行对象的参数中添加参数,如果同名参数存在则修改参数
	 *
	 * @param name  名
	 * @param value 值
	 */
	public void addVariable(String name, Object value) {
		// Every parameter with this name is updated, not just the first one; a new parameter is
		// appended only when none matched.
		boolean flag = false;
		for (int i = 0, len = parameters.size(); i < len; i++) {
			Parameter param = parameters.get(i);
			if (param.getName().equals(name)) {
				flag = true;
				param.setValue(value);
			}
		}
		if (!flag) {
			parameters.add(new Parameter(name, value));
		}
	}

	/**
	 * 根据名称获取参数值
	 *
	 * @param name 参数名
	 * @return 参数值
	 */
	public Object getVariableValue(String name) {
		// A missing name and a null value both give null, and initScope treats both as unset.
		for (int i = 0, len = parameters.size(); i < len; i++) {
			if (parameters.get(i).getName().equals(name)) {
				return parameters.get(i).getValue();
			}
		}
		return null;
	}

	/**
	 * 得到参数名
	 *
	 * @return 参数名的Iterator
	 */
	public Iterator getVariableNames() {
		Set names = new HashSet();
		for (int i = 0, len = parameters.size(); i < len; i++) {
			names.add(parameters.get(i).getName());
		}
		return names.iterator();
	}

	/**
	 * 得到所有的参数的数组形式
	 * @return 参数数组
	 */
	public Parameter[] getParameters(){
		return parameters.toArray();
	}


	/**
	 * 该流程执行结束时执行此方法
	 */
	public void end() {
		// Each active task is removed first; the set itself is filtered or cleared further down.
		Iterator iter = activetasks.iterator();
		while (iter.hasNext()) {
			((AbstractTask) iter.next()).remove();
		}

		List taskinfos = TaskInfo.getDaoAccess().findByKey("processexecutorid", new Long(this.getId()));
		for (int i = 0, size = taskinfos.size(); i < size; i++) {
			TaskInfo taskinfo = (TaskInfo) taskinfos.get(i);
			// Finished task records are kept but detached by setting their executor id to -1;
			// unfinished ones are deleted together with their TaskInfoUser rows.
			if(taskinfo.getEndTime()!=null){
				taskinfo.setProcessexecutorid(-1);
				taskinfo.update();
			}
			else{
				List tius = FSConfig.getInstance().getControl().getTaskInfoUserDAO().findByTaskId(new Long(taskinfo.getId()));
				for(int j = 0, len = tius.size(); j<len; j++){
					((TaskInfoUser)tius.get(j)).remove();
				}
				taskinfo.remove();
			}
		}
		
		// As a sub-process, only SubProTask entries survive and the innermost parent is popped.
		// The matching SubProTask then resumes this same executor under the parent's name with its
		// current parameters, so the executor is not removed from the cache.
		if (this.getParentTaskLength() > 0) {
			LinkedHashSet lhs = new LinkedHashSet();
			Iterator lhsIter = activetasks.iterator();
			while(lhsIter.hasNext()){
				Object obj = lhsIter.next();
				if(obj instanceof SubProTask) {
					lhs.add(obj);
				}
			}
			activetasks = lhs;
			parentid.removeLast();


			this.activeSubProTask(processname, parameters.toArray());
			this.removeChildren(this.getId());
		} else {
			activetasks.clear();
			this.remove();
		}
		
		//移除子流程
		if(childrenids.size()>0) {
			// Child executors found in the cache are removed from it; ids with no cached executor
			// are skipped.
			Iterator it = childrenids.iterator();
			while(it.hasNext()) {
				long id = ((Long)it.next()).longValue();
				ProcessExecutor childPe = ProcessExecutorCache.getInstance().getProcessExecutorByID(id);
				if (childPe!=null) {
					childPe.remove();
				}
			}
		}
	}

	/**
	 * Only the first active SubProTask whose subname equals subname is resumed, after processname
	 * is switched to that task's parent name; with no match nothing happens.
	 */
	public void activeSubProTask(String subname, Parameter[] parameters) {//唤醒子流程任务的法子是很粗暴的，直接拿父流程任务的名子来匹配。
		// 所以做子流程分系统的时候需要注意，尽量定义有新意的父流程任务名.
		Iterator iter = activetasks.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof SubProTask  && ((SubProTask)obj).getSubname().equals(subname)) {
				this.setProcessname(((SubProTask)obj).getParentname());
				((SubProTask)obj).continueTask(this, parameters);
				break;
			}
		}

	}

	/**
	 * 得到执行的task id的Iterator
	 *
	 * @return Iterator
	 */
	public Iterator getTaskIterator() {
		return taskids.iterator();
	}

	/**
	 * 执行task的动作
	 *
	 * @param task task
	 */
	public void performTask(Task task, TransitionImpl trans) {
		task.behavior(this, trans);
	}

	/**
	 * 执行trans指向的下一个task
	 */
	public void executeTransition(TransitionImpl trans) {
		// The target is resolved by name through getTask, so an already active task object is
		// reused before a fresh clone is made.
		performTask(getTask(trans.getToTaskName()), trans);
	}

	public void addChildren(long id) {
		if(id < 0) return;
		childrenids.add(new Long(id));
	}
	
	public void removeChildren(long id) {
		if(id < 0) return;
		childrenids.remove(new Long(id));
	}

	public boolean checkTaskUser(TransitionImpl trans) {
		return getTask(trans.getToTaskName()).checkUser(this);
	}

	/**
	 * 往流程执行器中添加任务节点(指流程设计器中的task)
	 *
	 * @param task 任务节点
	 */
	public void addTask(Task task) {
		try {
			// The active set receives a clone while taskids receives the original's ID, and update
			// stores the change through the cache; if cloning fails, the id is still recorded.
			activetasks.add(task.clone4Exe());
		} catch (CloneNotSupportedException e) {// 克隆应该不会异常
			FRContext.getLogger().log(Level.WARNING, e.getMessage());
		}
		taskids.add(((AbstractTask) task).getID());
		this.update();
	}

	/**
	 * 根据名称取当前流程的任务节点(指流程设计器中的task). 首先会从行动的任务中查找是否存在，然后在本身或其父流程定义中查找
	 * @param name name
	 * @return task任务节点
	 */
	public Task getTask(String name) {
		Task actTask = getActiveTask(name);
		try {
			if (actTask != null) {
				return actTask;
			}
			//不能在分配的任务里找到,就到流程里寻找
			Task task = getProcessDefine().getTask(name); //default处理
			if (task != null) {
				((AbstractTask)task).setExecuted(false);
				return (Task) task.clone4Exe();
			} else {
				Task parentTask = ProcessDefineCache.getInstance().getProcessByID(Long.parseLong(parentid.getLast().toString())).getTask(name);
				((AbstractTask)parentTask).setExecuted(false);
				return (Task) parentTask.clone4Exe();
			}
		} catch (Exception ex) { //Probably, there is none.
			return null;
		}
	}

	public boolean isActive(String name){
		return getActiveTask(name) != null;
	}

	/**
	 * 根据名称获取当前流程已经在等待中的task节点.
	 * @param name name
	 * @return task任务节点
	 */
	public Task getActiveTask(String name) {
		Iterator iterator = activetasks.iterator();
		Task task = null;
		while (iterator.hasNext()) {
			task = (Task) iterator.next();
			if (task.getName().equals(name)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * 有多少个活动的task
	 *
	 * @return int
	 */
	public int getActiveTaskNum() {
		return activetasks.size();
	}

	/**
	 * 在流程执行器中删除任务节点
	 *
	 * @param task delete 任务节点
	 */
	public void removeTask(Task task) {
		// Mirrors addTask: the task is dropped from both sets and the change is stored through
		// update.
		activetasks.remove(task);
		taskids.remove(((AbstractTask)task).getID());
		this.update();
	}

	/**
	 * 产生一个可执行的相关任务.
	 *
	 */
	public void execute() {
		// Only rebuilds when there are stored task ids and no active task objects yet, so calling
		// it on a live executor does nothing.
		if (taskids.size() < 1) {
			return;
		}

		if (activetasks.size() > 0) {
			return;
		}
		if (this.getParentTaskLength() > 1) {
			this.addChildren(this.getId());
		}
		Iterator iter = taskids.iterator();
		while (iter.hasNext()) {
			// Each id must be a numeric string; the matching Task4Database record is turned into a
			// task whose executed state comes from that record.
			Long id = new Long((String) iter.next());
			List list = Task4Database.getDaoAccess().findByKey("id",
					id);
			if (list.size() > 0) {
				Task4Database task4Database = (Task4Database) list.get(0);
				Task realTask = toRealTask(task4Database);
				if (realTask != null) {
					activetasks.add(realTask);
				}
			}
		}
		
		// All rebuilt tasks are performed in insertion order with no incoming transition.
		iter = activetasks.iterator();
		while (iter.hasNext()) {
			performTask((Task) iter.next(), null);
		}
	}


	public void save() {
		ProcessExecutorCache.getInstance().addProcessExecutor(this);
	}

	public void update() {
		ProcessExecutorCache.getInstance().addProcessExecutor(this);
	}

	public void remove() {
		ProcessExecutorCache.getInstance().removeProcessExecutor(this);
	}

	protected int hashCode4Properties() {
		return 0;
	}

	public boolean equals4Properties(Object obj) {
		return false;
	}
	
	/**
	 * 获得当前正在进行中的task名
	 * @return task名
	 */
	public String getCurrentTaskName(){
		// The largest numeric id is taken as the current task, so for ids "7" and "12" it picks
		// 12. With no ids at all, the lookup uses 0.
		long maxId = 0;
		Iterator it = taskids.iterator();
		while(it.hasNext()) {
			long taskId = Long.parseLong((String)it.next());
			if(taskId>maxId) {
				maxId = taskId;
			}
		}
		List task4db = Task4Database.getDaoAccess().findByKey("id", maxId + "");
		if(task4db.size()>0) {
			return ((Task4Database)(task4db.get(0))).getName();
		}
		
		return null;
	}
	
	/**
	 * 转为Task
	 * @param task4Database
	 * @return task
	 */
	public Task toRealTask(Task4Database task4Database){
		// getTask may return null, and then no task is built and null is returned.
		AbstractTask task = (AbstractTask)getTask(task4Database.getName());
		if (task == null) {
			return null;
		}
		// The record is attached, and its executed flag and executed in and out transition names
		// are copied onto the task, so a reloaded task resumes with the same progress.
		task.setTask4Database(task4Database);
		task.setExecuted(task4Database.isExecuted());
		Iterator it = task4Database.getExecutedInTransitions().iterator();
		while(it.hasNext()) {
			task.addExecutedInTransition((String)it.next());
		}
		it = task4Database.getExecutedOutTransitions().iterator();
		while(it.hasNext()) {
			task.addExecutedOutTransition((String)it.next());
		}
		return task;
	}
}
