/*
 * A lazily created single generator that knows one name only, the fully qualified
 * ScheduleReportlet class name, and answers null for any other.
 */
package com.fr.schedule.web;

import com.fr.web.core.Reportlet;
import com.fr.web.reportlet.ReportletGenerator;

/**
 * 以类名(reportlet=com.fr.schedule.web.ScheduleReportlet)给出定时任务的执行单元.
 */
public class ScheduleReportletGenerator implements ReportletGenerator {

    private static ScheduleReportletGenerator instance = null;

    public static ScheduleReportletGenerator getInstance() {
        if (instance == null) {
            instance = new ScheduleReportletGenerator();
        }
        return instance;
    }

    private ScheduleReportletGenerator() {
    }

    public Reportlet generate(String reportletName) {
        // The name must match exactly, case included. A new reportlet is made on each call, so
        // none is shared.
        if (ScheduleReportlet.class.getName().equals(reportletName)) {
            return new ScheduleReportlet();
        }
        return null;
    }
}
