/*
 * Answers "imp_w_excel_data" by parsing an uploaded Excel file and importing it into the fill-in
 * workbook shown in the session. The plain-text response is "success", an upload error message,
 * "Error: " plus the import message, or "wrong".
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.io.importer.ExcelReportImporter;
import com.fr.io.importer.WriteExcelImportException;
import com.fr.main.TemplateWorkBook;
import com.fr.main.write.WriteWorkBook;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.excel.WebExcelUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteImportExcelDataAction implements ActionCMD {

  public String getCMD() {
    return "imp_w_excel_data";
  }

  public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
    // 取Session数据
    ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
    // An expired session is reported through the error handler before the upload is read.
    if (reportSessionIDInfor == null) {
      ErrorHandlerHelper.getErrorHandler().error(req, res,
                new StringBuffer().append("Reportlet SessionID: \"").append(sessionID).append("\" time out.").toString()
      );
      return;
    }
    TemplateWorkBook uploadBook = null;
    PrintWriter out = null;
    // The writer is opened before the upload is parsed, so an upload failure can be written to the
    // client.
    out = WebUtils.createPrintWriter(res);
    try {
      // Only ExcelUploadException is caught here, and its message becomes the whole response.
      // Other exception types from the upload are not caught at this point.
      uploadBook = WebExcelUtils.dealWithUploadExcel(req, res);
    } catch (WebExcelUtils.ExcelUploadException ex) {
      out.write(ex.getMessage());
      out.flush();
      out.close();
      return;
    }
    try {
      WriteWorkBook reportWorkBook = (WriteWorkBook) reportSessionIDInfor.getWorkBook2Show();
      // The upload is merged into the shown workbook, using the session's context book and its
      // parameter map for execution.
      ExcelReportImporter.importExcel2Book(reportWorkBook, reportSessionIDInfor.getContextBook(), uploadBook, reportSessionIDInfor.getParameterMap4Execute());
      out.write("success");
    } catch (WriteExcelImportException e) {
      FRContext.getLogger().error(e.getMessage(), e);
      out.write("Error: " + e.getMessage());
    } catch (Exception e) {
      FRContext.getLogger().error(e.getMessage(), e);
      out.write("wrong");
    } finally {
      // The finally block flushes and closes the writer on every outcome of the import.
      out.flush();
      out.close();
    }
  }
}
