/*
 * Handles "widget" requests for widget sessions. It resolves the widget the session inspects from
 * the request and writes the JSON data of a field editor as the response.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.NameWidget;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetManager;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WidgetService extends NoOPService {

    @Override
    public String actionOP() {
        return "widget";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        // Sessions that are not widget sessions get no output from this method.
        if (sessionIDInfor instanceof WidgetSessionIDInfor) {
            Widget widget = ((WidgetSessionIDInfor) sessionIDInfor).inspectWidget(req, res);
            // A null widget ends processing here without writing anything.
            if (widget == null) {
                return;
            }
            if (widget instanceof NameWidget) {
                // A NameWidget is replaced by the widget built from the configuration registered
                // under its name.
                widget = WidgetManager.getInstance().getWidgetConfig(((NameWidget) widget).getName()).toWidget();
            }
            // Only field editors produce data. For any other widget type nothing is written.
            if (widget instanceof FieldEditor) {
                Calculator calculator = sessionIDInfor.createSessionCalculator(req, res);
                JSONArray data = ((FieldEditor) widget).createJSONData(sessionIDInfor, calculator, req);
                PrintWriter writer = WebUtils.createPrintWriter(res);
                writer.print(BaseUtils.jsonEncode(data));
                writer.flush();
                writer.close();
            }
        }
    }
}
