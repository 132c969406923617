/*
 * A Reportlet whose createReport returns a new WorkBook on every call, plus three public
 * parameter-name constants: "task", "triggerTime" and "fileName".
 */
package com.fr.schedule.web;

import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

/**
 * 定时任务调度执行单元.
 */
public class ScheduleReportlet extends Reportlet {
    
    public static String TASKPARAMETERNAME = "task";

    public static String TIMEPARAMETERNAME = "triggerTime";

    public static String FILENAME = "fileName";

    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        return new WorkBook();
    }
}
