/*
 * Answers the get_login_info command with the stored login-user configuration as JSON. It only
 * does so for a user holding the module privilege tested below. Otherwise, or when no
 * configuration is stored, it prints an empty JSON object.
 */
package com.fr.bi.web.services.conf;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.userInfo.BILoginUserInfo;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetUserLoginInfoAction extends AbstractBIConfigureAction {
    public String getCMD(){
        return "get_login_info";
    }

    protected void actionCMDPrivilegePassed(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Starts empty so the response is valid JSON whichever way the check below goes.
        JSONObject jo = new JSONObject();
        BILoginUserInfo loginUserInfo = BIConnectionManager.getInstance().getLoginUserInfo();
        long userId = ServiceUtils.getCurrentUserID(req);
        UserControl userControl = UserControl.getInstance();
        // 15 is the BI configuration module privilege
        if(userControl.hasModulePrivilege(userId, 15L) && loginUserInfo != null){
            jo = loginUserInfo.asJSONObject();
        }
        WebUtils.printAsJSON(res, jo);
    }
}
