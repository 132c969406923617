/*
 * Holds a template workbook, its parameters and one result slot per report, shared by builders
 * that execute reports in one mode and wrap the results in a result workbook. The constructor runs
 * initBook, which fills results with nulls and maps report names to templates in workbook order.
 * Slot i is later paired with book.getReportName(i). Subclasses fill slots through executeReport
 * or executeAndBuild, and callers may place results with setReport. copyAttributes gives the new
 * workbook the template's table data and its web and export attributes.
 */
package com.fr.report.core.expand;

import com.fr.main.impl.WorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultReport;
import com.fr.report.TemplateReport;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 将模板工作簿的执行结果抽象成一个对象
 *
 */
public abstract class ResultBookBuilder {
    // 执行结果
    protected List results;
    // 报表
    protected ListMap reportsByName = null;
    // 模板工作簿
    protected WorkBook book;
    // 参数
    protected Map params;

    /**
     * Package-private, so only builders in this package can extend it.
     */
    ResultBookBuilder(WorkBook book, Map parameters) {
        initBook(book, parameters);
    }

    /**
     * 执行某个报表
     */
    public abstract ResultReport executeReport(int index, TemplateReport report);

    /**
     * 执行并组装结果工作簿
     */
    public abstract ResultWorkBook executeAndBuild();

    /**
     * 只包装结果工作簿
     */
    public abstract ResultWorkBook buildBook();

    /**
     * 获得要计算的结果类型
     */
    public abstract int getResultType();


    /**
     * 初始化工作簿
     */
    void initBook(WorkBook reader, Map parameters) {
        this.book = reader;
        this.params = parameters;
        int count = reader.getReportCount();
        reportsByName = new ListMap(count);
        results = new ArrayList(count);
        // Counts down from count, adding one null per report, so set(index) works for every report
        // index.
        for (int i = count; i-- > 0; ) {
            results.add(null);
        }
        // Names are put in workbook order, so getByIndex(i) is meant to give report i.
        for (int i = 0; i < count; i++) {
            TemplateReport report = reader.getTemplateReport(i);
            reportsByName.put(reader.getReportName(i), report);
        }
    }


    /**
     * Overwrites a slot directly; an index outside the report count throws from the list.
     */
    public void setReport(int index, ResultReport report) {
        results.set(index, report);
    }

    /**
     * A null workbook is ignored; table data is put under the same names, and web and export
     * attributes are copied only when set.
     */
    protected void copyAttributes(ResultWorkBook result) {
        if (result == null) {
            return;
        }
        // table data
        Iterator iterator = book.getTableDataNameIterator();
        while (iterator.hasNext()) {
            String dataName = (String) iterator.next();
            result.putTableData(dataName, book.getTableData(dataName));
        }
        // web attribute
        if (book.getReportWebAttr() != null) {
            result.setReportWebAttr(book.getReportWebAttr());
        }
        // report export attribute
        if (book.getReportExportAttr() != null) {
            result.setReportExportAttr(book.getReportExportAttr());
        }
    }

    /**
     * Casts the slot: an empty slot gives null, and a result of another kind throws
     * ClassCastException.
     */
    public ResultElementCase getReportElementCase(int idx) {
        return (ResultElementCase) results.get(idx);
    }

}
