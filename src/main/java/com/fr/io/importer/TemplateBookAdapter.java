package com.fr.io.importer;

import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;

/**   
 * 这里因为这个模板设计既可以保存工作簿，也可以保存成员报表，所以需要处理成如下形式：<br>
 * 
 * 上层只需要调用{@link #getBookInstance()}方法得到书的实例，<br>
 * {@link #getChildReportInstance(java.lang.String)}方法得到新的子报表实例后(就是个sheet对象)，<br>
 * {@link #addNewCellElement(com.fr.report.Report,int,int,int,int,java.lang.Object)}最后方法添加得到的sheet中每个点。<br>
 *
 */
public class TemplateBookAdapter
{
    /**
     * Each adapter builds one book; all reports from getChildReportInstance are added to this same
     * instance.
     */
    private TemplateWorkBook book = new WorkBook();

    /**
     * 获取加载完毕的书对象
     * @return 加载完毕的书对象
     */
    public FineBook getBookInstance()
    {
        return book;
    }

    /**
     * 为reportName名称的子报表（sheet）创建一个实例
     * @param reportName reportName
     * @return ECReport
     */
    public ECReport getChildReportInstance(String reportName)
    {
        // A new sheet is registered in the book before it is returned, so reports keep creation
        // order.
        WorkSheet sheet = new WorkSheet();
        book.addReport(reportName, sheet);
        return sheet;
    }


    /**
     * 添加一个CellELement
     * @param col 列
     * @param row 行
     * @param colSpan 列跨度
     * @param rowSpan 行跨度
     * @param value obj
     * @return   返回新添加的CellElement
     */
    public CellElement addNewCellElement(Report report, int col, int row,
                                         int colSpan, int rowSpan, Object value)
    {
        // The cell is added with false as the second argument. The report must be a WorkSheet,
        // such as one from getChildReportInstance, or the cast fails.
        DefaultTemplateCellElement ce = new DefaultTemplateCellElement(col, row,
                colSpan, rowSpan, value);
        ((WorkSheet)report).addCellElement(ce, false);
        return ce;
    }
}
