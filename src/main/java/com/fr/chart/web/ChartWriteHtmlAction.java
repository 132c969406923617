/*
 * Handles the "writer_out_html" command. For a live session it reads the cached map stored for the
 * requested chartID. It writes a JSON object with the chart attributes, dependence, refresh time,
 * action model, size and id to the response.
 */
package com.fr.chart.web;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出缓存图表的JSON配置
 */
public class ChartWriteHtmlAction implements ActionCMD {

    @Override
    public String getCMD() {
        return "writer_out_html";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
            throws Exception {
        // A session that SessionDealWith does not know is reported as timed out and the method
        // stops.
        if (SessionDealWith.getSessionIDInfor(sessionID) == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        String chartID = WebUtils.getHTTPRequestParameter(req, "chartID");
        Map chartSource = (Map) ChartWebSource.getChartSource(sessionID, chartID);
        // When no entry exists for chartID nothing is written, so the response stays empty.
        if (chartSource != null) {

            try {
                // Width and height are cached as strings; a missing or non-numeric value makes
                // parseDouble throw, which is not an IOException and so leaves this method.
                String chartWidthParam = (String)chartSource.get("width");
                String chartHeightParam = (String)chartSource.get("height");
                double widthDouble = Double.parseDouble(chartWidthParam);
                double heightDouble = Double.parseDouble(chartHeightParam);
                // Casting truncates, e.g. "320.8" becomes 320.
                int chartWidth = (int) widthDouble;
                int chartHeight = (int) heightDouble;
                // Sizes in the request replace the cached ones only when both are given; one alone
                // is ignored.
                if (req.getParameter("chartWidth") != null && req.getParameter("chartHeight") != null) {
                    chartWidth = (int) Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "chartWidth"));
                    chartHeight = (int) Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "chartHeight"));
                }
                JSONObject jo = new JSONObject();
                jo.put("chartAttr", chartSource.get("chartAttr"));
                jo.put("dependence", chartSource.get("dependence"));
                jo.put("autoRefreshTime", chartSource.get("autoRefreshTime"));
                jo.put("actionModel", chartSource.get("actionModel"));
                jo.put("width", chartWidth);
                jo.put("height", chartHeight);
                jo.put("chartID", chartID);

                // The writer is closed after printing, so the JSON object is the whole response.
                PrintWriter pw = WebUtils.createPrintWriter(res);
                pw.print(jo);
                pw.flush();
                pw.close();
            } catch (IOException err) {
                FRContext.getLogger().error(err.getMessage(), err);
            }
        }
    }

}
