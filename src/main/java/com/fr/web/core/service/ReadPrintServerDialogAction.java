/*
 * Answers read_print_server_dialog by listing the session's server printers as an HTML select
 * element and filling the printServer.html template with it. The pn request parameter, when
 * present, is passed on as pageIndex.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  读取打印服务器对话框的模板。
 */
public class ReadPrintServerDialogAction implements ActionCMD {
    /**
     *  CMD操作符
     *
     *  @return  操作符
     */
    public String getCMD() {
        return "read_print_server_dialog";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception{
        ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An expired or unknown session ID is reported as a time-out through the error handler,
        // and no dialog is written.
        if (sessionInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        String[] printerNames = sessionInfor.getServerPrinterNames();
        StringBuffer printerNameSB = new StringBuffer();
        printerNameSB.append("<select name='serverPrinter' style='width:360px'>");
        // Builds one option per printer name, using the name as both value and label, and marks
        // the first as selected. Names P1 and P2 give <option value='P1' selected
        // >P1</option><option value='P2'>P2</option>. With no printers the select has no options.
        for (int i = 0; i < printerNames.length; i++) {
            String name = printerNames[i];
            String selected = "";
            if (i == 0) {
                selected = " selected ";
            }
            printerNameSB.append("<option value='");
            printerNameSB.append(name);
            printerNameSB.append('\'');
            printerNameSB.append(selected);
            printerNameSB.append('>');
            printerNameSB.append(name);
            printerNameSB.append("</option>");
        }
        printerNameSB.append("</select>");

        Map map = new HashMap();
        // The StringBuffer itself is stored in the map, not a String copy.
        map.put("PrinterServerNameList", printerNameSB);

        String pageNumber = WebUtils.getHTTPRequestParameter(req, "pn");
        // Without pn the template gets no pageIndex entry.
        if (pageNumber != null) {
            map.put("pageIndex", pageNumber);
        }
        WebUtils.writeOutTemplate("/com/fr/web/core/dialog/printServer.html", res, map);
    }
}
