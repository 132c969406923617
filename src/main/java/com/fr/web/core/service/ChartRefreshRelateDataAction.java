/*
 * Handles the "refresh_relate_data" command, which repaints one chart of the session's first
 * report with freshly calculated data and writes it out through writeOutChartRelateJS. The chart
 * is named by a decoded chartID that starts with "Cells__" for a cell chart or "Float__" for a
 * floating element. The part after that prefix is split on "__" to find the element and to rebuild
 * the painter's ID. The stored ChartCollection is cloned before painting, so values calculated for
 * this request do not change the report definition. isCheckGo runs first and stops the call for a
 * missing or non-report session.
 */
package com.fr.web.core.service;

import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.report.ECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChartRefreshRelateDataAction extends ReportRelateChartAction implements ActionCMD {

    @Override
    public String getCMD() {
        return "refresh_relate_data";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String SessionID) throws Exception {
        // The session is fetched here and again inside isCheckGo by the same ID; only the copy
        // fetched here is used afterwards.
        SessionIDInfor inf = SessionDealWith.getSessionIDInfor(SessionID);
        if (isCheckGo(req, res, SessionID)) {
            return;
        }
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) inf;
        ReportRepositoryDeal rpd = new ReportRepositoryDeal(req, sessionIDInfor, 96);

        // Sizes may arrive as decimals and are truncated, so "300.8" becomes 300.
        int width = (int) Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "chartWidth"));
        int height = (int) Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "chartHeight"));
        String chartID = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "chartID"));

        //Cells__12,13__chart__0__1用于层次
        String simpleID = chartID.substring(7); //12,13__chart__0__1
        // Both prefixes are 7 characters long, so substring(7) works for either, and for the
        // example ids becomes {"12,13", "chart", "0", "1"}.
        String[] ids = simpleID.split("__");

        //目前reload就只支持某个特定的report
        ECReport report =  (ECReport)sessionIDInfor.getWorkBookDefine().getReport(0);
        ChartPainter cglyph = null;
        // The Calculator is built once, before the prefix is examined, and serves whichever branch
        // is taken.
        Calculator calculator = createCalculatorFormRepo(req, res, inf, rpd);

        if (chartID.startsWith("Cells__")) {
            // ids[0] is parsed as a cell reference, and the painter ID is rebuilt from only the
            // first three parts, so the example ID comes back as "Cells__12,13__chart__0" without
            // its last part.
            ColumnRow cr = ColumnRow.valueOf(ids[0]);
            CellElement cellElement = report.getCellElement(cr.getColumn(), cr.getRow());
            // A cell whose value is not a chart ends the call with no response written.
            if (!(cellElement.getValue() instanceof ChartCollection)) {
                return;
            }
            //深度clone出来
            ChartCollection tmpCC = (ChartCollection)((ChartCollection)cellElement.getValue()).clone();

            cglyph = tmpCC.createChartPainterWithCCAndDealFormual(calculator, width, height);
            cglyph.setID(new StringBuffer().append("Cells__").append(ids[0]).append("__").append(ids[1]).append("__").append(ids[2]).toString());
        } else if (chartID.startsWith("Float__")) {
            // For floating elements ids[0] is the element's name and the ID keeps only two parts,
            // so "Float__X__0__1" is rebuilt as "Float__X__0".
            FloatElement floatElement = report.getFloatElement(ids[0]);
            if (!(floatElement.getValue() instanceof ChartCollection)) {
                return;
            }

            ChartCollection tmpCC = (ChartCollection)((ChartCollection)floatElement.getValue()).clone();

            cglyph = tmpCC.createChartPainterWithCCAndDealFormual(calculator, width, height);
            cglyph.setID(new StringBuffer().append("Float__").append(ids[0]).append("__").append(ids[1]).toString());
        }

        writeOutChartRelateJS(res, rpd, cglyph);
    }

    /**
     * 是否检查通过
     * @param req 请求
     * @param res 响应
     * @param sessionIDInfor 请求参数
     * @return 是否检查结束
     */
    private boolean isCheckGo(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) {
        //总之，若session超时退出
        SessionIDInfor inf = SessionDealWith.getSessionIDInfor(sessionIDInfor);
        if (inf == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res,
                    new StringBuffer().append("SessionID: \"").append(
                            sessionIDInfor).append("\" time out.").toString());
            return true;
        }
        //简化单报表的情况
        if (!(inf instanceof ReportSessionIDInfor)) {
            // A live session of any other kind also returns true but without an error message, so
            // actionCMD stops silently; only a ReportSessionIDInfor gets false and lets the
            // refresh continue.
            return true;
        }

        return false;
    }

}
