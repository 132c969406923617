/*
 * Serves the "timer" page. When the schedule feature is supported and the caller is root or holds
 * schedule module privilege, it writes the schedule.html template with the "isEmbeded" and
 * "isSupportFS" flags. Otherwise it hands off to the platform authorization-error action. Unlike
 * SAPTransferTimerService, it admits module-privileged users as well as root, and when the feature
 * is off it runs the error action instead of returning silently.
 */
package com.fr.schedule.web;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.VT4FR;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.web.core.service.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @brief <p/>
 *        在不需要传递SessionID的情况下，使用该服务，id号为"timer"
 */
public class TimerService extends NoSessionIDService {

    /**
     * 返回标示"timer"。
     *
     * @return 标示
     */
    @Override
    public String actionOP() {
        return "timer";
    }

    /**
     * 处理请求。
     *
     * @param req  请求
     * @param res  响应
     * @param sessionIDInfor  sessionID的信息
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) throws Exception {
        if (!VT4FR.SCHEDULE.support()) {
            PrivilegeVoteImpls.MP_AUTH_PLATFORM_ERROR.action(req, res);
            return;
        }
        //验证是否是根用户或有定时任务模块权限
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        long userID = ServiceUtils.getCurrentUserID(req);
        // && binds tighter than ||, so this reads (auth present and root) or schedule module
        // privilege; getCurrentUserID runs on every request, even for a root user.
        if (auth != null && auth.isRoot() || ModuleControl.getInstance().hasScheduleModulePrivilege(userID)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("isEmbeded", "false");
            // "isSupportFS" carries VT4FR.FS_BI.support() as "true" or "false", while "isEmbeded"
            // is always "false" for this page.
            params.put("isSupportFS", new Boolean(VT4FR.FS_BI.support()).toString());
            WebUtils.writeOutTemplate("/com/fr/schedule/web/html/schedule.html", res, params);
        } else {
            PrivilegeVoteImpls.MP_AUTH_PLATFORM_ERROR.action(req, res);
        }
    }
}
