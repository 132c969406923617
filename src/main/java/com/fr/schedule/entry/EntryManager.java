/*
 * Connects JSON task definitions, stored ScheduleTask records and the Quartz scheduler.
 * addOrUpdateTask parses the JSON, updates or creates the record, saves it and passes it to
 * scheduleTask. scheduleTask builds a job named after the task, grouped by its reportlet path and
 * fired by the task's ITrigger. That name and path pair is the job key used to delete, pause or
 * resume the job. reStartTask schedules a cloned copy under a random name for a delayed one-off
 * run.
 */
package com.fr.schedule.entry;

import com.fr.base.FRContext;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.fs.schedule.trigger.TriggerFactory;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import com.fr.web.platform.TransmitParameters;

import java.util.Date;
import java.util.List;

public class EntryManager {

	/**
	 * Loaded on first use by getReportJobClass and reused after that.
	 */
	private static Class writeReportletJobClass;
	private static Class viewReportletJobClass;

	/**
	 * Each task with this groupId becomes one JSON config. A task whose config fails is logged and
	 * skipped, so the array can be shorter than the list.
	 */
	public static JSONArray getTasks(long groupId) {
		JSONArray tasksArray = new JSONArray();
		List list = ScheduleContext.createDAOSession().listByFieldValue(ScheduleTask.class, "groupId", new Long(groupId));

		for (int i = 0; i < list.size(); i++) {
			ScheduleTask scheduleTask = (ScheduleTask) list.get(i);
			try {
				tasksArray.put(scheduleTask.createJSONConfig());
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		return tasksArray;
	}

	public static JSONArray getAllTasks() {
		JSONArray tasksArray = new JSONArray();
		List list = ScheduleContext.createDAOSession().list(ScheduleTask.class);

		for (int i = 0; i < list.size(); i++) {
			ScheduleTask scheduleTask = (ScheduleTask) list.get(i);
			try {
				tasksArray.put(scheduleTask.createJSONConfig());
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		return tasksArray;
	}

	/**
	 * The recurrenceType value selects the trigger implementation, which then reads its own
	 * settings from the same object. On a JSON error this logs and returns null.
	 */
	public static ITrigger parseITrigger(JSONObject jo) {
		ITrigger iTrigger = null;
		try {
			iTrigger = TriggerFactory.createTriggerByName(jo.getString("recurrenceType")).analyzeJSON(jo);
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return iTrigger;
	}

	/**
	 * Every field is parsed before anything is saved, so a missing key throws JSONException, which
	 * is logged, and nothing is stored or scheduled.
	 */
	public static void addOrUpdateTask(JSONObject jo) {
		try {
			String name = jo.getString("name");
			String description = jo.getString("description");
			String repeatTime = jo.getString("repeatTime");
			String repeatTimes = jo.getString("repeatTimes");
			ITrigger iTrigger = parseITrigger(jo.getJSONObject("iTrigger"));
			String reportletPath = jo.getString("reportletPath");
			int showType = jo.getInt("showType");
			TransmitParameters transmitParameters = TransmitParameters.parseJSON(jo.getJSONArray("transmitParameters"));
			ScheduledOutput scheduledOutput = ScheduledOutput.analyzeJSON(jo.getJSONObject("scheduledOutput"));

			ScheduleTask scheduleResult = null;
			ITrigger oldLastTrigger = null;
			if (jo.has("id")) {
				//更新
				scheduleResult = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, jo.getLong("id"));
				// Kept so that scheduleTask can reschedule this existing trigger instead of adding
				// a second one.
				oldLastTrigger = scheduleResult.getITrigger();
				// The Quartz job key is name plus reportlet path, so if either changes, the job
				// under the old key is removed and scheduleTask later finds no triggers and
				// schedules a new job.
				if (!name.equals(scheduleResult.getName()) || !reportletPath.equals(scheduleResult.getReportletPath())) {
					try {
						ScheduleContext.getScheduler().deleteJob(scheduleResult.getName(), scheduleResult.getReportletPath());
					} catch (SchedulerException e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
				scheduleResult.setName(name);
				scheduleResult.setDescription(description);
				scheduleResult.setITrigger(iTrigger);
				scheduleResult.setCounts(0);//设置为0 再次执行
				scheduleResult.setTaskParameters(transmitParameters);
				scheduleResult.setReportletPath(reportletPath);
				scheduleResult.setShowType(showType);
				scheduleResult.setScheduledOutput(scheduledOutput);
				scheduleResult.setRepeatTime(repeatTime);
				scheduleResult.setRepeatTimes(repeatTimes);
			} else {
				//追加
				scheduleResult = new ScheduleTask(name, description, iTrigger, transmitParameters, scheduledOutput, reportletPath, showType, repeatTime,
						repeatTimes);
			}
			//保存或者更新
			ScheduleContext.createDAOSession().saveOrUpdate(scheduleResult);
			scheduleTask(scheduleResult, false, oldLastTrigger);
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * For a restart, the job and trigger names get random suffixes so the one-off run does not
	 * collide with the task's regular job. The job data carries the task id, its path and, for
	 * restarts, the cloned task itself.
	 */
	public static void scheduleTask(ScheduleTask scheduleResult, boolean isRestart, ITrigger oldLastTrigger) {
		JobDetail detail = new JobDetail(scheduleResult.getName(), scheduleResult.getReportletPath(), getReportJobClass(scheduleResult.getShowType()));
		//是否是重新启动的任务  
		if (isRestart) {
			detail.setName(detail.getName() + Math.random() * 10000);
		}
		detail.setDescription(scheduleResult.getDescription());
		detail.getJobDataMap().put("__task__", scheduleResult.getId());
		detail.getJobDataMap().put("__reportletpath__", scheduleResult.getReportletPath());
		if (isRestart) {
			detail.getJobDataMap().put("__restarttask__", scheduleResult);
		}
		Trigger t = scheduleResult.getITrigger().createTrigger();
		//是否是重新启动的任务  
		if (isRestart) {
			t.setName(t.getName() + "_Restart_" + Math.random());
		}
		t.setJobName(detail.getName());
		t.setJobGroup(detail.getGroup());
		Scheduler scheduler = ScheduleContext.getScheduler();
		try {
			//任务已有触发器且存在旧触发器时重新调度,否则新建调度
			if (scheduler.getTriggersOfJob(detail.getName(), detail.getGroup()).length > 0 && oldLastTrigger != null) {
				scheduler.rescheduleJob(oldLastTrigger.createTrigger().getName(), oldLastTrigger.createTrigger().getGroup(), t);
			} else {
				scheduler.scheduleJob(detail, t);
			}
		} catch (SchedulerException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * 
	 * @param sTask
	 * @param delay 延时自动执行, 执行次数超过重复次数或重复次数为0时不执行
	 */
	public static void reStartTask(ScheduleTask sTask, long delay) {
		// The incremented count is stored on the caller's task, and the clone taken afterwards
		// carries it.
		int runCount = sTask.getCounts() + 1;
		sTask.setCounts(runCount);
		ScheduleTask cloneSTask = null;
		try {
			cloneSTask = sTask.clone4Exe();
		} catch (CloneNotSupportedException e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		// Example: with repeatTimes "3", the clone counts 1 to 3 are scheduled and the fourth call
		// stops because 4 > 3. With "0", nothing is rescheduled. repeatTimes must parse as an int.
		if (cloneSTask.getCounts() > Integer.parseInt(sTask.getRepeatTimes()) || Integer.parseInt(sTask.getRepeatTimes()) == 0) {//不自动执行 或者超过重复次数直接退出
			return;
		}
		OnceITrigger oTrigger = new OnceITrigger();
		oTrigger.setStartType(ITrigger.ON);
		oTrigger.setId(sTask.getITrigger().getId());
		// One run fires delay milliseconds from now, for example 60000 means one minute later.
		oTrigger.setStartTime(new Date(new Date().getTime() + delay));
		cloneSTask.setITrigger(oTrigger);
		//再次执行
		scheduleTask(cloneSTask, true, oTrigger);
	}

	/**
	 * ids is comma separated, for example "3,7". A piece that is not a number throws
	 * NumberFormatException and stops the loop, and tasks deleted before it stay deleted.
	 */
	public static void delTasks(String ids) {
		String[] deletes = ids.split(",");
		for (int i = 0; i < deletes.length; i++) {
			long deleteId = Long.parseLong(deletes[i]);
			ScheduleTask st = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, deleteId);

			deleteTask(st);
		}
	}

	/**
	 * The Quartz job is removed first. A scheduler error is only logged, and the stored record is
	 * still deleted.
	 */
	private static void deleteTask(ScheduleTask st) {
		Scheduler scheduler = ScheduleContext.getScheduler();
		try {
			scheduler.deleteJob(st.getName(), st.getReportletPath());
		} catch (SchedulerException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		ScheduleContext.createDAOSession().delete(st);
	}

	/**
	 * showType为0时使用填报任务类, 否则使用展示任务类
	 */
	private static Class getReportJobClass(int showType) {
		Class reportJobClass;
		if (showType == 0) {
			if (writeReportletJobClass == null) {
				reportJobClass = classForName("com.fr.fs.schedule.job.WriteReportletJob");;
				writeReportletJobClass = reportJobClass;
			} else {
				reportJobClass = writeReportletJobClass;
			}
		} else {
			if (viewReportletJobClass == null) {
				reportJobClass = classForName("com.fr.fs.schedule.job.ViewReportletJob");;
				viewReportletJobClass = reportJobClass;
			} else {
				reportJobClass = viewReportletJobClass;
			}
		}

		return reportJobClass;
	}

	private static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Rethrown as NoClassDefFoundError, an Error, so catch blocks for SchedulerException
			// or JSONException do not handle it.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	/**
	 * 暂停 / 开启
	 */
	public static int stateJob(long jobId) {
		// Returns WAITSTATE without touching the scheduler while the start time is in the future.
		// Otherwise the first trigger's state decides: NORMAL pauses the whole job, any other
		// state resumes it, and the state after the change is returned. The result is -1 when the
		// job has no triggers.
		int i = -1;
		Scheduler scheduler = ScheduleContext.getScheduler();
		ScheduleTask sTask = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, jobId);
		//如果是定时任务并且还未开始
		if (sTask.getITrigger().getStartTime() != null && sTask.getITrigger().getStartTime().getTime() > System.currentTimeMillis()) {
			return ITrigger.WAITSTATE;
		}
		try {
			Trigger[] triggers = scheduler.getTriggersOfJob(sTask.getName(), sTask.getReportletPath());
			if (triggers.length > 0) {
				Trigger oldTrigger = triggers[0];
				i = scheduler.getTriggerState(oldTrigger.getName(), oldTrigger.getGroup());
				if (i == Trigger.STATE_NORMAL) {
					scheduler.pauseJob(oldTrigger.getJobName(), oldTrigger.getJobGroup());
				} else {
					scheduler.resumeJob(oldTrigger.getJobName(), oldTrigger.getJobGroup());
				}
				i = scheduler.getTriggerState(oldTrigger.getName(), oldTrigger.getGroup());
			}
		} catch (SchedulerException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}

		return i;
	}

}
