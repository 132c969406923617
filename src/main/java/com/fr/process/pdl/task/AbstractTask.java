/*
 * Keeps the parts shared by every task: its definition (name, outgoing TransitionImpl set,
 * designer rectangle) and its run state (executed flag plus the names of transitions taken in and
 * out). saveOrUpdate copies that run state into a Task4Database row, creating the row the first
 * time and updating it afterwards; remove deletes the row and forgets it, so the next save makes a
 * new one. executeIn records the entering transition, persists, and hands the task to the executor
 * when it is not yet active. XML round-trips name and transitions, JSON also the rectangle;
 * clone4Exe gives a run copy with its own transition-name sets.
 */
package com.fr.process.pdl.task;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.io.ProcessIOUtils;
import com.fr.process.pdl.processdefine.TaskRect;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 任务的公共部分: 名字, 出口跳转, 运行时已走过的跳转与是否已执行, 以及其入库状态(Task4Database).
 */
public abstract class AbstractTask implements Task, Cloneable {

	private String name;
	/**
	 * Set of TransitionImpl; readXML and parseJSON replace the whole set rather than adding to it.
	 */
	private Set outTransitions = new HashSet();
	private TaskRect taskRect;

	// 运行状态
	private boolean executed = false;
	/**
	 * Holds transition names, not objects, so add returns false for a name already seen; executeIn
	 * relies on that to tell a new entry from a repeat.
	 */
	private Set executedInTransitions = new HashSet();
	private Set executedOutTransitions = new HashSet();
	/**
	 * Null until the first saveOrUpdate, and set back to null by remove.
	 */
	private Task4Database task4Database;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Set getOutTransitions() {
		return outTransitions;
	}

	public void addOutTransition(TransitionImpl transition) {
		outTransitions.add(transition);
	}

	public TaskRect getTaskRectangle() {
		return taskRect;
	}

	/**
	 * 得到当前Task的报表, 没有报表的任务为null.
	 */
	public String getReportName() throws Exception {
		return null;
	}

	/**
	 * 无需用户处理的任务总是可以进行.
	 */
	public boolean checkUser(ProcessExecutor executor) {
		return true;
	}

	public boolean isExecuted() {
		return executed;
	}

	public void setExecuted(boolean executed) {
		this.executed = executed;
	}

	/**
	 * 入库状态的id, 流程执行器以此记录它的活动任务; 未入库时为null.
	 */
	public String getID() {
		return task4Database == null ? null : String.valueOf(task4Database.getId());
	}

	public void setTask4Database(Task4Database task4Database) {
		this.task4Database = task4Database;
	}

	public boolean addExecutedInTransition(String transName) {
		return executedInTransitions.add(transName);
	}

	/**
	 * @return 该跳转此前未走过时为true
	 */
	public boolean addExecutedOutTransition(String transName) {
		return executedOutTransitions.add(transName);
	}

	public Set getExecutedInTransitions() {
		return executedInTransitions;
	}

	public Set getExecutedOutTransitions() {
		return executedOutTransitions;
	}

	/**
	 * 进入任务: 记下进入的跳转, 任务尚未活动时入库并交给执行器.
	 * 已活动的任务再由另一跳转进入时返回false, 不再重复执行.
	 */
	protected boolean executeIn(ProcessExecutor executor, TransitionImpl transition) {
		boolean active = executor.isActive(getName());
		// The name is added even when the task is inactive, so the save in the branch below
		// includes it; this write only happens for an already active task entered through a new
		// transition.
		if (transition != null && addExecutedInTransition(transition.getName()) && active) {
			saveOrUpdate();
		}
		if (!active) {
			saveOrUpdate();
			executor.addTask(this);
			return true;
		}
		// Outcomes: inactive gives true after save and addTask; active with a null transition
		// gives true; active with any named transition gives false, with a save only if that name
		// was new.
		return transition == null;
	}

	/**
	 * 把运行状态写入库, 第一次时新建.
	 */
	public void saveOrUpdate() {
		if (task4Database == null) {
			task4Database = new Task4Database(getName());
		}
		task4Database.setExecuted(executed);
		// Copies are handed over, so later adds on this task do not reach the stored object until
		// the next saveOrUpdate.
		task4Database.setExecutedInTransitions(new HashSet(executedInTransitions));
		task4Database.setExecutedOutTransitions(new HashSet(executedOutTransitions));
		// A negative id means the row was never stored; save fetches the new id, so later calls
		// take the update branch.
		if (task4Database.getId() < 0) {
			task4Database.save();
		} else {
			task4Database.update();
		}
	}

	public void update() {
		saveOrUpdate();
	}

	/**
	 * 删除入库的运行状态.
	 */
	public void remove() {
		if (task4Database != null) {
			task4Database.remove();
			// Dropping the reference makes the next saveOrUpdate build and save a fresh row.
			task4Database = null;
		}
	}

	public Object clone4Exe() throws CloneNotSupportedException {
		// Object.clone is shallow: name, outTransitions, taskRect and task4Database stay shared
		// with the original, and only the two executed-name sets are replaced by copies.
		AbstractTask task = (AbstractTask) super.clone();
		task.executedInTransitions = new HashSet(executedInTransitions);
		task.executedOutTransitions = new HashSet(executedOutTransitions);
		return task;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// A missing name attribute keeps the current name as the default.
			name = reader.getAttrAsString("name", name);
		} else if (reader.isChildNode()) {
			if ("Transitions".equals(reader.getTagName())) {
				outTransitions = ProcessIOUtils.readSetTransition(reader);
			}
		}
	}

	/**
	 * 写入名字与出口跳转; 外层的Task标签由子类打开.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.attr("name", name);
		if (!outTransitions.isEmpty()) {
			ProcessIOUtils.writeSetTransition(outTransitions, writer);
		}
	}

	public void parseJSON(JSONObject jsn) {
		try {
			if (jsn.has("name")) {
				name = jsn.getString("name");
			}
			if (jsn.has("transitions")) {
				JSONArray ja = jsn.getJSONArray("transitions");
				// A present "transitions" key always discards the old set, even when the array is
				// empty.
				outTransitions = new HashSet();
				for (int i = 0, len = ja.length(); i < len; i++) {
					TransitionImpl trans = new TransitionImpl();
					trans.parseJSON(ja.getJSONObject(i));
					// Transitions without a "from" take this task's name; this works because
					// "name" is read above before the array.
					if (trans.getFromTaskName() == null) {
						trans.setFromTaskName(name);
					}
					outTransitions.add(trans);
				}
			}
			if (jsn.has("x") && jsn.has("y")) {
				// The rectangle is set only when both x and y exist, otherwise the old one stays;
				// a missing width or height becomes 0.
				taskRect = new TaskRect(jsn.getInt("x"), jsn.getInt("y"), jsn.has("width") ? jsn.getInt("width") : 0, jsn.has("height") ? jsn.getInt("height") : 0);
			}
		} catch (JSONException e) {
			// On a JSON error the fields read before it keep their new values and the rest stay
			// unchanged.
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	public JSONObject createJSON() {
		JSONObject jsn = new JSONObject();
		try {
			jsn.put("class", getClass().getName());
			jsn.put("name", name);
			JSONArray ja = new JSONArray();
			Iterator it = outTransitions.iterator();
			while (it.hasNext()) {
				ja.put(((TransitionImpl) it.next()).createJSON());
			}
			jsn.put("transitions", ja);
			if (taskRect != null) {
				jsn.put("x", taskRect.getX());
				jsn.put("y", taskRect.getY());
				jsn.put("width", taskRect.getWidth());
				jsn.put("height", taskRect.getHeight());
			}
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return jsn;
	}

	public boolean equals(Object object) {
		// Requires the exact same runtime class, so two tasks of different subclasses with the
		// same name and transitions are unequal.
		if (object == null || object.getClass() != getClass()) {
			return false;
		}
		AbstractTask task = (AbstractTask) object;
		return ComparatorUtils.equals(name, task.name) && ComparatorUtils.equals(outTransitions, task.outTransitions);
	}

	public int hashCode() {
		// Hashes only the name; this agrees with equals because equal tasks have equal names.
		return name == null ? 0 : name.hashCode();
	}
}
