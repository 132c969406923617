/*
 * Under command "se_state_st_job", writes SAPSynManager.stateJob's result for the numeric "taskId"
 * parameter to the response, mirroring ScheduleStateJobAction but asking SAPSynManager instead of
 * EntryManager.
 */
package com.fr.schedule.web;

import com.fr.schedule.entry.SAPSynManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得某一个sap正在执行的信息.
 */
public class ScheduleSAPSynStateAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        String taskId = req.getParameter("taskId");
        // A missing or non-numeric taskId throws NumberFormatException here, before anything is
        // printed.
        out.print(SAPSynManager.stateJob(Long.parseLong(taskId)));
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "se_state_st_job";
    }
}
