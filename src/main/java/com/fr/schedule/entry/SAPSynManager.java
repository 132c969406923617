/*
 * Manages scheduled synchronization tasks: it reads and writes SAPSynTask records through the DAO
 * session and keeps a matching job in the scheduler's SAPSyn group, keyed by task name.
 * addOrUpdateTask saves a task and hands it to scheduleTask, which builds the job and its trigger
 * and then either reschedules an existing trigger or schedules a new job. reStartTask reuses
 * scheduleTask with a cloned task and a one-shot trigger to retry a failed run. delTasks and
 * stateJob remove, pause or resume jobs by the same name-and-group key. The task and job classes
 * are resolved lazily through loadClass and cached in static fields.
 */
package com.fr.schedule.entry;

import com.fr.base.FRContext;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.task.SAPSynTask;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import com.fr.web.platform.TransmitParameters;

import java.util.Date;
import java.util.List;

public class SAPSynManager {
    /**
     * Scheduler group for every job this class creates, deletes or toggles; jobs are looked up by
     * task name within this group, so task names act as job keys.
     */
    public static final String SAPSYN_GROUP_NAME = "SAPSyn";


    /**
     * 获取所有同步任务
     * @return JSON格式
     */
    public static JSONArray getAllTasks(){
        JSONArray ja = new JSONArray();
        // Loads every persisted SAPSynTask; a task whose JSON conversion throws is logged and left
        // out, so the array can be shorter than the list.
        List list = ScheduleContext.createDAOSession().list(sapSynTaskClass == null ? (sapSynTaskClass = loadClass("com.fr.schedule.task.SAPSynTask")): sapSynTaskClass);
        for (int i = 0; i < list.size(); i++) {
            SAPSynTask task = (SAPSynTask) list.get(i);
            try {
                ja.put(task.createJSONConfig());
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return ja;
    }


    /**
     * Cached Class objects, filled on first use through loadClass and reused by every later call.
     */
    static Class sapSynTaskClass;
    static Class sapSynJobClass;
	/**
	 * 添加或更新任务
	 * @param jo
	 */
    public static void addOrUpdateTask(JSONObject jo){
		try {
			// All JSON reads happen before saveOrUpdate, so a JSONException from any of them is
			// logged by the outer catch and nothing is saved or scheduled.
			String name = jo.getString("name");
			String description = jo.getString("description");
			String repeatTime = jo.getString("repeatTime");//间隔时间
			String repeatTimes = jo.getString("repeatTimes");//重复次数
			ITrigger iTrigger = EntryManager.parseITrigger(jo
					.getJSONObject("iTrigger"));
			TransmitParameters para = TransmitParameters.parseJSON(jo
					.getJSONArray("transmitParameters"));

			SAPSynTask task;
			JSONArray ja = jo.getJSONArray("transfers");
			ITrigger oldIt = null;
			String oldName = null;
			// With an id, the stored task is loaded and overwritten in place; without one, a new
			// task is built. The old trigger and name are captured only on the update path.
			if (jo.has("id")) {
				task = (SAPSynTask) ScheduleContext.createDAOSession().load(sapSynTaskClass == null ? (sapSynTaskClass = loadClass("com.fr.schedule.task.SAPSynTask")): sapSynTaskClass, jo.getLong("id"));
				oldIt = task.getITrigger();
				oldName = task.getName();
				task.setName(name);
				task.setDescription(description);
				task.setITrigger(iTrigger);
				task.setCounts(0);//刚初始时，做为第一次作业。
				task.setTaskParameters(para);
				task.setRepeatTime(repeatTime);
				task.setRepeatTimes(repeatTimes);
				task.setTransfers(ja.toString());
			} else {
				task = new SAPSynTask(name, description, iTrigger, para, repeatTime,
						repeatTimes, ja.toString());
			}
			ScheduleContext.createDAOSession().saveOrUpdate(task);
			// A renamed task leaves its job under the old name, so that job is deleted and oldIt
			// cleared; scheduleTask then schedules a fresh job instead of rescheduling.
			if (oldName != null && !oldName.equals(name)) {
				try {
					ScheduleContext.getScheduler().deleteJob(oldName, SAPSYN_GROUP_NAME);
				} catch (SchedulerException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
				oldIt = null;
			}
			scheduleTask(task, false, oldIt);
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
    }

    /**
     * The job is named after the task within SAPSYN_GROUP_NAME and carries the task id under
     * "__task__". If the job already has triggers and oldIt is given, the trigger named by oldIt
     * is replaced with the new one; otherwise the job and trigger are added. Scheduler errors are
     * logged, not thrown.
     */
    public static void scheduleTask(SAPSynTask task,boolean reStartTask, ITrigger oldIt) {
        JobDetail job = new JobDetail(task.getName(), SAPSYN_GROUP_NAME, sapSynJobClass == null ? (sapSynJobClass = loadClass("com.fr.fs.schedule.job.SAPSynJob")): sapSynJobClass);
    	if(reStartTask){
    		// Restart runs get a random numeric suffix on the job name so they do not clash with
    		// the task's regular job; the restart also stores the task object itself under
    		// "__restarttask__".
    		job.setName(job.getName() + Math.random() * 10000);
    	}
    	job.setDescription(task.getDescription());
        job.getJobDataMap().put("__task__", task.getId());
        if(reStartTask){
        	job.getJobDataMap().put("__restarttask__", task);
        }

        Trigger tg = task.getITrigger().createTrigger();
        //重启的任务需生成唯一的触发器名称
        if(reStartTask){
        	tg.setName(tg.getName()+"_Restart_"+Math.random());
        }
        // The trigger must point at the final job name, which may have been suffixed above.
        tg.setJobName(job.getName());
        tg.setJobGroup(job.getGroup());

        Scheduler sched = ScheduleContext.getScheduler();
        try {
        	Trigger[] tgs = sched.getTriggersOfJob(job.getName(), job.getGroup());
	    	if(tgs.length > 0 && oldIt!=null){
	    		// createTrigger is called here only to read the name and group of the trigger
	    		// built from the old settings.
	    		sched.rescheduleJob(oldIt.createTrigger().getName(), oldIt.createTrigger().getGroup(), tg);
	    	} else{
	    		sched.scheduleJob(job, tg);
	    	}
        } catch (SchedulerException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
	/**
	 * 删除任务
	 * @param id
	 */
    public static void delTasks(String id){
        // Expects comma-separated numeric ids; for example, "3,7" deletes tasks 3 and 7 in that
        // order. An entry like " 7" makes Long.parseLong throw and stops the loop, and earlier
        // deletions stay done.
        String[] ids = id.split(",");
        for (int i = 0; i < ids.length; i++) {
            long tt = Long.parseLong(ids[i]);
            SAPSynTask st = (SAPSynTask) ScheduleContext.createDAOSession().load(sapSynTaskClass == null ? (sapSynTaskClass = loadClass("com.fr.schedule.task.SAPSynTask")): sapSynTaskClass,tt);
            SAPSynManager.deleteTask(st);
        }
    }
	/**
	 * 删除任务
	 * @param task
	 */
    private static void deleteTask(SAPSynTask task) {
        Scheduler sched = ScheduleContext.getScheduler();
        try {
            // The scheduler job is removed first; a scheduler failure is only logged, and the
            // record is still deleted.
            sched.deleteJob(task.getName(), SAPSYN_GROUP_NAME);
        } catch (SchedulerException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        ScheduleContext.createDAOSession().delete(task);
    }
	/**
	 * 重启失败的任务
	 * @param task
	 * @param reTime:ms
	 */
    public static void reStartTask(SAPSynTask task,long reTime) {
    	// The count is raised on the passed task before cloning, so both the caller's task and the
    	// clone carry it. Example with repeatTimes "3": counts 1, 2 and 3 schedule a retry, and
    	// count 4 returns; repeatTimes "0" never retries.
    	task.setCounts(task.getCounts()+1);
    	SAPSynTask rTask = null;
    	try {
    		rTask = (SAPSynTask) task.clone();
		} catch (CloneNotSupportedException e) {
			FRLogger.getLogger().error(e.getMessage());
		}
    	if(rTask.getCounts()>Integer.parseInt(task.getRepeatTimes()) || Integer.parseInt(task.getRepeatTimes())==0){
			return;
		}
    	//设置失败重启
		OnceITrigger oit = new OnceITrigger();
    	oit.setStartType(ITrigger.ON);
    	oit.setId(task.getITrigger().getId());
    	// The one-shot trigger keeps the original trigger id but fires reTime milliseconds from
    	// now; for example, reTime 60000 retries one minute later.
    	oit.setStartTime(new Date(new Date().getTime()+reTime));
    	rTask.setITrigger(oit);
    	scheduleTask(rTask, true, oit);
    }

    /**
	 * 切换任务状态
	 */
    public static int stateJob(long taskId) {
        int state = -1;
        Scheduler sched = ScheduleContext.getScheduler();
        SAPSynTask sstask = (SAPSynTask) ScheduleContext.createDAOSession().load(sapSynTaskClass == null ? (sapSynTaskClass = loadClass("com.fr.schedule.task.SAPSynTask")): sapSynTaskClass,taskId);
        // A task whose trigger start time is still in the future returns WAITSTATE without
        // touching the scheduler.
        if(sstask.getITrigger().getStartTime() != null && sstask.getITrigger().getStartTime().getTime() > System.currentTimeMillis()) {
            return ITrigger.WAITSTATE;
        }
        try {
            Trigger[] tgs = sched.getTriggersOfJob(sstask.getName(), SAPSYN_GROUP_NAME);
            if(tgs.length > 0) {
                // Only the first trigger of the job is inspected: NORMAL pauses the whole job, and
                // any other state resumes it. The state is read again so the caller gets the state
                // after the toggle; -1 comes back when the job has no triggers.
                Trigger tg = tgs[0];
                state = sched.getTriggerState(tg.getName(), tg.getGroup());
                
                if(state == Trigger.STATE_NORMAL) {
                    sched.pauseJob(tg.getJobName(), tg.getJobGroup());
                }
                else {
                    sched.resumeJob(tg.getJobName(), tg.getJobGroup());
                }
                state = sched.getTriggerState(tg.getName(), tg.getGroup());
            }

        } catch (SchedulerException e) {
           FRContext.getLogger().error(e.getMessage(), e);
        }
        return state;
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError with the original as its cause, so a
     * missing class surfaces as an unchecked error.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
