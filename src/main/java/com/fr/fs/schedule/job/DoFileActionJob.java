/*
 * A Quartz job that runs a schedule task's follow-up file actions on a list of result files.
 * execute reads the task and the file list from the merged job data under __restarttask__ and
 * __attachlist__, then calls doFileAction. doFileAction runs each action and logs the outcome. On
 * a mail or FTP failure it raises a retry count and, while the count is within repeatTimes, calls
 * scheduleFileRestartTask. That method queues a one-shot run of this same job class with the task
 * and list stored under the same keys. The count is reset to 0 only after a run in which no action
 * fails.
 */
package com.fr.fs.schedule.job;

import com.fr.base.FRContext;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.schedule.output.EmailException;
import com.fr.schedule.output.FTPException;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 文件后续操作执行类定时任务
 */

public class DoFileActionJob implements Job {

    public DoFileActionJob() {
    }

    public void execute(JobExecutionContext context)
            throws JobExecutionException {
        // The merged map combines the job detail's data with the trigger's data, so values put by
        // scheduleFileRestartTask are found here.
        JobDataMap jobDataMap = context.getMergedJobDataMap();
        ScheduleTask task = (ScheduleTask) jobDataMap.get("__restarttask__");
        List list = (List) jobDataMap.get("__attachlist__");
        doFileAction(task, list);
    }

    /**
     * 执行后续文件操作
     *
     * @param task 定时任务
     * @param list 文件列表
     */

    public static void doFileAction(ScheduleTask task, List list) {
        // Requires a non-null task and file list; the list is converted to an array for every
        // action.
        String taskName = task.getName();
        ScheduledOutput output = task.getScheduledOutput();
        // Rebuilds the action list when missing or empty.
        if (output.getOutputFileActionList() == null || output.getOutputFileActionList().size() == 0) {
            output.synFileActionList();
        }

        // Falls back to an empty list, so the loop runs zero times if the sync still leaves the
        // list null.
        List fileActionList = output.getOutputFileActionList() == null ? new ArrayList() : output.getOutputFileActionList();
        boolean failed = false;

        for (int i = 0; i < fileActionList.size(); i++) {
            OutputFileAction action = (OutputFileAction) fileActionList.get(i);
            if (action != null) {
                // Each action picks its own subset of the full file list to handle.
                File[] files = action.getFilesToDealWith((File[]) list.toArray(new File[list.size()]));
                try {
                    action.doFileAction(files);
                    String actionName = Inter.getLocText(new String[] {"Attach_File", "Send"});
                    actionName += ":" + Inter.getLocText("Successfully");
                    if (task.getCounts() > 0) {
                        actionName += " " + Inter.getLocText("RESTART") + "[" + task.getCounts() + "]";
                    }

                    FRLogger.getLogger().scheduleInfo(taskName, actionName);
                } catch (Exception e) {
                    failed = true;
                    String actionName = Inter.getLocText(new String[] {"Attach_File", "Send"});
                    actionName += ":" + Inter.getLocText("Failed");
                    if (task.getCounts() > 0) {
                        actionName += " " + Inter.getLocText("RESTART") + "[" + task.getCounts() + "]";
                    }

                    if (e instanceof EmailException) {
                        FRLogger.getLogger().scheduleError(taskName, actionName, e, Inter.getLocText(new String[] {"Mail", "HJS-Send_Failed"}));

                        // A mail failure is retried with a fresh copy of the task, so the count is
                        // raised on the copy, not on the task passed in.
                        ScheduleTask fileTask = null;
                        try {
                            fileTask = task.clone4Exe();
                        } catch (CloneNotSupportedException e1) {
                            FRLogger.getLogger().error(e1.getMessage());
                        }

                        // Example with counts 0 and repeatTimes "3": the copy's count becomes 1,
                        // which is not greater than 3, so a restart is queued. The restarted run
                        // carries that count, so the fourth consecutive failure reaches 4 and
                        // stops.
                        fileTask.setCounts(fileTask.getCounts() + 1);
                        // A repeatTimes of 0 disables retries; otherwise retries stop once the
                        // count exceeds it. The remaining actions still run.
                        if (fileTask.getCounts() > Integer.parseInt(fileTask.getRepeatTimes()) || Integer.parseInt(fileTask.getRepeatTimes()) == 0) {
                            continue;
                        }

                        scheduleFileRestartTask(fileTask, list);
                    } else if (e instanceof FTPException) {
                        FRLogger.getLogger().scheduleError(taskName, actionName, e, "FTP" + Inter.getLocText(new String[] {"Upload", "Failed"}));
                        // An FTP failure raises the count on the original task and reschedules
                        // that same object, under the same limit as the mail branch.
                        task.setCounts(task.getCounts() + 1);
                        if (task.getCounts() > Integer.parseInt(task.getRepeatTimes()) || Integer.parseInt(task.getRepeatTimes()) == 0) {
                            continue;
                        }

                        scheduleFileRestartTask(task, list);
                    } else {
                        // Any other exception is only logged: no count change and no restart,
                        // though failed still blocks the reset below.
                        FRLogger.getLogger().scheduleError(taskName, actionName, e, e.getMessage());
                    }
                }
            }
        }
        // A run in which every action succeeds resets the retry count.
        if (!failed) {
            task.setCounts(0);
        }
    }

    /**
     * 文件任务重启
     *
     * @param task 定时任务
     * @param list 文件列表
     */

    private static void scheduleFileRestartTask(ScheduleTask task, List list) {
        // repeatTime is in minutes: "5" gives 5 × 60 × 1000 = 300000 ms from now. The product is
        // computed as an int before being widened to long.
        int minRepeatTime = Integer.parseInt(task.getRepeatTime());
        long time = minRepeatTime * 60 * 1000;
        OnceITrigger onceITrigger = new OnceITrigger();
        onceITrigger.setStartType(ITrigger.ON);
        // The one-shot trigger reuses the id of the task's own trigger and is set to fire once,
        // repeatTime minutes from now.
        onceITrigger.setId(task.getITrigger().getId());
        onceITrigger.setStartTime(new Date((new Date()).getTime() + time));

        // Random suffixes on the job name here and on the trigger name below keep repeated
        // restarts of the same task from colliding by name in the FileActionRestart group.
        JobDetail jobDetail = new JobDetail(task.getName() + Math.random() * 10000.0D, "FileActionRestart", com.fr.fs.schedule.job.DoFileActionJob.class);
        jobDetail.getJobDataMap().put("__restarttask__", task);
        jobDetail.getJobDataMap().put("__attachlist__", list);

        Trigger trigger = onceITrigger.createTrigger();

        trigger.setName(trigger.getName() + "_FileRestart_" + Math.random());
        // Binds the trigger to the job detail by name and group, which Quartz needs when both are
        // passed to scheduleJob.
        trigger.setJobName(jobDetail.getName());
        trigger.setJobGroup(jobDetail.getGroup());

        Scheduler scheduler = ScheduleContext.getScheduler();
        try {
            scheduler.scheduleJob(jobDetail, trigger);
        } catch (SchedulerException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
