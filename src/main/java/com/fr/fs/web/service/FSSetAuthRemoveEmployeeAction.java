/*
 * Answers the auth_removeemployee command: once the caller passes the custom-module privilege
 * check, the id from the "id" parameter goes to UserControl.removeDepartmentAndPost2User, and a
 * failed check throws NoPrivilegeException first. Nothing is written to the response.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthRemoveEmployeeAction extends ActionNoSessionCMD {

    /**
     * action命令
     */
    public String getCMD() {
        return "auth_removeemployee";
    }

    /**
     * 移除employee接口
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 权限异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // 判断是否登陆
        long operator = ServiceUtils.getCurrentUserID(req);
        // 判断是否有权限
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(operator)) {
            throw new NoPrivilegeException();
        }

        // A value that isn't a decimal long throws NumberFormatException here, so
        // removeDepartmentAndPost2User is never called.
        long employeeId = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id")).longValue();
        UserControl.getInstance().removeDepartmentAndPost2User(Long.valueOf(employeeId));
    }
}
