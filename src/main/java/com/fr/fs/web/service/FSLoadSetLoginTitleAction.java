/*
 * Handles the "setLoginTitle" command: it checks that the current user may change the platform
 * title, reads the new title from the request, stores it on the FSConfig singleton and then writes
 * that config out through the current environment.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置资源管理系统登录标题
 */
public class FSLoadSetLoginTitleAction extends ActionNoSessionCMD {

    public FSLoadSetLoginTitleAction() {
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long currentUserId = ServiceUtils.getCurrentUserID(request);
        // The permission check comes before any parameter is read, so a refused user leaves the
        // config untouched.
        if (!ModuleControl.getInstance().hasFSTitlePrivilege(currentUserId)) {
            throw new NoPrivilegeException();
        }

        // 设置新的资源管理平台标题
        String loginTitle = WebUtils.getHTTPRequestParameter(request, "loginTitle");
        // A missing or empty parameter is stored as "" rather than null, which clears the title.
        if(StringUtils.isEmpty(loginTitle)){
            loginTitle="";
        }

        FSConfig.getInstance().setLoginTitle4FS(loginTitle);
        // Writes the whole updated config object through the current environment, so the new title
        // outlasts this request.
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }
    
    /**
     * 返回控制值
     *
     * @return 返回控制
     */
    public String getCMD() {
        return "setLoginTitle";
    }
}
