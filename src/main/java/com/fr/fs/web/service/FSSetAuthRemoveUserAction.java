/*
 * Serves auth_removeuser in three steps: it resolves the caller's user id, checks the
 * custom-module privilege and throws NoPrivilegeException on failure, and only then deletes
 * through UserControl the user whose id is in the "id" parameter. The response is left empty.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthRemoveUserAction extends ActionNoSessionCMD {

    /**
     * action命令
     */
    public String getCMD() {
        return "auth_removeuser";
    }

    /**
     * 删除用户请求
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

        // Parsing comes after the privilege check; an id that isn't a decimal long throws
        // NumberFormatException, and deleteUser is never reached.
        long id = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id")).longValue();
        UserControl.getInstance().deleteUser(Long.valueOf(id));
    }
}
