/*
 * Writes the result of SAPSynManager.getAllTasks, converted with toString, straight to the
 * response. This happens only after the caller passes the task-management privilege check.
 */
package com.fr.schedule.web;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.schedule.entry.SAPSynManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得所有sap同步的任务信息.
 */
public class ScheduleGetAllSAPTranTasksAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long userID = ServiceUtils.getCurrentUserID(req);
        // 无定时任务管理权限，打回
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        // The privilege check runs before the writer is created, so a refused request ends with
        // the exception rather than a partial body.
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userID) && !(auth != null && auth.isRoot())) {
            throw new NoPrivilegeException();
        }

        PrintWriter out = WebUtils.createPrintWriter(res);

        out.print(SAPSynManager.getAllTasks().toString());

        // Flushing before closing makes sure the buffered text reaches the client.
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "se_getall_st_task";
    }
}
