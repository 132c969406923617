/*
 * Shared constants for scheduled tasks: a single Random instance and the reserved parameter names
 * for the task, reportlet, reportlet path, restart flag and attachment list.
 */
package com.fr.schedule.util;

import java.util.Random;

/**
 * 定时任务常量
 */
public abstract class ScheduleConstants {
	public static final Random RANDOM = new Random();

	/** 任务参数名 */
	public static final String __TASK__ = "__task__";
	/** 表单参数名 */
	public static final String __REPORTLET__ = "__reportlet__";
	/** 表单路径 */
	public static final String __REPORTLETPATH__ = "__reportletpath__";
	/** 是否重做任务参数名 */
	public static final String __RESTARTTASK__ = "__restarttask__";

	/** 上传list */
	public static final String __ATTACHLIST__ = "__attachlist__";

}
