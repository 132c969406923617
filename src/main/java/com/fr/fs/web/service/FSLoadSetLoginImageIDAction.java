/*
 * Handles "setTempLoginImageID". After the FS title privilege check, it stores the "id" parameter
 * as the temporary login image ID in FSConfig and persists the configuration.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置登录界面背景图ID
 */
public class FSLoadSetLoginImageIDAction extends ActionNoSessionCMD {
    /**
     * 获取当前动作的命令标识。
     * @return 命令标识
     */
    public String getCMD() {
        return "setTempLoginImageID";
    }

    /**
     * 执行动作。
     * @param req  request请求
     * @param res  response响应
     * @throws Exception
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long who = ServiceUtils.getCurrentUserID(req);

        if (!ModuleControl.getInstance().hasFSTitlePrivilege(who)) {
            throw new NoPrivilegeException();
        }

        String id = WebUtils.getHTTPRequestParameter(req, "id");
        // The client may send the text "null", in any letter case, to clear the temporary ID; it
        // is turned into a real null before storing.
        if ("null".equalsIgnoreCase(id)) {
            id = null;
        }

        FSConfig.getInstance().setTempFSLoginImageID(id);

        // Writing the whole FSConfig resource is what makes the new value survive beyond memory.
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }
}
