/*
 * Runs the reports of a template workbook in edit mode through execute4Edit and wraps the results
 * in an AnalyRWorkBook. executeAndBuild executes every report and then assembles the book.
 * buildBook assembles from slots filled earlier by executeReport or setReport. The result type is
 * 3.
 */
package com.fr.report.core.expand;

import com.fr.main.analysis.AnalyRWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.AnalyECReport;
import com.fr.report.AnalyReport;
import com.fr.report.ResultReport;
import com.fr.report.TemplateReport;

import java.util.Map;

/**
 * 将模板工作簿的执行结果抽象成一个对象
 *
 */
public class EditBookBuilder extends ResultBookBuilder {
    public EditBookBuilder(WorkBook book, Map parameters) {
        super(book, parameters);
    }


    /**
     * 获得要计算的结果类型
     */
    public int getResultType() {
        return 3;
    }

    /**
     * 执行某个报表
     */
    public ResultReport executeReport(int index, TemplateReport report) {
        // A null result keeps the slot's earlier value.
        AnalyECReport rr = report.execute4Edit(params);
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
        // Every slot is added, empty ones included, so a report that was never run or returned
        // null reaches addReport as null.
        for (int i = 0, count = results.size(); i < count; i++) {
            rwb.addReport(book.getReportName(i), (AnalyReport) results.get(i));
        }
        return rwb;
    }


    /**
     * 执行并组装结果工作簿
     *
     * @return 分析结果工作簿
     */
    public ResultWorkBook executeAndBuild() {
        // Executes every report and then assembles the book the same way as buildBook.
        executeEditTemplates();
        AnalyRWorkBook rwb;
        rwb = new AnalyRWorkBook(params);
        copyAttributes(rwb);
        for (int i = 0, count = results.size(); i < count; i++) {
            rwb.addReport(book.getReportName(i), (AnalyReport) results.get(i));
        }
        return rwb;
    }

    /**
     * 以编辑方式执行所有报表
     */
    private void executeEditTemplates() {
        AnalyECReport rr;
        // Slot i is written from report position i, the order initBook filled.
        for (int i = 0, len = reportsByName.size(); i < len; i++) {
            TemplateReport report = (TemplateReport) reportsByName.getByIndex(i);
            rr = report.execute4Edit(params);
            if (null != rr) {
                results.set(i, rr);
            }
        }
    }

}
