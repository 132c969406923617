package com.fr.fs.web.service;

import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthUpdateRoleUserAction extends ActionNoSessionCMD {

    /**
     * action命令
     */
    public String getCMD() {
        return "auth_updateroleusers";
    }

    /**
     * 更新角色用户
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

        String usersid = WebUtils.getHTTPRequestParameter(req, "usersid");
        // "usersid" is a comma list such as "3,7,12", which becomes {3, 7, 12}. An empty string
        // means no users, and one bad token aborts the whole update.
        String[] userssidArray = usersid.length() == 0 ? new String[0] : usersid.split(",");
        long[] userids = new long[userssidArray.length];
        for (int i = 0, len = userssidArray.length; i < len; i++) {
            String userssid = userssidArray[i];
            userids[i] = Long.valueOf(userssid).longValue();
        }
        // The role id is parsed only after the user list, so a bad user list fails before "id" is
        // read.
        long roleID = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id")).longValue();
        CustomRoleControl.getInstance().updateUsers(Long.valueOf(roleID), userids);
    }
}
