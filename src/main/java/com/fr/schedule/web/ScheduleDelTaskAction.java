package com.fr.schedule.web;

import com.fr.schedule.entry.EntryManager;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除定时任务, taskIds为逗号分隔的任务id.
 */
public class ScheduleDelTaskAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Passed on as one comma-separated string; an absent parameter arrives as null.
        String taskIds = req.getParameter("taskIds");
        EntryManager.delTasks(taskIds);
    }

    @Override
    public String getCMD() {
        return "se_deltask";
    }
}
