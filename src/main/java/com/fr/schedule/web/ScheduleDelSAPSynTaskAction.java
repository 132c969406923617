package com.fr.schedule.web;

import com.fr.schedule.entry.SAPSynManager;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除sap同步的任务.
 */
public class ScheduleDelSAPSynTaskAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The ids are passed on as one unparsed string. If the parameter is missing, the value is
        // null.
        String taskIds = req.getParameter("taskIds");
        SAPSynManager.delTasks(taskIds);
    }

    @Override
    public String getCMD() {
        return "se_del_st_task";
    }
}
