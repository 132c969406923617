/*
 * Re-renders one widget after its settings change. The posted config is parsed into a new widget,
 * which replaces the widget of the same name in the session's report. That single widget is then
 * built into a workbook and written back as HTML. Optional filter values and a selected switchable
 * dimension are applied to the new widget along the way.
 */
package com.fr.bi.web.services;

import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.BIReport;
import com.fr.bi.report.widget.BIWidget;
import com.fr.bi.util.BIWidgetUtils;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIWidgetSettingAction implements ActionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfo) throws Exception {
        BIDesignSessionIDInfo sessionIDInfor = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionIDInfo);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper errorHelper = ErrorHandlerHelper.getErrorHandler();
            errorHelper.error(req, res, new StringBuffer().append("Reportlet SessionID: \"").append(sessionIDInfo).append("\" time out.").toString());
            return;
        }

        String reportConfig = WebUtils.getHTTPRequestParameter(req, "config");
        //传入特殊的构件展示维度
        String sd = WebUtils.getHTTPRequestParameter(req, "specified_dimension_values");
        String s = WebUtils.getHTTPRequestParameter(req, "selected_switchable_dimension");
        JSONObject jo = new JSONObject(reportConfig);
        // The name ties the new widget to its slot, and it is looked up again by name for both
        // setWidget and createWorkBook.
        String wn = jo.getString("name");

        BIWidget w = BIWidgetUtils.parseWidget(jo, ServiceUtils.getCurrentUserID(req));
        w.setSelectedSwitchable(s);
        BIReport targetWidget = sessionIDInfor.getBIReport();
        targetWidget.setWidget(targetWidget.getWidgetIndexByName(wn), w);
        // Filters are parsed only when specified_dimension_values is non-blank, and this happens
        // after setWidget, on the same widget object w.
        if (StringUtils.isNotBlank(sd)) {
            w.parseFilter(new JSONArray(sd));
        }

        WorkBook book = targetWidget.createWorkBook(targetWidget.getWidgetIndexByName(wn), sessionIDInfo);
        ReportRepositoryDeal reportRepositoryDeal = new ReportRepositoryDeal(req, sessionIDInfor, 96);


        try {
            // Only a missing-privilege failure from building the tag is caught, and the client
            // then receives the plain text no_privilege instead of HTML. Any other exception
            // propagates.
            Tag tag = sessionIDInfor.createTagByWorkBook(wn, book, reportRepositoryDeal,0);
            PrintWriter printWriter = WebUtils.createPrintWriter(res);
            printWriter.write(tag.toHtml());
            printWriter.flush();
            printWriter.close();
        } catch (NoneAccessablePrivilegeException e) {
            PrintWriter printWriter = WebUtils.createPrintWriter(res);
            printWriter.write("no_privilege");
            printWriter.flush();
            printWriter.close();
        }


    }

    @Override
    public String getCMD() {
        return "bi_widget_setting";
    }
}
