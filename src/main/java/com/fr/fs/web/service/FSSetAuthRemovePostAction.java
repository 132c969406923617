/*
 * Handles auth_removepost by deleting, through PostControl, the post whose id is in the "id"
 * parameter. The caller must first pass the custom-module privilege check, or NoPrivilegeException
 * is thrown and nothing is deleted. No response body is written.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthRemovePostAction extends ActionNoSessionCMD {

    /**
     * action命令
     */
    public String getCMD() {
        return "auth_removepost";
    }

    /**
     * 删除职务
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

        // An id that isn't a decimal long throws NumberFormatException before deletePost runs.
        long id = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id")).longValue();
        PostControl.getInstance().deletePost(Long.valueOf(id));
    }
}
