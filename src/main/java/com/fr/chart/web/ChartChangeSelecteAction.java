/*
 * Handles the "change_selected" command: for a live session it looks up a cached ChartPainter by
 * the id given in the request and sets its selected index from the "selectedValue" parameter.
 */
package com.fr.chart.web;

import com.fr.base.Utils;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 修改缓存图表的选中项
 */
public class ChartChangeSelecteAction implements ActionCMD {

    @Override
    public String getCMD() {
        return "change_selected";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
            throws Exception {
        // A session that SessionDealWith does not know is reported as timed out, and nothing else
        // happens.
        if (SessionDealWith.getSessionIDInfor(sessionID) == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        ChartPainter chartPainter = ChartWebSource.getChartPainter(sessionID, WebUtils.getHTTPRequestParameter(req, ChartCmdOpConstants.CHARTPAINTER_ID_WEB_CHANGE_SELECTED));
        if (chartPainter != null) {
            // If the parameter yields no number, the selection is left unchanged; a fractional
            // value is truncated by intValue, e.g. 2.7 becomes 2.
            Number selectedValue = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "selectedValue"));
            if (selectedValue != null) {
                chartPainter.setSelectedIndex(selectedValue.intValue());
            }
        }
    }

}
