/*
 * Renders the loading page for a report view type. dealWithLoading gathers the sheet tabs, the
 * parameter panel settings, the browser background and the script for the view type into a map. It
 * then fills loading.tpl into the given writer and closes that writer. config4ParameterPanel
 * builds the panel settings from the workbook's parameter attributes, and
 * getSingleSheetReporIndex4PrintPreview reads the single-sheet flags of a print preview request.
 * All report data comes from the ReportSession held by the repository.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.TemplateUtils;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.ComparatorUtils;
import com.fr.general.VT4FR;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.report.core.ReportUtils;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportSession;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 *  基层服务.
 */
public abstract class RTypeService {
        /**
         * rtype picks both the script resource and whether sheets are listed. isModel is passed on
         * as the isPDF flag of config4ParameterPanel, so false yields an empty panel object.
         */
        public static void dealWithLoading(Repository repo, PrintWriter out, String rtype, boolean isModel) throws Exception{
        Map templateParaMap = new HashMap();

        templateParaMap.put("rtype", rtype);

        // For page and preview the count stays -1, so the loop adds no sheets and the session is
        // never asked for a count.
        int reportNum = -1;

        if (!ComparatorUtils.equals("page", rtype) && !ComparatorUtils.equals("preview", rtype)) {
            reportNum = ((ReportSession) RepositoryHelper.getSessionIDInfor(repo)).getReportCount();
        }

        JSONArray sheets = new JSONArray();

        for (int i = 0; i < reportNum; i++) {

            String sheetName = ((ReportSession) RepositoryHelper.getSessionIDInfor(repo)).getReportName(i);

            JSONObject jo = new JSONObject();

            // The id joins the sheet name and its index: sheet Sales at index 2 gets id Sales2.
            // This keeps the ids of sheets with the same name apart.
            jo.put("id", sheetName + i).put("lazyload", true).put("closable", true).put("title", sheetName);

            sheets.put(jo);
        }

        //sheets
        templateParaMap.put("sheets", sheets);

        //参数面板
        templateParaMap.put("param", config4ParameterPanel(repo, isModel));

        //浏览器背景色设置
        templateParaMap.put("browserbg", BaseHTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(((ReportSession) RepositoryHelper.getSessionIDInfor(repo)).getContextBook()), repo));

        //凸显某一种展现形式。
        String jsFileName = "/com/fr/web/core/js/" + rtype + ".js";
        // Read for every rtype; for bi this first result is replaced by the script under the bi
        // path.
        String rtypeJSContent = BaseUtils.readResourceAsString(jsFileName);

        if ("bi".equalsIgnoreCase(rtype)){
            jsFileName = "/com/fr/bi/web/js/" + rtype + ".js";
            rtypeJSContent = BaseUtils.readResourceAsString(jsFileName);
        }

        templateParaMap.put("rtype_js", rtypeJSContent);

        if (ComparatorUtils.equals("preview", rtype)) {
            //当只保留当前Sheet的时候
            int selectedIndex = getSingleSheetReporIndex4PrintPreview(repo);
            // A negative index, such as the -1 returned when the flag is not TRUE, leaves both
            // template keys unset.
            if (selectedIndex >= 0) {
                templateParaMap.put("__singlesheet__", new Boolean(true));
                templateParaMap.put("reportIndex", new Integer(selectedIndex));
            }
        }
        String templateLocation = "/com/fr/web/core/tpl/loading.tpl";

        TemplateUtils.dealWithTemplate(templateLocation, out, templateParaMap);

        // The writer passed in by the caller is closed here.
        out.flush();
        out.close();
    }

    /**
     * Returns the parsed reportIndex parameter only when __singlesheet__ equals TRUE, ignoring
     * case; parseInt throws NumberFormatException if that index is not a number.
     */
    private static int getSingleSheetReporIndex4PrintPreview(Repository repository) {
        String prints = repository.getHttpServletReques().getParameter("__singlesheet__");

        if ("TRUE".equalsIgnoreCase(prints)) {
            String selectedIndex = WebUtils.getHTTPRequestParameter(repository.getHttpServletReques(), "reportIndex");
            return Integer.parseInt(selectedIndex);
        } else {
            return -1;
        }
    }

    /*
     * 配置参数面板
     */
    public static JSONObject config4ParameterPanel(Repository repository, boolean isPDF) throws JSONException {

        // Returns an empty object unless all of these hold: isPDF is true, the workbook define and
        // its parameter attributes exist, PARAMETER_INTERFACE is supported, the window is shown,
        // and a parameter UI is set.
        ReportSession impl = (ReportSession) RepositoryHelper.getSessionIDInfor(repository);

        ReportParameterAttr attr = impl.getWorkBookDefine() == null ? null : impl.getWorkBookDefine().getReportParameterAttr();

        if (!isPDF || attr == null) {
            return new JSONObject();
        }

        ParameterUI ui = attr.getParameterUI();
        if (VT4FR.PARAMETER_INTERFACE.support() && attr.isShowWindow() && ui != null) {
            JSONObject jo = new JSONObject();
            jo.put("showType", attr.getWindowPosition());
            jo.put("alignLocation", attr.getAlign());
            // The window title is sent only when the window position is 0.
            if (attr.getWindowPosition() == 0 ) {
                jo.put("paramWindowTitle", attr.getParameterWindowTitle());
            }

            jo.put("delay", attr.isDelayPlaying());
            jo.put("parambg", BaseHTMLWriterUtils.jsonBackground(attr.getBackground(), repository));

            // The assembled settings go to the parameter UI, and its result, not jo itself, is
            // returned.
            return ui.excutedFormJS(repository, jo);
        } else {
            return new JSONObject();
        }
    }
}
