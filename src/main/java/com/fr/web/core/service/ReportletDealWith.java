/*
 * Static helpers that turn a reportlet request into its HTML page or hand it off to another
 * handler. dealWithReportlet first resolves a session ID, then routes to JMeter handling, PDF
 * print, export or page rendering; dealWithEmbeddedReportlet goes straight to page rendering.
 * dealWithPageHtml builds the template context, turns off browser caching and chooses the edit,
 * simple-sheet or page path. dealWithPageTemplate then picks the concrete page template from the
 * parameter-UI need, the debug flag, the browser and the session policy.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.ComparatorUtils;
import com.fr.general.VT4FR;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.web.Browser;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.EmbeddedTplReportlet;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ReportletService中部分操作的封装
 */
public class ReportletDealWith {

    private ReportletDealWith() {
    }

    public static void dealWithReportlet(HttpServletRequest req, HttpServletResponse resp,
                                         Weblet reportlet, boolean isPreEmbedded) throws Exception {
        // 先尝试获得sessionID信息
        String sessionID = SessionDealWith.generateSessionID(req, resp, reportlet);

        // A missing or unknown session ends the request without writing anything here.
        if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
            return;
        }

        // Checked in order: the JMeter marker wins over format, and format wins over op.
        if (req.getParameter("__isjmeter__") != null) {
            JMeterService.dealWithJMeter(sessionID, req, resp);
        } else if (WebUtils.getHTTPRequestParameter(req, "format") != null) {
            String format = WebUtils.getHTTPRequestParameter(req, "format");
            if (ComparatorUtils.equals(format, "pdfprint")) {
                PDFPrintPrintAction.dealWidthPrint(req, resp);
            } else {
                // Only the exact string true turns on embedding.
                boolean __embed__ = "true".equals(WebUtils.getHTTPRequestParameter(req, "__embed__"));
                ExportService.dealWithExport(req, resp, sessionID, __embed__);

            }
        } else {
            String op = WebUtils.getHTTPRequestParameter(req, "op");
            boolean isEdit = ComparatorUtils.equals("edit", op);
            boolean isSimpleSheet = "simplesheet".equals(op);
            // 显示参数界面
            boolean isDisplayParaUI = !isPreEmbedded && (StringUtils.isBlank(op) ||
                    ComparatorUtils.equals("preview", op) ||
                    ComparatorUtils.equals("page", op) ||
                    (
                            !ComparatorUtils.equals("edit", op) &&
                                    !ComparatorUtils.equals("form", op) &&
                                    !ComparatorUtils.equals("sheet", op) &&
                                    !ComparatorUtils.equals("view", op) &&
                                    !ComparatorUtils.equals("write", op)
                    )
            );
            boolean isFullPage = ComparatorUtils.equals("write", op);
            // isDisplayParaUI is always false when pre-embedded. Otherwise it is true for a blank
            // op, preview, page, or any op outside edit, form, sheet, view and write; for example,
            // op=write gives false and op=abc gives true.
            dealWithPageHtml(req, resp, isEdit, isSimpleSheet, sessionID, isDisplayParaUI, isFullPage);
        }
    }

    /**
     * Embedded reportlets never take the edit or simple-sheet path, and they show the parameter UI
     * only under the page policy.
     */
    public static void dealWithEmbeddedReportlet(HttpServletRequest req, HttpServletResponse resp, EmbeddedTplReportlet reportlet) throws Exception {
        String sessionID = SessionDealWith.generateSessionID(req, resp, reportlet);
        if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
            return;
        }

        boolean display = false;
        if (reportlet.getPolicy() instanceof ShowWorkBookPolicy.Policy4Page) {
            display = true;
        }
        dealWithPageHtml(req, resp, false, false, sessionID, display, false);
    }

    private static void dealWithPageHtml(HttpServletRequest req, HttpServletResponse resp, boolean isEdit, boolean isSimpleSheet, String sessionID, boolean isDisplayParaUI, boolean isFullPage) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // If the session info has gone, nothing is written.
        if (sessionIDInfor == null) {
            return;
        }
        Map context = null;

        // Edit mode builds its context from the edit helper; every other mode, simple sheet
        // included, uses the page context.
        if (isEdit) {
            context = ReportWebUtils.context4EditTpl(req, sessionIDInfor);
        } else {
            context = ReportWebUtils.context4PageTpl(req, sessionIDInfor);
        }
        // 以下代码把浏览器的缓存给禁掉. Pagma是HTTP1.0的东西
        resp.setHeader("Pragma", "No-cache");
        // Cache-Control是HTTP1.1的. no-cache是指不能在本机做缓存.
        // no-store则指任何地方都不能缓存.
        resp.setHeader("Cache-Control", "no-cache, no-store");
        // Expires是相应的过期时间, 设为过去的时间使页面立即过期.
        resp.setDateHeader("Expires", -10L);

        // Rendering failures are logged rather than thrown, so the caller sees normal completion.
        try {
            if (isEdit) {
                WebUtils.writeOutTemplate("/com/fr/web/core/edit.html", resp, context);
            } else if (isSimpleSheet) {
                SimpleSheetService.dealWithSimpleSheet(sessionIDInfor, req, resp, context);
            } else {
                dealWithPageTemplate(req, resp, context, isDisplayParaUI, sessionIDInfor);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    public static void dealWithPageTemplate(HttpServletRequest req, HttpServletResponse resp, Map context, boolean isDisplayParaUI, ReportSessionIDInfor sessionIDInfor) throws IOException {

        // 这里直接通过浏览器的userAgent进行判断
        // IE的userAgent包含MSIE, Firefox的userAgent包含	Firefox ,Google chrom的userAgent包含 Safair
        // Opear的userAgent包含Opera
        if (isDisplayParaUI && Browser.resolve(req).shouldCheckHTMLType()) {
            // When the parameter UI is needed and the browser wants the HTML type check, the page2
            // templates are used. The debug variant is chosen when __isdebug__ is present with any
            // value.
            if (req.getParameter("__isdebug__") != null) {
                WebUtils.writeOutTemplate("/com/fr/web/core/page_debug2.html", resp, context);

            } else {
                WebUtils.writeOutTemplate("/com/fr/web/core/page2.html", resp, context);
            }
        } else {
            if (req.getParameter("__isdebug__") != null) {
                WebUtils.writeOutTemplate("/com/fr/web/core/page_debug.html", resp, context);
            } else {
                if (WebUtils.isMobileBrowser(req)) {
                    if (sessionIDInfor != null) {

                        // Null when the session has no workbook definition, which skips the
                        // parameter-window check.
                        ReportParameterAttr reportParameterAttr = sessionIDInfor.getWorkBookDefine() == null ? null : sessionIDInfor.getWorkBookDefine().getReportParameterAttr();
                        Object pi = context.get("__pi__");
                        // A __pi__ value of false, in any letter case, suppresses the parameter
                        // window; a missing __pi__ does not.
                        if ((pi == null || !"false".equalsIgnoreCase(pi.toString())) && reportParameterAttr != null) {
                            ParameterUI parameterUI = reportParameterAttr.getParameterUI();
                            // The no-scale mobile template needs the parameter-interface feature,
                            // the window flag and a parameter UI all present. The early return
                            // keeps any other template from being written.
                            boolean isShowWindow = VT4FR.PARAMETER_INTERFACE.support() && reportParameterAttr.isShowWindow() && parameterUI != null;
                            if (isShowWindow) {
                                WebUtils.writeOutTemplate("/com/fr/web/mobile/core/mpage_noscale.html", resp, context);
                                return;
                            }
                        }
                    }
                    // Write-policy sessions get the no-min-scale mobile page; all other policies
                    // get the default mobile page.
                    if (sessionIDInfor.getPolicy() instanceof ShowWorkBookPolicy.Policy4Write) {
                        WebUtils.writeOutTemplate("/com/fr/web/mobile/core/mpage_nominscale.html", resp, context);
                    } else {
                        WebUtils.writeOutTemplate("/com/fr/web/mobile/core/mpage.html", resp, context);
                    }
                } else {
                    WebUtils.writeOutTemplate("/com/fr/web/core/page.html", resp, context);
                }
            }
        }
    }
}
