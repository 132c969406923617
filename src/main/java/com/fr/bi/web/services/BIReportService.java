/*
 * Registers six report-view actions under the op fr_bi. process ignores the session id and hands
 * the request, op and action list to the dispatcher, which chooses among them.
 */
package com.fr.bi.web.services;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIReportService implements Service {
    /**
     * The array is static, so these instances are shared by all requests.
     */
    private static ActionCMD[] actions = new ActionCMD[]{
            new BIReportAction(), new BIContentAction(), new BIWidgetSettingAction(),
            new FSMainBIReportAction(), new BIRemoveBookAction(), new BIExcelExportAction()
    };

    @Override
    public String actionOP() {
        return "fr_bi";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionIDInfo, String op) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, op, actions);
    }
}
