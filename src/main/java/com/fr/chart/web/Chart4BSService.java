/*
 * Registers the chart web service under the op "chart" and hands each request, with its session
 * id, to the dispatcher together with the two chart actions.
 */
package com.fr.chart.web;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 图表BS服务
 */
public class Chart4BSService implements Service {
    private ActionCMD[] actions = {
            new ChartWriteHtmlAction(),
            new ChartChangeSelecteAction(),
    };

    /*
     * 操作码
     */
    @Override
    public String actionOP() {
        return "chart";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID)
            throws Exception {
        // The op argument is not used here; choosing among the actions is left to the dispatcher.
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }

}
