/*
 * Writes each printed page of a result workbook to its own sheet of an HSSF (Excel 97-2003)
 * workbook. Chart and float layer reports are logged as errors and left out, and null reports are
 * skipped. Every other report becomes a page set, and each page is renumbered in the continuous
 * numbering of the whole workbook. It is then exported through innerExportReport as a sheet named
 * Page plus that number. getExcel2007ExportClass names PageToSheetExcel2007Exporter as the
 * 2007-format counterpart.
 */
package com.fr.io.exporter;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.io.core.PageToSheetExcelExporterReport;
import com.fr.main.result.ResultWorkBook;
import com.fr.page.ReportPage;
import com.fr.page.pageset.PageSet;
import com.fr.page.stable.PaperSetting;
import com.fr.report.ResultReport;
import com.fr.report.core.calc.layer.ChartLayerReport;
import com.fr.report.core.calc.layer.FloatLayerReport;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 每页一个sheet的excel
 * Excel exporter which exports every page into its own sheet.
 */
public class PageToSheetExcelExporter extends ExcelExporter{

    public PageToSheetExcelExporter(List paperSettingList) {
        super(paperSettingList);
    }

    /**
     * 按照输出流导出文件
     * @param ous           输出流
     * @param workbook      工作簿
     * @throws Exception    抛出异常
     */
    public void export(OutputStream ous, ResultWorkBook workbook) throws Exception{
        // fromCache is false here, so every page set is released once its pages are written.
        this.export(ous, workbook, false);
    }

    /**
     * 返回类
     * @return  类
     * @throws ClassNotFoundException   类没有找到的异常
     */
    protected Class getExcel2007ExportClass() throws ClassNotFoundException{
        // Resolved by name at run time; an absent class surfaces as ClassNotFoundException.
        return Class.forName("com.fr.io.exporter.PageToSheetExcel2007Exporter");
    }

    /**
     * 导出作为excel的表单
     * @param workbook          工作簿
     * @param hssfWorkbook      excel表单
     * @param reportPageSets    页面
     * @param sheet             sheet页
     * @param reports           报表
     * @param fromCache         是否从缓存
     * @throws Exception        抛出异常
     */
    protected void exportBook(ResultWorkBook workbook, HSSFWorkbook hssfWorkbook, List reportPageSets, List sheet, List reports,boolean fromCache) throws Exception{
        for(int i = 0; i < workbook.getReportCount(); i++){
            reports.add(workbook.getReport(i));
        }
        // These two lists stay in step, one entry per report that produced a page set. Index i in
        // the second loop reads both.
        List pagesets = new ArrayList(workbook.getReportCount());
        IntList currentPageNumbers = new IntList(workbook.getReportCount());
        int totalPages = 0;
        for(int i = 0; i < workbook.getReportCount(); i++){
            //各类report转换成PageSet
            if(workbook.getReport(i) instanceof FloatLayerReport || workbook.getReport(i) instanceof ChartLayerReport){
                FRContext.getLogger().error(new StringBuffer().append("Report index :").append((i + 1)).append(", Layer Report can not export by this way").toString());
                continue;
            }
            if(workbook.getReport(i) != null){
                PaperSetting paperSetting = paperSettingList == null ? null : (PaperSetting) paperSettingList.get(i);
                pagesets.add(((ResultReport)reports.get(i)).generateReportPageSet(paperSetting).traverse4Export());
                // The offset is the page total of the reports exported before this one: 4 and 2
                // pages give offsets 0 and 4, and totalPages ends at 6.
                currentPageNumbers.add(totalPages);
                totalPages += ((PageSet)pagesets.get(pagesets.size() - 1)).size();
            }
        }

        for(int i = 0; i < pagesets.size(); i++){
            PageSet pageSet = (PageSet)pagesets.get(i);
            // 将PageSet跟sheet对应好导出
            for (int j = 0; j < pageSet.size(); j++) {
                ReportPage page = pageSet.getPage(j);
                page.setTotalPages(totalPages);
                // The page object itself is changed. With an offset of 4, page 1 of this report
                // becomes page 5 and lands on sheet Page5.
                page.setCurrentPageNumber(page.getCurrentPageNumber() + currentPageNumbers.get(i));
                // i counts page sets, not workbook reports, so it falls behind the report index
                // after a skipped layer or null report.
                innerExportReport(new PageToSheetExcelExporterReport(page), workbook.getReportExportAttr(),
                        new StringBuffer().append("Page").append(page.getCurrentPageNumber()).toString(), hssfWorkbook,
                        reportPageSets, sheet, i);
            }
            if(!fromCache){
                pageSet.release();
            }
        }
    }
}
