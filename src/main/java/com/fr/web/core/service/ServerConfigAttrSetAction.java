/*
 * Handles the save of the general server settings: charset, servlet mapping, gzip, license lock,
 * print pop-up and fit-paper flags, log level and the list of active printers. The client's
 * fr_platform_version must equal the shared ServerConfigService.PLATFORM_VERSIONID, or the call
 * prints -1 and changes nothing. On a match the id is renewed, every setting is copied from the
 * request into the ConfigManager singleton, and the ConfigManager is written out through the
 * current environment. The reply is "success", or the message of a caught JSONException.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.report.web.Printer;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Description: 设置系统参数属性的Action
 */
public class ServerConfigAttrSetAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);

        //单独提取出来，验证前端的版本和后台是否相同
        String fr_platform_version = WebUtils.getHTTPRequestParameter(req, "fr_platform_version");

        long front_fr_platform_version = Long.parseLong(fr_platform_version);

        // A version check: the id the page got from a read action must still be current. On a
        // match, the next line replaces the shared id with the current time in milliseconds. A
        // second page still holding the old id then gets -1 instead of overwriting this save.
        if (ServerConfigService.PLATFORM_VERSIONID != front_fr_platform_version) {
            out.print(-1);
            out.flush();
            out.close();
            return;
        }

        //先给个默认的版本id
        ServerConfigService.PLATFORM_VERSIONID = new Date().getTime();

        String result = "success";

        try {
            ConfigManager.getInstance().setServerCharset(WebUtils.getHTTPRequestParameter(req, "serverCharSet"));
            ConfigManager.getInstance().setServletMapping(WebUtils.getHTTPRequestParameter(req, "serverletMapping"));
            ConfigManager.getInstance().setSupportGzip(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isSupportGzip")));
            ConfigManager.getInstance().setLicUseLock(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isLicUseLock")));
            ConfigManager.getInstance().setPopupFlashPrintSetting(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isPopupFlashPrintSetting")));
            ConfigManager.getInstance().setFitPaper(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isFitPaper")));
            ConfigManager.getInstance().setPopupPdfPrintSetting(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isPopupPdfPrintSetting")));
            ConfigManager.getInstance().setPopupAppletPrintSetting(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isPopupAppletPrintSetting")));
            // Level.parse takes a level name such as "INFO" or a numeric value such as "800", and
            // yields the same level for both.
            Level logLevel = Level.parse(WebUtils.getHTTPRequestParameter(req, "serverLogLevel"));
            // Stored in the configuration, and on the next line also applied to the running
            // logger, so the new level takes effect without a restart.
            ConfigManager.getInstance().setServerLogLevel(logLevel);
            //立即生效
            FRContext.getLogger().setLogLevel(logLevel);

            String serverActivePrinterList = WebUtils.getHTTPRequestParameter(req, "serverActivePrinterList");
            String[] serverActivePrinterListArray = new String[0];
            if (!serverActivePrinterList.equals("")) {
                // The client sends each printer name followed by a comma, so the last character is
                // dropped before splitting: "P1,P2," becomes "P1,P2" and then {"P1","P2"}. An
                // empty string leaves the array empty.
                serverActivePrinterList = serverActivePrinterList.substring(0, serverActivePrinterList.length() - 1);
                serverActivePrinterListArray = serverActivePrinterList.split(",");
            }
            // If no global ReportWebAttr exists yet, one is created and registered, so the printer
            // list below has somewhere to live in the configuration.
            ReportWebAttr rwa = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
            if (rwa == null) {
                rwa = new ReportWebAttr();
                ConfigManager.getInstance().putGlobalAttribute(ReportWebAttr.class, rwa);
            }
            // A fresh Printer replaces any earlier one, so the submitted list overwrites the old
            // active printers rather than merging with them.
            Printer printer = new Printer();
            rwa.setPrinter(printer);
            printer.setPrinters(serverActivePrinterListArray);
            // Writes the ConfigManager, now holding every change above, out through the current
            // environment.
            FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);

            result = e.getMessage();
        }

        // The body is "success", or the caught exception's message.
        out.write(result);
        out.flush();
        out.close();
    }


    @Override
    public String getCMD() {
        return "sc_configattr_set";
    }

}
