/*
 * Writes each printed page of a result workbook to its own Excel 2007 sheet. exportBook turns
 * every non-null report into a page set and skips chart and float layer reports with a logged
 * error. It then renumbers each page against the workbook-wide page count and exports the page
 * through innerExportReport under a sheet name built from that number. The two-argument export
 * passes fromCache as false, so page sets are released after use.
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

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel 2007 exporter which exports every page into its own sheet.
 */
public class PageToSheetExcel2007Exporter extends Excel2007Exporter{

    public PageToSheetExcel2007Exporter(List paperSettingList) {
        super(paperSettingList);
    }

    public void export(OutputStream ous, ResultWorkBook workbook) throws Exception{
    	this.export(ous, workbook, false);
    }

    /**
     * 导出模板至所有页面
     * @param workbook          工作簿
     * @param xssfWorkbook      xssf表格
     * @param reportPageSets    页面
     * @param sheet             页面
     * @param reports           报表
     * @param fromCache         是否来自缓存
     * @throws Exception        返回异常
     */
    protected void exportBook(ResultWorkBook workbook, XSSFWorkbook xssfWorkbook, List reportPageSets, List sheet, List reports,boolean fromCache) throws Exception{
        for(int i = 0; i < workbook.getReportCount(); i++){
            reports.add(workbook.getReport(i));
        }
        // pagesets and currentPageNumbers grow together, one entry per exported report, so the
        // same index reads a page set and its page offset. Skipped reports leave no gap.
        List pagesets = new ArrayList(workbook.getReportCount());
        IntList currentPageNumbers = new IntList(workbook.getReportCount());
        int totalPages = 0;
        for(int i = 0; i < workbook.getReportCount(); i++){
            //各类Report转换成PageSet
            if(workbook.getReport(i) instanceof FloatLayerReport || workbook.getReport(i) instanceof ChartLayerReport){
                FRContext.getLogger().error( "Report index :" + (i + 1) + ", Layer Report can not export by this way" );
                continue;
            }
            if(workbook.getReport(i) != null){
                PaperSetting paperSetting = paperSettingList == null ? null : (PaperSetting) paperSettingList.get(i);
                pagesets.add(((ResultReport)reports.get(i)).generateReportPageSet(paperSetting).traverse4Export());
                currentPageNumbers.add(totalPages);
                totalPages += ((PageSet)pagesets.get(pagesets.size() - 1)).size();
            }
        }

        for(int i = 0; i < pagesets.size(); i++){
            PageSet pageSet = (PageSet)pagesets.get(i);
            //将PageSet跟sheet对应好导出
            for (int j = 0; j < pageSet.size(); j++) {
                ReportPage page = pageSet.getPage(j);
                page.setTotalPages(totalPages);
                // Pages are renumbered in place. After a first report of 3 pages, a page numbered
                // 2 in the second report becomes 5, and its sheet is named Page5.
                page.setCurrentPageNumber(page.getCurrentPageNumber() + currentPageNumbers.get(i));
                // The last argument is the position in pagesets, which differs from the workbook
                // report index once any report has been skipped.
                innerExportReport(new PageToSheetExcelExporterReport(page), workbook.getReportExportAttr(),
                        "Page" + page.getCurrentPageNumber(), xssfWorkbook, reportPageSets, sheet, i);
            }
            if(!fromCache){
                pageSet.release();
            }
        }
    }
}
