/*
 * Runs the reports of a template workbook for page preview through execute and wraps the results
 * in a PageRWorkBook. executeAndBuild executes every report and then assembles the book. buildBook
 * only assembles from slots filled earlier by executeReport or setReport. The result type is 0.
 */
package com.fr.report.core.expand;

import com.fr.main.impl.WorkBook;
import com.fr.main.page.PageRWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultReport;
import com.fr.report.TemplateReport;
import com.fr.report.page.PageReport;

import java.util.Map;

/**
 * 分页预览的工作簿构建.
 *
 */
public class PageBookBuilder extends ResultBookBuilder {

    public PageBookBuilder(WorkBook book, Map parameters) {
        super(book, parameters);
    }

    /**
     * 获得要计算的结果类型
     */
    public int getResultType() {
        return 0;
    }

    /**
     * 执行某个报表
     */
    public ResultReport executeReport(int index, TemplateReport report) {
        // A null result keeps the slot's earlier value.
        PageReport rr = report.execute(params);
        if (null != rr) {
            results.set(index, rr);
        }
        return rr;
    }

    /**
     * 执行并组装结果工作簿
     *
     * @return 分页结果工作簿
     */
    public ResultWorkBook executeAndBuild() {
        // Executes every report, then assembles the book the same way as buildBook.
        executePageTemplates();
        PageRWorkBook rwb;
        //普通报表的分页结果对象.
        rwb = new PageRWorkBook(params);
        copyAttributes(rwb);
        for (int i = 0, count = results.size(); i < count; i++) {
            // Empty slots are skipped, so reports without a result are left out.
            if (results.get(i) != null) {
                rwb.addReport(book.getReportName(i), (PageReport) results.get(i));
            }
        }
        return rwb;
    }

    /**
     * 只包装结果工作簿
     */
    public ResultWorkBook buildBook() {
        PageRWorkBook rwb;
        rwb = new PageRWorkBook(params);
        copyAttributes(rwb);
        for (int i = 0, count = results.size(); i < count; i++) {
            if (results.get(i) != null) {
                rwb.addReport(book.getReportName(i), (PageReport) results.get(i));
            }
        }
        return rwb;
    }

    /**
     * 执行所有分页报表
     */
    private void executePageTemplates() {
        PageReport rr;
        // Slot i is written from report position i, the order initBook filled.
        for (int i = 0, len = reportsByName.size(); i < len; i++) {
            TemplateReport report = (TemplateReport) reportsByName.getByIndex(i);
            rr = report.execute(params);
            if (null != rr) {
                results.set(i, rr);
            }
        }
    }
}
