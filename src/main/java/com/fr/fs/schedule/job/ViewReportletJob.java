/*
 * Renders a scheduled report once for each combination of its task parameters and exports the
 * results into a directory for that run. execute resolves the ScheduleTask from the merged job
 * data and hands it to executeReport. executeReport builds a Calculator seeded with the fire time,
 * expands the Cartesian parameter list, then creates, executes and exports one workbook per
 * combination, using an index suffix in each file name. The exported names for each parameter map
 * are gathered into a ViewScheduleSavedInfo, which is written as info.xml, and the files not
 * ending in .cpr go to DoFileActionJob. If anything fails, the task is logged and rescheduled
 * through EntryManager after its repeat time in minutes.
 */
package com.fr.fs.schedule.job;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.TableDataSource;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.page.PageWorkBook;
import com.fr.report.Report;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.module.EngineModuleResolverFactory;
import com.fr.schedule.ViewScheduleSavedInfo;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ViewReportletJob implements Job {

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            Date fireTime = context.getScheduledFireTime();

            JobDataMap jobDataMap = context.getMergedJobDataMap();
            // The "__task__" id is used only when no restarted task was placed in the map under
            // "__restarttask__".
            long taskId = jobDataMap.getLong("__task__");
            ScheduleTask scheduleTask = (ScheduleTask) jobDataMap.get("__restarttask__");
        	if(scheduleTask == null){
        		scheduleTask = (ScheduleTask)ScheduleContext.createDAOSession().load(ScheduleTask.class, taskId);
        	}
            // A task without a scheduled output is skipped without logging, because executeReport
            // needs that output's file repository.
            if (scheduleTask == null || scheduleTask.getScheduledOutput()==null) {
                return;
            }

            String reportPath = scheduleTask.getReportletPath();
            if (reportPath==null) {
            	FRContext.getLogger().error("[Schedule] " + "ViewReportletJob : Report path is Null...");
                return;
            }

            FRContext.getLogger().info("[Schedule] " + "The Task '" + scheduleTask.getName() + "' of "
              + reportPath + " starts! ReportPath : "
              + reportPath);
            List fileList = new ArrayList();

            executeReport(reportPath, fileList, scheduleTask, fireTime);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // Only JobExecutionException and runtime exceptions are rethrown; any other checked
            // exception is logged and swallowed, so Quartz sees a normal completion.
            if (e instanceof JobExecutionException) {
                throw (JobExecutionException) e;
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }

        }
    }


    /**
     * Builds the file-name suffix that separates one parameter combination from another: index 2
     * with names {"a","b"} gives "_[a_2,b_2]", and an empty name array gives "".
     */
    private String createParaString(int index, String[] paraNames) {
        if (paraNames.length < 1) {
            return "";
        }
        StringBuffer strbuffer = new StringBuffer();
        strbuffer.append("_[");
        int k = 0;
        int size = paraNames.length;
        for (; k < size; k++) {
            strbuffer.append(paraNames[k]).append('_').append(index);
            if (k < size - 1) {
                strbuffer.append(',');
            }
        }
        strbuffer.append(']');
        return strbuffer.toString();
    }


    private void executeReport(String reportPath, List fileList, ScheduleTask scheduleTask, Date executingDate) {
        // Takes the base name between the last slash and the last dot, so "dir/sales.cpt" gives
        // "sales"; the path is expected to carry an extension after its last slash.
        String fileName = reportPath.substring(reportPath.lastIndexOf("/") + 1,
            reportPath.lastIndexOf("."));
        File outDirFile = ScheduleUtils.getTaskTimeDirFile(scheduleTask.getScheduledOutput().getFileRepository(),
                scheduleTask.getName(),
                executingDate);

        if (!outDirFile.exists()) {
            StableUtils.mkdirs(outDirFile);
        }

        try {
            Reportlet report = EngineModuleResolverFactory.generateReportlet(reportPath);
            String absReportPath = StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "reportlets", reportPath});
            File reportFile = new File(absReportPath);
            if (!reportFile.exists()) {
                FRContext.getLogger().error("[Schedule] " + "Not found reportlet: " + reportPath);
                return;
            }
            // The calculator is built before expansion so that parameter formulas can use $date
            // and the template's cell values.
            Calculator cal = initCalculator(report, executingDate);
            // Index 0 of the result is the list of parameter maps, one per combination, and index
            // 1 is the Parameter list whose names label the exported files and are saved as the
            // F-array parameters.
            Object[] jobClassMapEntry = ScheduleUtils.createCartesianParameterMapList(scheduleTask.getParametersToArray(), cal);
            java.util.List paraList = (java.util.List) jobClassMapEntry[0];
            ViewScheduleSavedInfo savedInfo = new ViewScheduleSavedInfo();
            List fp = (List) jobClassMapEntry[1];
            if (fp.size() > 0) {
                savedInfo.setFArrayParameters((Parameter[]) fp.toArray(new Parameter[fp.size()]));
            }
            String[] paraNames = new String[fp.size()];
            int p = 0;
            for (int pl = paraNames.length; p < pl; p++) {
                paraNames[p] = ((Parameter) fp.get(p)).getName();
            }

            int i = 0;
            // The loop index i becomes the suffix index, which ties the i-th exported file set to
            // the i-th parameter map.
            for (; i < paraList.size(); i++) {
                java.util.Map para = (java.util.Map) paraList.get(i);


                TemplateWorkBook workBook = null;
                try {
                    workBook = report.createReport(new ScheduleReportletRequestImpl(para));
                } catch (WebletException e) {
                    FRContext.getLogger().error(Inter.getLocText("Not_Found_Reportlet")+": "+reportPath);
                }
                // A workbook that cannot be created ends the whole run: info.xml is not written
                // and no file actions run for combinations that were already exported.
                if (workBook == null) {
                    FRContext.getLogger().error(Inter.getLocText("Not_Found_Reportlet")+": "+reportPath);
                    return;
                }
                PageWorkBook result = workBook.execute(para);
                File[] files;
                String suffix = createParaString(i, paraNames);
                files = scheduleTask.getScheduledOutput().exportReportFiles(result, fileName + suffix, outDirFile);
                String msg = Inter.getLocText("CPR_SUCESS");
                // A restarted task notes its restart count in the success message; the count is
                // then reset to 0, so later combinations log a plain success.
                if (scheduleTask.getCounts() > 0){
                	msg = msg + " " + Inter.getLocText("RESTART") + "[" + scheduleTask.getCounts() + "]";
                }
                    FRLogger.getLogger().scheduleInfo(scheduleTask.getName(), msg);
                	scheduleTask.setCounts(0);
                for (int k = 0; k < files.length; k++) {
                    savedInfo.addMapTemplateFileName(para, files[k].getName());
                    // .cpr files are still recorded in savedInfo but are left out of the list
                    // passed to file actions.
                    if (!files[k].getName().endsWith(".cpr")) {
                        fileList.add(files[k]);
                    }
                }
            }

            // info.xml is written only after every combination has been exported.
            exportViewScheduleSavedInfo(savedInfo, outDirFile);
            DoFileActionJob.doFileAction(scheduleTask, fileList);
            FRContext.getLogger().info("[Schedule] " + "The Task '" + scheduleTask.getName() + "' of "
              + reportPath + " has finished!");
        } catch (Exception e) {
        	String msg = Inter.getLocText("CPR_FAILED");
            if (scheduleTask.getCounts() > 0){
            	msg = msg + " " + Inter.getLocText("RESTART") + "[" + scheduleTask.getCounts() + "]";
            }
                        
            FRLogger.getLogger().scheduleError(scheduleTask.getName(), msg, e);
            // The delay is the repeat time in minutes converted to milliseconds, so "5" gives
            // 300000; a non-numeric value makes parseInt throw out of this catch into execute.
            EntryManager.reStartTask(scheduleTask,Integer.parseInt(scheduleTask.getRepeatTime()) * 60 * 1000);              
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Creates a template with a null request and exposes its first report and its table data to
     * the calculator, with SimpleCellValueNameSpace pushed so formulas can read cell values. If
     * creation fails, a fresh calculator is returned without $date.
     */
    private Calculator initCalculator(Reportlet report, Date executingDate) {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(executingDate.getTime());
        //先计算出报表中cell的值.
        Calculator calculator = Calculator.createCalculator();
        calculator.set("$date", rightNow.getTime());
        TemplateWorkBook book = null;
        try {
            book = report.createReport(null);
        } catch (WebletException e) {
        	FRContext.getLogger().error(e.getMessage(), e);
            return Calculator.createCalculator();
        }
        calculator.setAttribute(Report.class, book.getReport(0));
        calculator.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        calculator.setAttribute(TableDataSource.class, book);
        return calculator;
    }

    private static void exportViewScheduleSavedInfo(ViewScheduleSavedInfo savedInfo, File outDirFile) throws FileNotFoundException {
        BaseXMLUtils.writeXMLFile(new FileOutputStream(new File(outDirFile, "info.xml")), savedInfo);
    }

    /**
     * Adapts a single parameter map to ReportletRequest so that createReport reads each
     * combination's values by name.
     */
    private static class ScheduleReportletRequestImpl implements ReportletRequest {
        private Map map = null;

        public ScheduleReportletRequestImpl(Map map) {
            this.map = map;
        }
        
        public Object getParameter(String name) {
            return map.get(name);
        }
    }
}
