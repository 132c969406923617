/*
 * Accepts a scheduled SAP sync task as JSON from the "taskJason" request parameter and passes it
 * to SAPSynManager.addOrUpdateTask, but only after checking that the caller may manage scheduled
 * tasks; nothing is written to the response body.
 */
package com.fr.schedule.web;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.schedule.entry.SAPSynManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 更新sap同步的信息.
 */
public class ScheduleAouSAPSynTaskAction extends ActionNoSessionCMD {

    /**
     * 具体请求处理
     *
     * @param req  请求
     * @param resp 响应
     * @throws Exception
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse resp) throws Exception {

        long userID = ServiceUtils.getCurrentUserID(req);
        // 无定时任务管理权限，打回
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        // Access is refused only when both checks fail: the user lacks the report-manager module
        // privilege, and the authentication is either absent or not root.
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userID) && !(auth != null && auth.isRoot())) {
            throw new NoPrivilegeException();
        }

        String taskJason = WebUtils.getHTTPRequestParameter(req, "taskJason");

        JSONObject f;
        f = new JSONObject(taskJason);

        // SAPSynManager decides whether the task is added or replaced; this action only forwards
        // the parsed object.
        SAPSynManager.addOrUpdateTask(f);
    }

    @Override
    public String getCMD() {
        return "se_aou_st_task";
    }

}
