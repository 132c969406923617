/*
 * Builds process-definition parts from designer JSON. Each part is instantiated from the class
 * named in "class" through its no-argument constructor and then parses the same object itself.
 */
package com.fr.process.pdl.json;

import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.process.pdl.task.Task;
import com.fr.process.pdl.user.TaskUsers;

/**
 * 由设计器传来的JSON生成流程定义的各部分; "class"给出具体的类.
 */
public class JSONUtils {

	/**
	 * 任务的处理用户, 没有"class"时为TaskUsers.
	 */
	public static TaskUsers parseTaskUsers(JSONObject jo) throws Exception {
		TaskUsers users = jo.has("class") ? (TaskUsers) GeneralUtils.classForName(jo.getString("class")).newInstance() : new TaskUsers();
		users.parseJSON(jo);
		return users;
	}

	/**
	 * 一个任务, "class"为任务类的全名.
	 */
	public static Task parseTask(JSONObject jo) throws Exception {
		// Unlike task users, tasks have no fallback class, so the JSON must name one.
		Task task = (Task) GeneralUtils.classForName(jo.getString("class")).newInstance();
		task.parseJSON(jo);
		return task;
	}
}
