/*
 * Handles the "pop_chart" command, which returns a chart for a pop-up dialog opened from a chart
 * hyperlink. After the session check, the hyperlink is rebuilt from the request through the
 * inherited helper, and a link that is not a ChartHyperPoplink ends the call with no output. A
 * Calculator built from the request and session evaluates formulas while the link's chart
 * collection is painted at the link's width and height. The resulting JSON carries the dialog
 * title, an empty div, the chart widget and the enlarged dialog size.
 */
package com.fr.web.core.service;

import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.web.ChartHyperPoplink;
import com.fr.chart.web.ChartHyperlink;
import com.fr.chart.web.EChartPaintUtils;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.html.Tag;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 地图点击图表联动后弹出iframe,这里直接返回图表显示
 * 
 */
public class ChartPopIframeAction extends ReportRelateChartAction implements ActionCMD {
	
	/**
	 * Pixels added to both the dialog width and the dialog height.
	 */
	private final static int DAILOGHEIGHT = 50;
	public ChartPopIframeAction() {
		super();
	}

    public String getCMD() {
        return "pop_chart";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
                          String SessionID) throws Exception {

        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(SessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res,
                new StringBuffer().append("SessionID: \"").append(
                    SessionID).append("\" time out.").toString());
            return;
        }

        ChartHyperlink chartLink = getChartHyperlinkFromRepoWithHttpRequest(req, sessionIDInfor);

        if (!(chartLink instanceof ChartHyperPoplink)) {
            return;
        }

        ChartHyperPoplink popLink = (ChartHyperPoplink)chartLink;

        RepositoryDeal rpd = new RepositoryDeal(req, sessionIDInfor, 96);

        int width = popLink.getWidth();
        int height = popLink.getHeight();

        Calculator calculator = createCalculatorFormRepo(req, res, sessionIDInfor, rpd);

        ChartPainter cglyph = popLink.getChartCollection().createChartPainterWithCCAndDealFormual(calculator, width, height);

        // A null painter means there is nothing to draw, so the response stays empty, just as it
        // does for a non-pop-up link.
        if(cglyph == null) {
            return;
        }

        JSONObject jo = new JSONObject();

        jo.put("title", popLink.getChartDigTitle());
        jo.put("iframe", new Tag("div").toHtml());
        jo.put("widget", EChartPaintUtils.createJSon4ChartPainter(cglyph, rpd, width, height));
        //宽高各放大50放一个去掉滚动条
        jo.put("width", width + DAILOGHEIGHT);
        // For a 400 by 300 link the dialog size is sent as 450 by 350.
        jo.put("height", height + DAILOGHEIGHT);

        PrintWriter jsonPW = WebUtils.createPrintWriter(res);
        jsonPW.print(jo);

        jsonPW.flush();
        jsonPW.close();
    }
}
