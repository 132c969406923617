/*
 * Runs the reports of a template workbook for analysis preview and wraps the results in an
 * AnalyRWorkBook. executeAndBuild runs every report through execute4Analysis and assembles the
 * book. buildBook assembles from slots already filled by executeReport or setReport. The result
 * type is 3.
 */
package com.fr.report.core.expand;

import com.fr.main.analysis.AnalyRWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.AnalyReport;
import com.fr.report.ResultReport;
import com.fr.report.TemplateReport;
import com.fr.report.poly.PolyWorkSheet;

import java.util.Map;

/**
 * 分析预览的工作簿构建.
 *
 */
public class AnalyBookBuilder extends ResultBookBuilder {
    public AnalyBookBuilder(WorkBook book, Map parameters) {
        super(book, parameters);
    }

    /**
     * 执行某个报表
     */
    public ResultReport executeReport(int index, TemplateReport report) {
        // Accepts only a PolyWorkSheet; any other report throws ClassCastException. A null result
        // keeps the slot's earlier value.
        AnalyReport rr = ((PolyWorkSheet) report).execute4Analysis(params);
        if (null != rr) {
            results.set(index, rr);
        }
        return rr;
    }

    /**
     * 只包装结果工作簿
     */
    public ResultWorkBook buildBook() {
        AnalyRWorkBook rwb;
        rwb = new AnalyRWorkBook(params);
        copyAttributes(rwb);
        // Empty slots are skipped, so reports without a result are left out of the book.
        for (int i = 0, count = results.size(); i < count; i++) {
            AnalyReport rr = (AnalyReport) results.get(i);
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
        executeAnalyTemplates();
        AnalyRWorkBook rwb;
        rwb = new AnalyRWorkBook(params);
        copyAttributes(rwb);
        for (int i = 0, count = results.size(); i < count; i++) {
            AnalyReport rr = (AnalyReport) results.get(i);
            if (rr != null) {
                rwb.addReport(book.getReportName(i), rr);
            }
        }
        return rwb;
    }

    /**
     * 执行所有分析报表
     */
    protected void executeAnalyTemplates() {
        AnalyReport rr;
        // Position i in reportsByName writes results slot i, the order initBook used, so names
        // from book.getReportName(i) match.
        for (int i = 0, len = reportsByName.size(); i < len; i++) {
            TemplateReport report = (TemplateReport) reportsByName.getByIndex(i);
            rr = report.execute4Analysis(params);
            if (null != rr) {
                results.set(i, rr);
            }
        }
    }

}
