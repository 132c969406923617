/*
 * Runs the reports of a template workbook as BI analysis and wraps the results in a
 * BIAnalyResultWorkBook. executeAndBuild executes every report with execute4BI and then assembles
 * the book. buildBook only assembles from slots filled earlier by executeReport or setReport. The
 * result type is 3.
 */
package com.fr.report.core.expand;

import com.fr.main.bianalysis.BIAnalyResultWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.BIAnalyReport;
import com.fr.report.BITemplateReport;
import com.fr.report.ResultReport;
import com.fr.report.TemplateReport;
import com.fr.report.poly.BIPolyWorkSheet;

import java.util.Map;

/**
 * bi分析模板的工作簿构建
 */
public class BIAnalyBookBuilder extends ResultBookBuilder {
    public BIAnalyBookBuilder(WorkBook book, Map parameters) {
        super(book, parameters);
    }

    /**
     * 执行某个报表
     */
    public ResultReport executeReport(int index, TemplateReport report) {
        // Accepts only a BIPolyWorkSheet, and any other report throws ClassCastException; a null
        // result keeps the slot's earlier value.
        BIAnalyReport rr = ((BIPolyWorkSheet) report).execute4BI(params);
        if (null != rr) {
            results.set(index, rr);
        }
        return rr;
    }

    /**
     * 只包装结果工作簿
     */
    public ResultWorkBook buildBook() {
        BIAnalyResultWorkBook rwb;
        rwb = new BIAnalyResultWorkBook(params);
        copyAttributes(rwb);
        // Empty slots are skipped, so reports without a result are left out.
        for (int i = 0, count = results.size(); i < count; i++) {
            BIAnalyReport rr = (BIAnalyReport) results.get(i);
            if (rr != null) {

                rwb.addReport(book.getReportName(i), rr);
            }
        }
        return rwb;
    }

    /**
     * 获得要计算的结果类型
     */
    public int getResultType() {
        return 3;
    }

    /**
     * 执行并组装结果工作簿
     *
     * @return 分析结果工作簿
     */
    public ResultWorkBook executeAndBuild() {
        // Same assembly as buildBook, run after every report is executed.
        executeBITemplates();
        BIAnalyResultWorkBook rwb;
        rwb = new BIAnalyResultWorkBook(params);
        copyAttributes(rwb);
        for (int i = 0, count = results.size(); i < count; i++) {
            BIAnalyReport rr = (BIAnalyReport) results.get(i);
            if (rr != null) {
                rwb.addReport(book.getReportName(i), rr);
            }
        }
        return rwb;
    }

    /**
     * 执行所有分析报表
     */
    protected void executeBITemplates() {
        BIAnalyReport rr;
        for (int i = 0, len = reportsByName.size(); i < len; i++) {
            // Every report in the workbook must be a BITemplateReport, or the cast throws; slot i
            // matches report position i.
            BITemplateReport report = (BITemplateReport) reportsByName.getByIndex(i);
            rr = report.execute4BI(params);
            if (null != rr) {
                results.set(i, rr);
            }
        }
    }

}
