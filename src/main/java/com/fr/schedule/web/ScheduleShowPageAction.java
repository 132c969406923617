/*
 * Handles the se_showpage command without a session. It renders the schedule HTML template with
 * two string parameters: isEmbeded, always "true", and isSupportFS, whether the FS_BI feature is
 * supported.
 */
package com.fr.schedule.web;

import com.fr.general.VT4FR;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 定时任务管理页面, 嵌在平台中显示(op=timer显示的是独立的页面).
 */
public class ScheduleShowPageAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map params = new HashMap();
        params.put("isEmbeded", "true");
        // String.valueOf turns the support flag into "true" or "false" for the template.
        params.put("isSupportFS", String.valueOf(VT4FR.FS_BI.support()));
        WebUtils.writeOutTemplate("/com/fr/schedule/web/html/schedule.html", res, params);
    }

    @Override
    public String getCMD() {
        return "se_showpage";
    }
}
