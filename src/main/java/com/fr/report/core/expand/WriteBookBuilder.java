/*
 * Runs the reports of a template workbook for data entry through execute4Write and wraps the
 * results in a WriteRWorkBook. executeAndBuild executes every report and then assembles the book.
 * buildBook only assembles from slots filled earlier by executeReport or setReport. The result
 * type is 1.
 */
package com.fr.report.core.expand;

import com.fr.main.impl.WorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.main.write.WriteRWorkBook;
import com.fr.report.ResultReport;
import com.fr.report.TemplateReport;
import com.fr.report.WriteECReport;

import java.util.Map;

/**
 * 将模板工作簿的执行结果抽象成一个对象
 *
 */
public class WriteBookBuilder extends ResultBookBuilder {

    public WriteBookBuilder(WorkBook book, Map parameters) {
        super(book, parameters);
    }

    /**
     * 执行某个报表
     */
    public ResultReport executeReport(int index, TemplateReport report) {
        // A null result keeps the slot's earlier value.
        WriteECReport rr = report.execute4Write(params);
        if (null != rr) {
            results.set(index, rr);
        }
        return rr;
    }

    /**
     * 只包装结果工作簿
     */
    public ResultWorkBook buildBook() {
        WriteRWorkBook rwb;
        rwb = new WriteRWorkBook(params);
        copyAttributes(rwb);
        for (int i = 0, count = results.size(); i < count; i++) {
            // Empty slots are skipped, so reports without a result are left out.
            if (results.get(i) != null) {
                rwb.addReport(book.getReportName(i), (WriteECReport) results.get(i));
            }
        }
        return rwb;
    }

    /**
     * 获得要计算的结果类型
     */
    public int getResultType() {
        return 1;
    }

    /** 
* 执行并组装结果工作簿 
*  
* @return 填报结果工作簿 
*/
    public ResultWorkBook executeAndBuild() {
        // Executes every report, then assembles the book the same way as buildBook.
        executeTemplates();
        WriteRWorkBook rwb;
        rwb = new WriteRWorkBook(params);
        copyAttributes(rwb);
        for (int i = 0, count = results.size(); i < count; i++) {
            if (results.get(i) != null) {
                rwb.addReport(book.getReportName(i), (WriteECReport) results.get(i));
            }
        }
        return rwb;
    }

    /** 
* 执行所有填报报表 
*/
    private void executeTemplates() {
        WriteECReport rr;
        for (int i = 0, len = reportsByName.size(); i < len; i++) {
            // Slot i is written from report position i, the order initBook filled.
            TemplateReport report = (TemplateReport) reportsByName.getByIndex(i);
            rr = report.execute4Write(params);
            if (null != rr) {
                results.set(i, rr);
            }
        }
    }

}
