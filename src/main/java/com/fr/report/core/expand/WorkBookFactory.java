/*
 * Drives a workbook through the expansion scheduler to produce one of several result workbooks.
 * Each build method returns null for a missing workbook. Otherwise it installs a builder of its
 * kind, runs all reports, has the builder assemble the book, and drops the builder in a finally
 * block. Callbacks such as runECReport and getResultElementCase use the builder, so they only work
 * while a build is in progress. Reports that are not element cases are executed directly;
 * element-case reports get a calculation task and are expanded by the inherited pending-task loop.
 */
package com.fr.report.core.expand;

import com.fr.cache.list.IntList;
import com.fr.main.analysis.AnalyWorkBook;
import com.fr.main.form.FormWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.page.PageWorkBook;
import com.fr.main.write.WriteWorkBook;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.ResultReport;
import com.fr.report.TemplateReport;
import com.fr.report.core.element.ReportElementContext;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 负责管理WorkBook的运行，包含与DS相关的数据准备任务调度、运行状态以及ECReport的创建等
 */
public class WorkBookFactory extends ExpandScheduler {
    //待执行的WorkBook
    private WorkBook workBook;
    //创建目标
    private ResultBookBuilder builder;

    /**
     * 构造函数
     * @param wb Workbook
     * @param paras 参数
     */
    public WorkBookFactory(WorkBook wb, Map paras) {
        // A null workbook leaves every scheduler list null, and each build method then returns
        // null before touching them.
        if (wb != null) {
            final int rcount = wb.getReportCount();
            reports = new ListMap(rcount);
            states = new IntList(rcount);
            elementCases = new ArrayList(rcount);
            dependencies = new ArrayList(rcount);
            expandTimes = new ArrayList(wb.getReportCount());
            // Each report gets one slot in every parallel list: pending state, no task yet, a
            // dependency row of rcount zeros and no expand time. For example, three reports give
            // three rows of int[3].
            for (int i = 0; i < rcount; i++) {
                TemplateReport rpt = wb.getTemplateReport(i);
                reports.put(wb.getReportName(i), rpt);
                states.add(STATE_PENDING);
                //task未被创建
                elementCases.add(null);
                dependencies.add(new int[rcount]);
                expandTimes.add(null);
            }
        }
        this.workBook = wb;
        this.parameters = paras;

    }

    /**
     * 生成PageWorkBook
     * @return 值
     */
    public PageWorkBook buildPageWorkBook() {
        if (workBook == null) {
            return null;
        }
        builder = new PageBookBuilder(workBook, parameters);
        runAllReports();
        try {
            return (PageWorkBook) builder.buildBook();
        } finally {
            // Clearing the builder in finally ends the build even when assembling throws.
            builder = null;
        }
    }

    /**
     * 生成WriteWorkBook
     * @return 值
     */
    public WriteWorkBook buildWriteWorkBook() {
        if (workBook == null) {
            return null;
        }
        builder = new WriteBookBuilder(workBook, parameters);
        runAllReports();
        try {
            return (WriteWorkBook) builder.buildBook();
        } finally {
            builder = null;
        }
    }

    /**
     * 生成AnalyWorkBook
     * @return 值
     */
    public AnalyWorkBook buildAnalyWorkBook() {
        if (workBook == null) {
            return null;
        }
        builder = new AnalyBookBuilder(workBook, parameters);
        runAllReports();
        try {
            return (AnalyWorkBook) builder.buildBook();
        } finally {
            builder = null;
        }
    }

    /**
     * 从报表创建可编辑的分析对象
     * @return 值
     */
    public AnalyWorkBook buildResultAnalyWorkBook() {
        if (workBook == null) {
            return null;
        }
        builder = new EditBookBuilder(workBook,parameters);
        runAllReports();
        try {
            return (AnalyWorkBook) builder.buildBook();
        } finally {
            builder = null;
        }
    }

    /**
     * 生成FormWorkBook
     * @return 返回表单工作簿
     */
    public FormWorkBook buildFormWorkBook() {
        if (workBook == null) {
            return null;
        }
        builder = new FormWorkBookBuilder(workBook, parameters);
        runAllReports();

        try{
            return (FormWorkBook) builder.buildBook();
        } finally {
	        builder = null;
        }
    }

    //遍历所有sheet，生成待执行的task
    private void runAllReports() {
        int sz = reports.size();
        for (int i = 0; i < sz; i++) {
            TemplateReport tplt = (TemplateReport) reports.getByIndex(i);
            currentIndex = i;
            //为了统计未执行的report
            ResultReport rs = null;
            // Non-element-case reports run at once and are marked done only when they return a
            // result; element-case reports just get a task here and stay pending for the loop
            // below.
            if (!tplt.isElementCaseReport()) {
                rs = builder.executeReport(currentIndex, tplt);
            } else {
                prepareTask(builder.getResultType(), tplt);
            }
            if (null != rs) {
                states.set(currentIndex, STATE_DONE);
            }
        }
        // Pending tasks are then expanded in index order, while markDependencies can expand a
        // later one early when it is referenced.
        while (findNextPending()) {
            expandTask(getCurrentTask());
        }
    }

    /**
     * 执行展开
     * @param task 展开计算器
     * @return 返回展开时间
     */
    protected long computeExpandTime(DataSourceCalculator task) {
        // A missing task counts as an expand time of 0.
        return task == null ? 0 : task.execute4Expand(builder.getResultType());
    }

    /**
     * 执行展开格
     * @param task 展开计算器
     * @param expandTime 展开时间
     */
    protected void runECReport(DataSourceCalculator task, long expandTime) {
        builder.setReport(currentIndex, task.execute4ECReport(builder.getResultType(), expandTime));
    }

    protected void runDeferredReport(int i) {
        // Uses the expand time that expandTask stored before the report was blocked.
        builder.setReport(i, ((DataSourceCalculator) elementCases.get(i)).execute4ECReport(builder.getResultType(), ((Long) expandTimes.get(i)).longValue()));
    }

    protected String getSheetName2(List lst, int i) {
        return ((SheetIntervalLiteral) lst.get(i)).getSheetName();
    }

    /**
     * 根据索引获取TemplateElementCase
     * @param i 索引值
     * @return 返回模板展现格
     */
    public TemplateElementCase getTemplateElementCase(int i) {
        TemplateReport rp = (TemplateReport) reports.getByIndex(i);
        // A report that is not an element case gives null.
        return rp.isElementCaseReport() ? (TemplateElementCase) rp : null;
    }

    /**
     *
     * @param i 索引号
     * @return 返回结果格
     */
    public ResultElementCase getResultElementCase(int i) {
        return builder.getReportElementCase(i);
    }

    //生成展开表对象
    private void prepareTask(int reportType, TemplateReport tplt) {
        WorkSheet wsh;
        try {
            // The template is cloned so expansion works on a copy; a clone failure is rethrown as
            // an unchecked exception.
            wsh = (WorkSheet) tplt.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // A null parameter map is replaced for good by the empty map, so later tasks see the same
        // empty map.
        if (parameters == null) {
            parameters = Collections.EMPTY_MAP;
        }
        // No task is created when reportType is 0 and the sheet has a layer report attribute, so
        // that slot stays null. For example, reportType 1 always creates a task.
        if (reportType != 0 ||
                wsh.getLayerReportAttr() == null) {
            ReportElementContext db = new ReportElementContext(wsh, parameters, this, wsh.getTableDataSource());
            elementCases.set(currentIndex, db);
        }
    }
}
