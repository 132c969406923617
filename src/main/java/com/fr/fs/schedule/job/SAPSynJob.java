/*
 * A Quartz job that runs an SAP sync task. The task comes either from job data under
 * __restarttask__ (a restart) or is loaded by the id stored under __task__. execute resolves each
 * named transfer through SAPTransferManager and stops if any name is missing. executeTransfer
 * evaluates formula parameters with a calculator whose $date is the scheduled fire time, then
 * hands the transfers and the parameter map to PCSE.executeTransfer. On success the retry count is
 * reset; on failure SAPSynManager.reStartTask is given a delay of repeatTime minutes.
 */
package com.fr.fs.schedule.job;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.impl.sap.SAPTransfer;
import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.schedule.entry.SAPSynManager;
import com.fr.schedule.task.SAPSynTask;
import com.fr.script.Calculator;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import com.fr.transfer.cal.PCSE;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * SAP同步定时任务
 */

public class SAPSynJob implements Job {

    public SAPSynJob() {
    }

    public void execute(JobExecutionContext context)
            throws JobExecutionException {
        try {
            //scTime是预定开始执行时间
            Date scTime = context.getScheduledFireTime();

            JobDataMap jobDataMap = context.getMergedJobDataMap();
            // The id is read before checking for a restart copy; it is used only when no restart
            // task is present.
            long taskId = jobDataMap.getLong("__task__");

            SAPSynTask task = null;

            if (jobDataMap.get("__restarttask__") != null) {
                task = (SAPSynTask) jobDataMap.get("__restarttask__");
            } else {
                task = (SAPSynTask) ScheduleContext.createDAOSession().load(SAPSynTask.class,
                        taskId);
            }

            // A missing task ends the run silently, with nothing logged.
            if (task == null) {
                return;
            }

            String selectTransferNames[] = task.getTransferNames();

            if (selectTransferNames == null) {
                FRContext.getLogger().error("[Schedule] SAPSynJob : Transfer Names is Null...");
                return;
            }
            SAPTransfer sapTransfer[] = new SAPTransfer[selectTransferNames.length];
            // All or nothing: one name that cannot be resolved stops the whole run before any
            // transfer executes.
            for (int i = 0; i < selectTransferNames.length; i++) {
                sapTransfer[i] = SAPTransferManager.getInstance().getSAPTransfer(selectTransferNames[i]);
                if (sapTransfer[i] == null) {
                    FRContext.getLogger().error("[Schedule] SAPSynJob : The transfer " + selectTransferNames[i] + " can not found...");
                    return;
                }
            }

            FRContext.getLogger().info("[Schedule] The SAP Syn Task '" + task.getName() + "' of " + showNames(selectTransferNames) + " starts!");

            executeTransfer(task, sapTransfer, scTime);

        } catch (Exception e) {
            // Every exception is logged. JobExecutionException and runtime exceptions are rethrown
            // to Quartz, while other checked exceptions stop here.
            FRContext.getLogger().error(e.getMessage(), e);
            if (e instanceof JobExecutionException) {
                throw (JobExecutionException) e;
            } else if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
        }

    }

    /**
     * 以逗号拼接转换名称
     *
     * @param names 转换名称
     * @return 拼接后的名称
     */

    private String showNames(String names[]) {
        // Joins the names with commas: ["a","b"] gives "a,b", and an empty array gives "".
        StringBuffer nameBuffer = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                nameBuffer.append(",");
            }
            nameBuffer.append(names[i]);
        }
        return nameBuffer.toString();
    }

    /**
     * 执行同步
     *
     * @param task          sap同步任务
     * @param selectedSAPTs SAP连接
     * @param scTime        预定开始执行时间
     */

    private void executeTransfer(SAPSynTask task, SAPTransfer[] selectedSAPTs, Date scTime) {
        // The calculator is built from the scheduled fire time, not the actual start time, so a
        // late run still evaluates $date as the planned moment.
        Calculator c = initCalculator(scTime);
        Parameter[] ps = task.getParametersToArray();
        Map parm = new HashMap();
        for (int i = 0; i < ps.length; i++) {
            Parameter p = ps[i];
            Object pValue = p.getValue();
            if (pValue instanceof Formula) {
                Formula f = (Formula) pValue;
                try {
                    String s = f.getContent();
                    // Strips one leading '=' before evaluation: "=$date" becomes "$date". Content
                    // without '=' is evaluated as it is.
                    if (s.length() > 0 && s.charAt(0) == '=') {
                        s = s.substring(1);
                    }
                    pValue = c.evalValue(s);
                } catch (Exception e) {
                    FRContext.getLogger().error("[Schedule] The SAP Syn Task '" + task.getName() + "'s parameter(" + p.getName()
                            + ") cal error, task stop : " + e.getMessage(), e);
                    // A single parameter that fails to evaluate stops the task with no transfer
                    // and no restart.
                    return;
                }
            }
            // Non-formula values go into the map unchanged. A repeated parameter name overwrites
            // the earlier value.
            parm.put(p.getName(), pValue);
        }
        try {
            PCSE.executeTransfer(selectedSAPTs, parm);
            String transStr = Inter.getLocText("Trans_SUCCESS");
            if (task.getCounts() > 0) {
                transStr += " " + Inter.getLocText("RESTART") + "[" + task.getCounts() + "]";
            }
            FRLogger.getLogger().sapSynInfo(task.getName(), transStr);
            // The count is reset only after the transfer succeeds, so the RESTART suffix appears
            // in logs only for retried runs.
            task.setCounts(0);
            FRContext.getLogger().info("[Schedule] The SAP Syn Task '" + task.getName() + "' has finished!");
        } catch (Exception e) {
            String actionName = Inter.getLocText("Trans_FAILED");
            if (task.getCounts() > 0) {
                actionName += " " + Inter.getLocText("RESTART") + "[" + task.getCounts() + "]";
            }
            FRLogger.getLogger().sapSynError(task.getName(), actionName, e);
            // repeatTime in minutes is turned into milliseconds: "10" gives 600000. This method
            // checks no limit before asking for the restart.
            int time = Integer.parseInt(task.getRepeatTime()) * 60 * 1000;
            SAPSynManager.reStartTask(task, time);
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 初始化计算器
     *
     * @param dest 目标
     * @return 计算器
     */

    private Calculator initCalculator(Date dest) {
        // Copies the instant into a Calendar and reads it back, so $date holds the same moment as
        // dest.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis
                (dest.getTime());
        Calculator calc = Calculator.createCalculator();

        calc.set("$date", c.getTime());
        return calc;
    }
}
