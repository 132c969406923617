/*
 * Handles the deal_email command. It optionally exports the session's report to a uniquely named
 * file in the cache directory, in the format given by FORMAT, then mails it with the configured
 * email manager using the FROM, TO, CC, BCC, SUBJECT and MESSAGE parameters. The reply is a small
 * HTML page that reports success, a send failure with the exception details, or an export stack
 * trace. When FORMAT is empty no file is made and the mail is sent with a null attachment.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.file.CacheManager;
import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;
import com.fr.io.exporter.AbstractAppExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.SVGExporter;
import com.fr.io.exporter.TextExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.log.LogUtils;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.core.calc.result.CalcReport;
import com.fr.report.core.calc.result.ElementCalcReport;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmailDealWithAction implements ActionCMD {
    public EmailDealWithAction() {
    }

    public String getCMD() {
        return "deal_email";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String SessionID) throws Exception {
        // The page head goes out before the session check. For an expired session the method
        // returns at once and leaves only this opening markup.
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.println("<html><head>");
        pw.println("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\">");
        pw.println((new StringBuffer()).append("<title>").append(Inter.getLocText("Email")).append("</title>").toString());
        pw.println("</head><body>");
        ReportSessionIDInfor impl = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(SessionID);
        if (impl == null) {
            return;
        } else {
            String extention = "";
            // FORMAT is matched without regard to case. It first decides the file extension and
            // then, in a second chain, the exporter.
            String format = WebUtils.getHTTPRequestParameter(req, "FORMAT");
            File file = null;
            if (StringUtils.isNotEmpty(format)) {
                if (format.equalsIgnoreCase("PDF")) {
                    extention = "pdf";
                } else if (format.equalsIgnoreCase("Excel")) {
                    ResultWorkBook bs = impl.getWorkBook2Show();

                    // these report kinds are exported as several files, packed into a zip
                    boolean hasCalcReport;
                    // Inside the labeled block, the first matching report sets the flag and leaves
                    // the whole block. If the loop ends with no match, the flag becomes false, so
                    // it is always assigned before use.
                    checkReports:
                    {
                        for(int i = 0; i < bs.getReportCount(); ++i) {
                            if (bs.getResultReport(i) instanceof CalcReport || bs.getResultReport(i) instanceof ElementCalcReport) {
                                hasCalcReport = true;
                                break checkReports;
                            }
                        }

                        hasCalcReport = false;
                    }

                    if (hasCalcReport) {
                        extention = "zip";
                    } else {
                        extention = "xls";
                    }
                } else if (format.equalsIgnoreCase("SVG")) {
                    extention = "svg";
                } else if (format.equalsIgnoreCase("HTML")) {
                    extention = "zip";
                } else if (format.equalsIgnoreCase("CSV")) {
                    extention = "csv";
                } else if (format.equalsIgnoreCase("Text")) {
                    extention = "txt";
                } else if (format.equalsIgnoreCase("Word")) {
                    extention = "doc";
                } else if (format.equalsIgnoreCase("Html")) {
                    extention = "html";
                }

                // The file sits in a fresh directory named after the current time, such as
                // cache/_123/report.pdf, so separate requests rarely clash.
                file = new File(CacheManager.getInstance().getCacheDirectory(), (new StringBuffer()).append("_").append(System.currentTimeMillis()).append(File.separator).append("report.").append(extention).toString());

                // While the name is taken, a new one is built from a fresh timestamp and a
                // counter, such as _124/report_0.pdf and then _125/report_1.pdf.
                for(int count = 0; file.exists(); ++count) {
                    file = new File(CacheManager.getInstance().getCacheDirectory(), (new StringBuffer()).append("_").append(System.currentTimeMillis()).append(File.separator).append("report_").append(count).append(".").append(extention).toString());
                }

                // The timestamp directory is new, so it has to be created before the stream is
                // opened.
                StableUtils.mkdirs(file.getParentFile());
                FileOutputStream out = new FileOutputStream(file);
                AbstractAppExporter exporter = null;
                DeclareRecordType type = null;
                // A format that matches no branch leaves exporter null. The file is then created
                // but left empty, and it is still attached below.
                if (format.equalsIgnoreCase("PDF")) {
                    exporter = new PDFExporter();
                    type = DeclareRecordType.EXPORT_TYPE_PDF;
                } else if (format.equalsIgnoreCase("Excel")) {
                    exporter = new ExcelExporter(null);
                    type = DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
                } else if (format.equalsIgnoreCase("SVG")) {
                    exporter = new SVGExporter();
                    type = DeclareRecordType.EXPORT_TYPE_SVG;
                } else if (format.equalsIgnoreCase("CSV")) {
                    exporter = new CSVExporter();
                    type = DeclareRecordType.EXPORT_TYPE_CSV;
                } else if (format.equalsIgnoreCase("Text")) {
                    exporter = new TextExporter();
                    type = DeclareRecordType.EXPORT_TYPE_TEXT;
                } else if (format.equalsIgnoreCase("Word")) {
                    exporter = new WordExporter();
                    type = DeclareRecordType.EXPORT_TYPE_WORD;
                } else if (format.equalsIgnoreCase("Html")) {
                    exporter = new HTMLExporter();
                    type = DeclareRecordType.EXPORT_TYPE_HTML;
                }

                try {
                	if(exporter != null){
                		// The export gets the stream, a repository built from the request and
                		// session, and the record type matching the chosen format.
                		LogUtils.exportAndLogRecord(exporter, out, new ReportRepositoryDeal(req, impl), type);
                	}
                                        
                    // Deletion is deferred to JVM exit so the file is still there for the send
                    // below. The file is registered before its directory, and because exit
                    // deletion runs in reverse order, the directory is removed after the file.
                    file.deleteOnExit();
                    file.getParentFile().deleteOnExit();
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    pw.println("<pre>");
                    e.printStackTrace(pw);
                    pw.println("</pre>");
                    pw.println("<br>");
                    pw.println("</body></html>");
                    pw.flush();
                    pw.close();
                    return;
                } finally {
                    out.close();
                }
            }

            try {
                EmailManager ex = ConfigManager.getInstance().getEmailManager();
                // A missing email manager is turned into an exception so it reaches the
                // send-failure page below.
                if (ex == null) {
                    throw new Exception("Email Config needed.");
                }

                String from = WebUtils.getHTTPRequestParameter(req, "FROM");
                String to = WebUtils.getHTTPRequestParameter(req, "TO");
                // An empty sender or recipient is only logged, and the send is still attempted.
                if (StringUtils.isEmpty(from) || StringUtils.isEmpty(to)) {
                    FRContext.getLogger().error(Inter.getLocText("NS_mail_config"));
                }

                ex.send(to, WebUtils.getHTTPRequestParameter(req, "CC"), WebUtils.getHTTPRequestParameter(req, "BCC"), from, WebUtils.getHTTPRequestParameter(req, "SUBJECT"), WebUtils.getHTTPRequestParameter(req, "MESSAGE"), file);
                pw.println("Send successfully...<br>");
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                pw.println("<p>");
                pw.println("<pre>");
                pw.println("Send failed...");
                pw.println("</pre>");
                pw.println((new StringBuffer()).append("<p>ExceptionType:").append(e.getClass().getName()).append("</p>").toString());
                pw.println((new StringBuffer()).append("<p>ExceptionMessage:").append(CodeUtils.htmlEncode(e.getMessage())).append("</p>").toString());
                pw.println("<p>请检查邮件服务器配置，确认SMTP邮件服务器以及用户名密码和收件人地址填写正确，并确保网络畅通。</p>");
                pw.println("</body></html>");
                pw.flush();
                pw.close();
                return;
            }

            pw.println("</body></html>");
            pw.flush();
            pw.close();
        }
    }
}
