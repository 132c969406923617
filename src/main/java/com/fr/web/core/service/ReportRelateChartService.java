/*
 * Service under op chartlink that hands chart linkage commands (pop-up frame, map layer,
 * related-data refresh) to WebActionsDispatcher, which picks the action by cmd. Whether chart
 * interaction is allowed is decided when the class loads, from the licence bytes and the
 * INTERACTIVE_CHART feature. Without that permission, every request throws RegistEditionException.
 */
package com.fr.web.core.service;

import com.fr.base.FRCoreContext;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于模板和图表联动的在Web端的处理
 * 包括图表的下钻、刷新,图表地图也以该方式联动
 */
public class ReportRelateChartService implements Service {
    private static ActionCMD[] actions;
    private static boolean supportChartInteractive = true;

    static {
        // Computed once in the static initializer and never updated afterwards, so later licence
        // changes do not reach this flag.
        supportChartInteractive = VT4FR.isLicAvailable(FRCoreContext.getBytes()) && VT4FR.INTERACTIVE_CHART.support();
        actions = new ActionCMD[]{
                new ChartPopIframeAction(),
                new ChartMapLayerAction(),
                new ChartRefreshRelateDataAction()
        };
    }

    public ReportRelateChartService() {
    }

    public String actionOP() {
        return "chartlink";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String cmd) throws Exception {
        if (supportChartInteractive) {
            WebActionsDispatcher.dealForActionCMD(req, res, cmd, actions);
        } else {
            throw new RegistEditionException(VT4FR.INTERACTIVE_CHART);
        }
    }
}
