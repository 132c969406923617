/*
 * Answers read_page_setup_tpl by rendering the embedded pageSetup.cpt report, filled with the page
 * settings of one sheet of the session's workbook. actionCMD first checks that the session exists.
 * createPageParameterMap then reads that sheet's paper setting and turns its orientation, paper
 * size and margins into report parameters. Sizes and margins are given as millimetre values when
 * the locale is Locale.CHINA and as inch values for any other locale.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.page.stable.PaperSetting;
import com.fr.report.stable.ReportConstants;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.UNIT;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  读取打印预览Sheet页面设置对话框的模板。
 */
public class ReadPageSetUpTplAction implements ActionCMD {

    /**
     *  CMD操作符
     *
     *  @return  操作符是
     */
    public String getCMD() {
        return "read_page_setup_tpl";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception{
        ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

        // An expired or unknown session ID yields no session info; the error handler reports the
        // time-out and nothing else runs.
        if (sessionInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        Map pageParaMap = createPageParameterMap(sessionInfor, req, res);
        // The map built below supplies the report's parameters; it is empty when the sheet has no
        // paper setting.
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/core/dialog/pageSetup.cpt", new ShowWorkBookPolicy.Policy4Form(), pageParaMap));

    }

    //工作簿模板中的页面设置内容，设置为外部传入的参数。
    private Map createPageParameterMap(ReportSessionIDInfor sessionInfor, HttpServletRequest req, HttpServletResponse res) throws Exception{
        Map pageParaMap = new HashMap();
        // A reportIndex that is not a number throws NumberFormatException before any settings are
        // read.
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));

        ReportSettings reportSettings = sessionInfor.getReport2Show(reportIndex).getReportSettings();

        // A sheet without its own settings falls back to the shared default settings.
        if (reportSettings == null) {
            reportSettings = ReportSettings.DEFAULTSETTINGS;
        }

        PaperSetting pageSetup = reportSettings.getPaperSetting();
        // Without a paper setting the map is returned empty and does not even hold reportIndex.
        if (pageSetup == null) {
            return pageParaMap;
        }

        pageParaMap.put("reportIndex", new Integer(reportIndex));

        int orientation = pageSetup.getOrientation();
        // Orientation 0 sets portrait and any other value sets landscape, so exactly one of the
        // two is true.
        pageParaMap.put("portrait", new Boolean(orientation == 0));
        pageParaMap.put("landscape", new Boolean(orientation != 0));

        Locale locale = FRContext.getLocale();

        // Starts at 1, meaning custom paper, and becomes 0 only when the paper size equals a
        // predefined entry.
        int customPaper = 1;
        PaperSize ps = pageSetup.getPaperSize();

        //是否是是预定义
        for (int i = 0; i < ReportConstants.PaperSizeNameSizeArray.length; i++) {
            Object[] pnss = ReportConstants.PaperSizeNameSizeArray[i];

            if (ComparatorUtils.equals(ps, pnss[1])) {
                pageParaMap.put("paperSize", (String) pnss[0]);
                customPaper = 0;
                break;
            }
        }

        // user_width and user_height are filled even for predefined paper, in the unit chosen by
        // the locale.
        if (ComparatorUtils.equals(Locale.CHINA, locale)) {
            pageParaMap.put("user_width", Utils.convertNumberStringToString(new Float(ps.getWidth().toMMValue4Scale2())));
            pageParaMap.put("user_height", Utils.convertNumberStringToString(new Float(ps.getHeight().toMMValue4Scale2())));
        } else {
            pageParaMap.put("user_width", Utils.convertNumberStringToString(new Float(ps.getWidth().toINCHValue4Scale3())));
            pageParaMap.put("user_height", Utils.convertNumberStringToString(new Float(ps.getHeight().toINCHValue4Scale3())));

        }
        // customPaper is only ever 0 or 1, so exactly one of predefined and customed is true.
        pageParaMap.put("predefined", new Boolean(customPaper == 0));
        pageParaMap.put("customed", new Boolean(customPaper == 1));

        Margin margin = pageSetup.getMargin();
        // The four margins follow the same locale rule as the paper size.
        UNIT left = margin.getLeft();
        UNIT top = margin.getTop();
        UNIT right = margin.getRight();
        UNIT bottom = margin.getBottom();
        if (ComparatorUtils.equals(Locale.CHINA, locale)) {
            pageParaMap.put("margin_top", Utils.convertNumberStringToString(new Float(top.toMMValue4Scale2())));
            pageParaMap.put("margin_left", Utils.convertNumberStringToString(new Float(left.toMMValue4Scale2())));
            pageParaMap.put("margin_bottom", Utils.convertNumberStringToString(new Float(bottom.toMMValue4Scale2())));
            pageParaMap.put("margin_right", Utils.convertNumberStringToString(new Float(right.toMMValue4Scale2())));


        } else {
            pageParaMap.put("margin_top", Utils.convertNumberStringToString(new Float(top.toINCHValue4Scale3())));
            pageParaMap.put("margin_left", Utils.convertNumberStringToString(new Float(left.toINCHValue4Scale3())));
            pageParaMap.put("margin_bottom", Utils.convertNumberStringToString(new Float(bottom.toINCHValue4Scale3())));
            pageParaMap.put("margin_right", Utils.convertNumberStringToString(new Float(right.toINCHValue4Scale3())));
        }

        return pageParaMap;
    }
}
