/*
 * Serves report export: it finds the report session from the session ID, reads the request's
 * "format" and "extype" parameters, and picks an exporter and its record type. Before the exporter
 * is built it sets the response content headers with a browser-encoded download name. It then
 * streams the session's report into the response through LogUtils.exportAndLogRecord and closes
 * the stream. A PDF request stores its print flag in the session attribute "genpdfprint", and the
 * method sets that attribute back to false once the export has run.
 */
package com.fr.web.core.service;

import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;
import com.fr.io.exporter.AbstractAppExporter;
import com.fr.io.exporter.CPTExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.io.exporter.LargeDataPageExcelExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.PDFExporter2;
import com.fr.io.exporter.PageExcelExporter;
import com.fr.io.exporter.PageToSheetExcelExporter;
import com.fr.io.exporter.SVGExporter;
import com.fr.io.exporter.TextExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.log.LogUtils;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.core.calc.result.CalcTemplateReport;
import com.fr.report.core.calc.result.CalcDataReport;
import com.fr.report.core.ReportUtils;
import com.fr.stable.StringUtils;
import com.fr.web.Browser;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.utils.ExportUtils;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 申明导出业务对象.
 */

public class ExportService extends NoOPService {

    public String actionOP() {
        return "export";
    }

    /**
     * 处理报表
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionId) throws Exception {
        // Passes false for isPDFPrint, so setPDFContent is never told this is a print; the PDF
        // print flag is read later from the "isPDFPrint" request parameter instead.
        dealWithExport(req, res, sessionId, false);
    }

    /**
     * 设置导出时的response.
     * 
     * @param res
     *            HttpServletResponse.
     */
    public static void dealResponse4Export(HttpServletResponse res) {
        res.setHeader("Cache-Control", "public");
        res.setHeader("Cache-Control", "max-age=3");
        res.reset();
    }

    /**
     * 处理导出的请求
     * 
     * @param req
     *            HttpServletRequest.
     * @param res
     *            HttpServletResponse.
     * @param sessionID
     *            sessionID.
     * @param isPDFPrint
     *            是否是PDF打印
     * @throws Exception
     *             获取输出流等操作出错时抛出
     */
    public static void dealWithExport(HttpServletRequest req, HttpServletResponse res, String sessionID,
            boolean isPDFPrint) throws Exception {
        // Callers may pass null, and the ID is then taken from the "sessionID" request parameter.
        if (sessionID == null) {
            sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        }
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown or expired session ends the request without writing a body or calling the
        // error handler.
        if (sessionIDInfor == null) {
            return;
        }
        // This runs before any content header is set, because HttpServletResponse.reset() discards
        // headers already set; calling it later would erase the content type and download name.
        dealResponse4Export(res);
        String format = WebUtils.getHTTPRequestParameter(req, "format");
        String file_name = WebUtils.getHTTPRequestParameter(req, "__filename__");
        // The download name comes from the first of these that is non-null: the request's
        // "__filename__", the session parameter "__filename__", or the web title. Whitespace in
        // the title becomes underscores, so "Sales Report 1" gives "Sales_Report_1".
        if (file_name == null) {
            file_name = (String) sessionIDInfor.getParameterValue("__filename__");
        }
        if (file_name == null) {
            file_name = sessionIDInfor.getWebTitle();
            file_name = file_name.replaceAll("\\s", "_");
        }
        Browser browser = Browser.resolve(req);
        file_name = browser.getEncodedFileName4Download(file_name);
        String ex_type;
        DeclareRecordType eType;

        AbstractAppExporter exporter;
        // Format names are compared without regard to case, so "pdf", "Pdf" and "PDF" all take
        // this branch.
        if (format.equalsIgnoreCase("PDF")) {
            ExportUtils.setPDFContent(res, file_name, isPDFPrint);
            ex_type = WebUtils.getHTTPRequestParameter(req, "extype");
            // Printing is on only when the "isPDFPrint" parameter equals "true"; a missing or
            // other value means a plain PDF download.
            boolean isPrint = ComparatorUtils.equals(
                    WebUtils.getHTTPRequestParameter(req, "isPDFPrint"), "true");
            sessionIDInfor.setAttribute("genpdfprint", new Boolean(isPrint));
            if (isPrint) {
                // 记录打印信息
                LogUtils.recordPrintInfo(sessionIDInfor.getBookPath(),
                        sessionIDInfor.getParameterMap4Execute4Consisent(), DeclareRecordType.PRINT_TYPE_PDF,
                        sessionIDInfor);

                if (!Browser.resolve(req).isIE()) {
                    FRContext.getLogger().error(Inter.getLocText("NS_print_pdf"));
                }
            }

            float[] pageOffset = new SetPrinterOffsetService().getOffsetBySessionIDInfor(sessionIDInfor);
            // The configured printer offset applies only to printing; a plain PDF download gets a
            // zero offset {0, 0}.
            sessionIDInfor.setoffset(isPrint ? pageOffset : new float[2]);

            // An extype of "rs" selects PDFExporter2; any other value, including none, selects
            // PDFExporter.
            if ("rs".equals(ex_type)) {
                exporter = new PDFExporter2(isPrint);
            } else {
                exporter = new PDFExporter(isPrint);
            }
            eType = DeclareRecordType.EXPORT_TYPE_PDF;
        } else if (format.equalsIgnoreCase("Excel")) {
            ex_type = WebUtils.getHTTPRequestParameter(req, "extype");
            ResultWorkBook t_report2show = sessionIDInfor.getWorkBook2Show();
            boolean isOriginal = true;
            // 遇到这两类报表时，除分页分sheet外都改为大数据分页导出
            for (int i = 0; i < t_report2show.getReportCount(); i++) {
                if (t_report2show.getReport(i) instanceof CalcTemplateReport
                        || t_report2show.getReport(i) instanceof CalcDataReport) {
                    if ("simple".equals(ex_type)) {
                        isOriginal = false;
                    }
                    if (!"sheet".equals(ex_type)) {
                        ex_type = "ldpage";
                    }
                    break;
                }
            }
            if ("ldpage".equals(ex_type)) {
                // Large-data export goes out as a zip, so zip headers are set instead of Excel
                // ones.
                ExportUtils.setZipContext(res, file_name, browser.shouldSetContentTypeOnZipDownload());
                exporter = new LargeDataPageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionIDInfor.getContextBook()),isOriginal);
                eType = DeclareRecordType.EXPORT_TYPE_EXCEL_LARGE;
            } else {

                /**
                 * 下载的文件可以使用Excel2007 可以直接读取.
                 */
                if (ExcelUtils.checkPOIJarExist()) {
                    ExportUtils.setExcel2007Content(res, file_name);
                } else {
                    ExportUtils.setExcelContent(res, file_name);
                }
                if ("simple".equals(ex_type)) {
                    exporter = new ExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionIDInfor.getContextBook()));
                    eType = DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
                } else if ("sheet".equals(ex_type)) {
                    exporter = new PageToSheetExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionIDInfor.getContextBook()));
                    eType = DeclareRecordType.EXPORT_TYPE_EXCEL_PAGESHEET;
                } else {
                    exporter = new PageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionIDInfor.getContextBook()));
                    eType = DeclareRecordType.EXPORT_TYPE_EXCEL_PAGE;
                }
            }
        } else if (format.equalsIgnoreCase("Word")) {
            ExportUtils.setWordConetent(res, file_name);
            exporter = new WordExporter();
            eType = DeclareRecordType.EXPORT_TYPE_WORD;
        } else if (format.equalsIgnoreCase("SVG")) {
            ExportUtils.setSVGContext(res, file_name);
            exporter = new SVGExporter();
            eType = DeclareRecordType.EXPORT_TYPE_SVG;
        } else if (format.equalsIgnoreCase("CSV")) {
            ExportUtils.setCSVContext(res, file_name);
            exporter = new CSVExporter();
            eType = DeclareRecordType.EXPORT_TYPE_CSV;
        } else if (format.equalsIgnoreCase("Text")) {
            ExportUtils.setTextContext(res, file_name);
            exporter = new TextExporter();
            eType = DeclareRecordType.EXPORT_TYPE_TEXT;
        } else if (format.equalsIgnoreCase("image")) {
            DeclareRecordType[] t_eTypes = new DeclareRecordType[] { DeclareRecordType.EXPORT_TYPE_IMAGE_PNG,
                    DeclareRecordType.EXPORT_TYPE_IMAGE_JPG, DeclareRecordType.EXPORT_TYPE_IMAGE_GIF,
                    DeclareRecordType.EXPORT_TYPE_IMAGE_BMP, DeclareRecordType.EXPORT_TYPE_IMAGE_WBMP, };

            ex_type = WebUtils.getHTTPRequestParameter(req, "extype");
            // The image type defaults to index 0, PNG. An unknown extype keeps PNG, and a match is
            // case-insensitive, so "jpg" selects index 1.
            int index = 0;// 默认是"png"
            if (ex_type != null) {
                for (int i = 0; i < t_eTypes.length; i++) {
                    if (ex_type.equalsIgnoreCase(t_eTypes[i].getTypeString())) {
                        index = i;
                        break;
                    }
                }
            }
            String imgType = t_eTypes[index].getTypeString();
            ExportUtils.setImageContext(res, file_name, imgType);
            exporter = new ImageExporter(imgType, 192);
            eType = t_eTypes[index];
        } else if (format.equalsIgnoreCase("cpt")) {
            String name = WebUtils.getHTTPRequestParameter(req, "__filename__");
            // Only when the request gives no "__filename__" does the name get a timestamp. The
            // name and the formatted date are joined with "/", and then every "/" becomes "_", so
            // "abc" becomes "abc_" followed by the date.
            if (StringUtils.isEmpty(name)) {
                file_name = new StringBuffer().append(file_name).append("/").append(
                        DateUtils.DATEFORMAT1.format(new Date())).toString();
                // the file_name maybe 'FR/abc/sdf_asdf'
                file_name = file_name.replaceAll("\\/", "_");
            }
            ExportUtils.setCPTContext(res, file_name);
            exporter = new CPTExporter();
            eType = DeclareRecordType.EXPORT_TYPE_CPT;
        } else if (format.equalsIgnoreCase("html")) {
            ExportUtils.setHTMLContext(res, file_name);
            exporter = new HTMLExporter();
            eType = DeclareRecordType.EXPORT_TYPE_HTML;
        } else {
            // An unknown format is reported through the error handler and the method returns
            // before the output stream is opened; "genpdfprint" is not reset on this path.
            ErrorHandlerHelper.getErrorHandler().error(
                    req,
                    res,
                    new StringBuffer().append("Cannot recognize the specifed export format:").append(format).append(
                            ",\nThe correct format can be PDF,Excel,Word,SVG,CSV,Text or Image.")
                            .toString());
            return;
        }
        OutputStream outputStream = res.getOutputStream();
        try {
            // The exporter writes into the response stream, and the export is logged under the
            // record type chosen above.
            LogUtils.exportAndLogRecord(exporter, outputStream, new ReportRepositoryDeal(req, sessionIDInfor), eType);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            ErrorHandlerHelper.getErrorHandler().error(req, res, e);
        }

        // IOExceptions from flushing or closing are swallowed, so a client that has already
        // disconnected does not raise a second error.
        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException ignore) {
            // do nothing
        }
        // This is reached after every export attempt, successful or not, so a later request on the
        // same session does not see a stale print flag.
        sessionIDInfor.setAttribute("genpdfprint", new Boolean(false));
    }
}
