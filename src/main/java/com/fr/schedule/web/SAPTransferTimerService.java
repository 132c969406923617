/*
 * Serves the page for the "sapsyn" op. If the schedule feature is off it writes nothing; otherwise
 * only a root user gets the schedule_saptransfer.html template with two flags filled in, and every
 * other caller is handed to the platform's authorization-error action.
 */
package com.fr.schedule.web;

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
 * sap同步url请求，提供根权限用户界面.
 */
public class SAPTransferTimerService extends NoSessionIDService {
	
	/**
     * 返回标示"sapsyn"
     * 
     * @return 标示
     */
    public String actionOP() {
        return "sapsyn";
    }

	/**
	 * 处理请求
	 * @param request  请求
	 * @param response 响应
	 * @param sessionIDInfor  sessionID的信息
	 * @throws Exception
	 */
	@Override
	public void process(HttpServletRequest request, HttpServletResponse response, String sessionIDInfor) throws Exception {
        // Returning here leaves the response empty, unlike TimerService, which runs the error
        // action when the same check fails.
        if (!VT4FR.SCHEDULE.support()) {
            return;
        }
        //验证是否是根用户
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(request);
        // A null auth falls into the error branch instead of throwing.
        if (auth != null && auth.isRoot()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("isEmbeded", "false");
            // The template receives this flag as the text "true" or "false".
            params.put("isSupportFS", new Boolean(VT4FR.FS_BI.support()).toString());
            WebUtils.writeOutTemplate("/com/fr/schedule/web/html/schedule_saptransfer.html", response, params);
        } else {
            PrivilegeVoteImpls.MP_AUTH_PLATFORM_ERROR.action(request, response);
        }
	}
}
