/*
 * Collects the general server settings into one JSON object for the settings page, along with the
 * shared fr_platform_version, which the general save action later checks. The values come from the
 * ConfigManager singleton, the encoding constants, the system's printer names and the printers
 * stored in the global ReportWebAttr. The keys match the request parameters that the general save
 * action reads, plus option lists such as the encodings and log levels.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.json.JSONObject;
import com.fr.report.web.Printer;
import com.fr.stable.EncodeConstants;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Description: 获取FineReport服务器相关信息的Action
 */
public class ServerConfigGetInfoAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jo = new JSONObject();
        PrintWriter out = WebUtils.createPrintWriter(res);
        // The first read issues a version id; later reads return the same id until a save renews
        // it.
        if (ServerConfigService.PLATFORM_VERSIONID == -1L) {
            //给个默认的版本id
            ServerConfigService.PLATFORM_VERSIONID = new Date().getTime();
        }
        jo.put("fr_platform_version", ServerConfigService.PLATFORM_VERSIONID);
        // Fixed folder names, sent as they are and not read from the configuration.
        String reportletsName = "reportlets";
        String resourcesName = "resources";
        String serverCharSet = ConfigManager.getInstance().getServerCharset();
        // The full list of selectable encodings, so the page can offer serverCharSet as a choice.
        String[] encodingArray = EncodeConstants.ENCODING_ARRAY;
        String serverletMapping = ConfigManager.getInstance().getServletMapping();
        boolean isSupportGzip = ConfigManager.getInstance().isSupportGzip();
        boolean isDownChromeFrameInLocal = ConfigManager.getInstance().isDownChromeFrameInLocal();
        boolean isLicUseLock = ConfigManager.getInstance().isLicUseLock();
        boolean isPopupFlashPrintSetting = ConfigManager.getInstance().isPopupFlashPrintSetting();
        boolean isFitPaper = ConfigManager.getInstance().isFitPaper();
        boolean isPopupPdfPrintSetting = ConfigManager.getInstance().isPopupPdfPrintSetting();
        boolean isPopupAppletPrintSetting = ConfigManager.getInstance().isPopupAppletPrintSetting();
        // The page offers only these three levels, though the save action's Level.parse would
        // accept others.
        Level[] logLevels = new Level[]{Level.SEVERE, Level.WARNING, Level.INFO};
        Level serverLogLevel = ConfigManager.getInstance().getServerLogLevel();
        // All printers the server's system knows of; serverActivePrinterList below is the subset
        // chosen for use.
        String[] serverPrinterList = BaseUtils.getSystemPrinterNameArray();
        ReportWebAttr rwa = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        Printer printer = (rwa == null ? null : rwa.getPrinter());
        // With no ReportWebAttr, or no Printer set on it, this falls back to an empty array, so
        // the key is always present.
        String[] serverActivePrinterList = (printer != null ? printer.getPrinters() : new String[0]);
        jo.put("reportletsName", reportletsName);
        jo.put("resourcesName", resourcesName);
        jo.put("serverCharSet", serverCharSet);
        jo.put("encodingArray", encodingArray);
        jo.put("serverletMapping", serverletMapping);
        jo.put("isSupportGzip", isSupportGzip);
        jo.put("isDownChromeFrameInLocal", isDownChromeFrameInLocal);
        jo.put("isLicUseLock", isLicUseLock);
        jo.put("isPopupFlashPrintSetting", isPopupFlashPrintSetting);
        jo.put("isFitPaper", isFitPaper);
        jo.put("isPopupPdfPrintSetting", isPopupPdfPrintSetting);
        jo.put("isPopupAppletPrintSetting", isPopupAppletPrintSetting);
        jo.put("LOG_LEVELS", logLevels);
        jo.put("serverLogLevel", serverLogLevel);
        jo.put("serverPrinterList", serverPrinterList);
        // The page sends this list back to the save action as names each followed by a comma.
        jo.put("serverActivePrinterList", serverActivePrinterList);
        out.print(jo);
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "sc_get_configinfo";
    }

}
