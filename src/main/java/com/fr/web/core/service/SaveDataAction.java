/*
 * Pushes cell edits made on an analysis page back into the workbook held by the session. Each
 * parsed report is paired with a session analysis report by treating the parsed report's name as
 * its index, and each edited cell decides for itself what to change.
 */
package com.fr.web.core.service;

import com.fr.main.analysis.AnalyWorkBook;
import com.fr.main.page.PageRWorkBook;
import com.fr.report.AnalyECReport;
import com.fr.report.ECReport;
import com.fr.report.cell.EditCellCaseCreator;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 简单分析的SAVE_DATA操作抽象类
 *
 */
public abstract class SaveDataAction {
    //将客户端发来的editReportXML读成PageRWorkBook,逐个比较其ECReport与会话中Report的单元格,
    //并将变动部分修改进Report

    protected void saveData(ReportSessionIDInfor sessionIDInfo, HttpServletRequest req, HttpServletResponse res) throws Exception {

        //get editReportXML to ECReport
        String editReport = WebUtils.getHTTPRequestParameter(req, "editReportXML");
        ByteArrayInputStream reportVectorXML = null;
        // A missing or empty parameter leaves the session workbook untouched.
        if (editReport != null && editReport.length() > 0) {
            reportVectorXML = new ByteArrayInputStream(editReport.getBytes("UTF-8"));
            PageRWorkBook pWorkBook = new PageRWorkBook();
            pWorkBook.readStream(reportVectorXML);
            AnalyWorkBook sessionWorkBook = (AnalyWorkBook) sessionIDInfo.getWorkBook2Show();

            int ECReportSize = pWorkBook.getReportCount();
            ECReport ecReport = null;
            //遍历所有ECReport,将其还原进Report
            for (int i = 0; i < ECReportSize; i++) {
                ecReport = (ECReport) pWorkBook.getReport(i);
                // The report name must be a decimal index, so Integer.valueOf throws
                // NumberFormatException on any other text; for example, the name 0 selects
                // analysis report 0.
                AnalyECReport ecReport2Update = (AnalyECReport) sessionWorkBook.getAnalyReport(Integer.valueOf(pWorkBook.getReportName(i)));
                Iterator iter = ecReport.cellIterator();
                EditCellCaseCreator.EditCellELement cell = null;
                while (iter.hasNext()) {
                    // Every cell the parsed report yields must be an EditCellELement, or the cast
                    // fails.
                    cell = (EditCellCaseCreator.EditCellELement) iter.next();
                    cell.checkDirtyValueAndStyle(ecReport2Update.getAnalyCellElement(cell.getColumn(), cell.getRow()), ecReport2Update);
                }
            }
        }

    }
}
