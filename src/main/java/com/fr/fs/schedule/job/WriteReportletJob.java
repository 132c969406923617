/*
 * Runs a fill-in report once for each parameter combination and submits the write attributes of
 * each sheet. execute loads the task by id, reads the template path from the job data rather than
 * from the task, and computes the combinations with a calculator that holds only $date. For each
 * map it executes the workbook through LogUtils, then submits through writeReportData and
 * writeInnerReportData. A failure inside the loop is logged, reschedules the task after its repeat
 * time in minutes, and stops the run.
 */
package com.fr.fs.schedule.job;

import com.fr.base.FRContext;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.io.TemplateWorkBookIO;
import com.fr.log.LogUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.write.WriteWorkBook;
import com.fr.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WriteReportletJob implements Job{

    /**
     * <p/>
     * Called by the <code>Scheduler</code> when a <code>Trigger</code>
     * fires that is associated with the <code>Job</code>.
     * </p>
     */
    public void execute(JobExecutionContext context)
            throws JobExecutionException {
        try {
            Date fireTime = context.getScheduledFireTime();
            JobDataMap jobDataMap = context.getMergedJobDataMap();
            long taskId = jobDataMap.getLong("__task__");
            ScheduleTask scheduleTask = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, taskId);
            if (scheduleTask == null) {
                return;
            }
            // The template path comes from the "__reportletpath__" job entry, not from the loaded
            // task.
            String reportletPath = jobDataMap.getString("__reportletpath__");
            if (reportletPath == null) {
                FRContext.getLogger().error("[Schedule] " + "WriteReportletJob : Reporlet path is null.");
                return;
            }
            FRContext.getLogger().info("[Schedule] " + "Start to write. ReportPath :" + reportletPath);


            Calendar rightNow = Calendar.getInstance();
            rightNow.setTimeInMillis(fireTime.getTime());
            //先计算出报表中cell的值.
            Calculator calculator = Calculator.createCalculator();
            calculator.set("$date", rightNow.getTime());

            // Only index 0 (the list of parameter maps) is used. Unlike the view job, the
            // calculator has no template attached, so parameter formulas can see only $date.
            List paraList = (List) ScheduleUtils.createCartesianParameterMapList(
                    scheduleTask.getParametersToArray(), calculator)[0];

            try {
                // The template is read before the file-existence check, so a read failure on a
                // missing file lands in the catch below and triggers a restart.
                TemplateWorkBook workBook = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), reportletPath);
                String absReportlet = StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "reportlets", reportletPath});
                File reportFile = new File(absReportlet);
                if (!reportFile.exists()) {
                    FRContext.getLogger().error("[Schedule] " + "WriteReportletJob . Not found reportlet: " + reportletPath);
                    return;
                }

                for (int i = 0; i < paraList.size(); i++) {
                	WriteWorkBook writeWorkBook= LogUtils.execute4WriteAndLogRecord(workBook,reportletPath, (Map) paraList.get(i));
                	// Submission gets an empty parameter map; the combination's values reach the
                	// workbook only through execute4WriteAndLogRecord.
                	writeReportData(writeWorkBook, workBook,Collections.EMPTY_MAP);
                    String msg = Inter.getLocText("Reporting-Schedule-Action") + ":" + Inter.getLocText("Successfully");
                    if (scheduleTask.getCounts() > 0){
                    	msg = msg + " " + Inter.getLocText("RESTART") + "[" + scheduleTask.getCounts() + "]";
                    }
                    FRLogger.getLogger().scheduleInfo(scheduleTask.getName(), msg);
                }
            } catch (Exception e) {
            	FRContext.getLogger().error(e.getMessage(), e);
            	String msg = Inter.getLocText("Reporting-Schedule-Action") + "："+Inter.getLocText("Failed");
            	if (scheduleTask.getCounts() > 0){
                	msg = msg + " " + Inter.getLocText("RESTART") + "[" + scheduleTask.getCounts() + "]";
                }
                
                FRLogger.getLogger().scheduleError(scheduleTask.getName(), msg, e);
                // The delay is the repeat time in minutes converted to milliseconds, for example
                // "10" gives 600000.
                EntryManager.reStartTask(scheduleTask,Integer.parseInt(scheduleTask.getRepeatTime()) * 60 * 1000);              
                FRContext.getLogger().error(e.getMessage(), e);
                return;
            }
            FRContext.getLogger().info("[Schedule] WriteJob complete successfully.");
        } catch (Exception e) {
        	FRContext.getLogger().error(e.getMessage(), e);
            // Checked exceptions other than JobExecutionException are logged and swallowed, so the
            // scheduler treats the run as completed.
            if (e instanceof JobExecutionException) {
                throw (JobExecutionException) e;
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }

        }

    }


    /*
    * Submits the write attributes of every sheet in the workbook.
    */
    private static void writeReportData(WriteWorkBook root, TemplateWorkBook workBook,Map parameters) throws Exception{
		// Template sheet i is paired by index with write report i, so both workbooks must list
		// their sheets in the same order.
		for(int i = 0; i < workBook.getReportCount(); i++) {
            WorkSheet reportlet = (WorkSheet)workBook.getTemplateReport(i);
            WriteECReport report = root.getWriteReport(i);
            writeInnerReportData(report, reportlet,parameters);
        }
	}

	
	private static void writeInnerReportData(WriteECReport report, WorkSheet reportlet,Map parameters) throws Exception {
		ReportWriteAttr attr = reportlet.getReportWriteAttr();
		// Sheets without write attributes have nothing to submit and are skipped.
		if(attr == null) {
			return;
		}
		attr.submit(report, reportlet.getTemplateWorkBook(), parameters);
	}

}
