/*
 * Writes a result workbook to an HSSF (Excel 97-2003) workbook and splits each report's printed
 * pages into as many sheets as MAX_ROWS and MAX_COLS allow. export throws on a null workbook,
 * hands any workbook holding a chart or float layer report to LargeDataPageExcelExporter, and
 * otherwise uses the superclass export. exportBook turns every non-null report into a page set and
 * records each report's page offset in the workbook-wide count. It then cuts the page grid into
 * bands of page columns and page rows that stay within the limits. Each band pair becomes one
 * sheet through innerExportReport. getExcel2007ExportClass names PageExcel2007Exporter as the
 * counterpart for the 2007 format.
 */
package com.fr.io.exporter;

import com.fr.cache.list.IntList;
import com.fr.io.core.ExporterUtils;
import com.fr.io.core.PageExcelExporterReport;
import com.fr.main.result.ResultWorkBook;
import com.fr.page.ClippedECPage;
import com.fr.page.pageset.PageSet;
import com.fr.page.stable.PaperSetting;
import com.fr.report.ECReport;
import com.fr.report.ResultReport;
import com.fr.report.core.calc.layer.ChartLayerReport;
import com.fr.report.core.calc.layer.FloatLayerReport;
import com.fr.report.core.ReportUtils;
import com.fr.stable.ExportConstants;
import com.fr.stable.FT;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.OutputStream;
import java.util.List;

/**
 * 分页excel
 * Excel exporter which splits the pages of every report into sheets.
 */
public class PageExcelExporter extends ExcelExporter{

    public PageExcelExporter(List paperSettingList) {
        super(paperSettingList);
    }

    /**
     * 按照输出流导出文件
     * @param ous           输出流
     * @param workbook      工作簿
     * @throws Exception    抛出异常
     */
    public void export(OutputStream ous, ResultWorkBook workbook) throws Exception{
        // Passes fromCache as false, so exportBook releases every page set it builds.
        this.export(ous, workbook, false);
    }

    /**
     * 导出报表
     * @param ous           输出流
     * @param workbook      工作簿
     * @param fromCache     是否来自缓存
     * @throws Exception    抛出异常
     */
    public void export(OutputStream ous, ResultWorkBook workbook, boolean fromCache) throws Exception{
        // Rejects a null workbook before any report is looked at.
        if(workbook == null){
            throw new Exception("Report can not be null!");
        }

        // 工作簿中有层式报表时,改用LargeDataPageExcelExporter导出
        for(int i = 0;i < workbook.getReportCount(); i++){
            // A single layer report sends the entire workbook to LargeDataPageExcelExporter, and
            // the superclass export is then skipped.
            if(workbook.getReport(i) instanceof ChartLayerReport || workbook.getReport(i) instanceof FloatLayerReport){
                new LargeDataPageExcelExporter(this.paperSettingList, true).export(ous, workbook, fromCache);
                return;
            }
        }
        super.export(ous, workbook, fromCache);
    }

    /**
     * 返回类
     * @return  类
     * @throws ClassNotFoundException   类没有找到的异常
     */
    protected Class getExcel2007ExportClass() throws ClassNotFoundException {
        // Looked up by name with Class.forName, so a missing class reaches the caller as
        // ClassNotFoundException.
        return Class.forName("com.fr.io.exporter.PageExcel2007Exporter");
    }

    /**
     * 给每个report确定分页再分页
     * @param workbook          工作薄
     * @param hssfWorkbook      excel对象
     * @param reportPageSets    页面
     * @param sheet             分页页面
     * @param reports           分页报表
     * @param fromCache         是否从缓存
     * @throws Exception        抛出异常
     */
    protected void exportBook(ResultWorkBook workbook, HSSFWorkbook hssfWorkbook, List reportPageSets, List sheet, List reports, boolean fromCache) throws Exception {
        // Nulls are kept, so reports.get(r) lines up with workbook index r in the loops below.
        for(int i = 0; i < workbook.getReportCount(); i++){
            reports.add(workbook.getReport(i));
        }
        PageSet[] pagesets = new PageSet[workbook.getReportCount()];
        int[] currentPageNumbers = new int[workbook.getReportCount()];
        int totalPages = 0;
        for(int i = 0; i < workbook.getReportCount(); i++){
            if(workbook.getReport(i) != null){
                // A non-null paperSettingList is indexed by report position and must cover every
                // non-null report.
                PaperSetting paperSetting = paperSettingList == null ? null : (PaperSetting) paperSettingList.get(i);
                // A null report leaves pagesets[i] null and adds no pages to totalPages; the loop
                // below skips that index.
                pagesets[i] = ((ResultReport)reports.get(i)).generateReportPageSet(paperSetting).traverse4Export();
                // A report's offset is the page total of the reports before it: with 2 and 5
                // pages, the second starts at 2 and totalPages becomes 7.
                currentPageNumbers[i] = totalPages;
                totalPages += pagesets[i].size();
            }
        }

        for(int r = 0; r < workbook.getReportCount(); r++){
            ECReport report = (ECReport)reports.get(r);
            PageSet pageSet = pagesets[r];
            if(pageSet == null){
                continue;
            }
            //重新分页
            int splitRowNumber = 0;
            int splitColumnNumber = 0;
            int splitRowSum = 0;
            int splitColumnSum = 0;
            // Start positions (1-based) of the page columns and page rows that open a new sheet;
            // the first band always starts at 1.
            IntList splitColumnNumbers = new IntList();
            splitColumnNumbers.add(1);
            IntList splitRowNumbers = new IntList();
            splitRowNumbers.add(1);

            // 0 orders pages down each page column before moving right; other values order them
            // along each page row, and the else branch swaps the roles of x and y.
            int pageOrder = ReportUtils.getReportSettings(report).getPageOrder();
            if(pageOrder == 0){
                for (int j = 0; j < pageSet.size(); j++) {
                    ClippedECPage page = ExporterUtils.support(pageSet.getPage(j));
                    // The y index stops increasing once the walk reaches the next page column, so
                    // at the break splitRowNumber equals the page-row count.
                    if(splitRowNumber >= page.getXY()[1] + 1){
                        break;
                    }
                    splitRowNumber = page.getXY()[1] + 1;
                    //计算行
                    splitRowSum += page.getRowCount();
                    // Passing MAX_ROWS opens a new band at this page row, and the total restarts
                    // with this page's rows. If each page holds over half of MAX_ROWS rows, 4 page
                    // rows give starts [1, 2, 3, 4].
                    if(splitRowSum > ExportConstants.MAX_ROWS){
                        splitRowNumbers.add(splitRowNumber);
                        splitRowSum = page.getRowCount();
                    }
                }
                // Dividing the page count by the page rows gives the page columns: 8 pages in 4
                // page rows make 2. Widths are then read from the first page of each page column.
                splitColumnNumber = pageSet.size() / splitRowNumber;
                for(int j = 0; j < pageSet.size(); j += splitRowNumber){
                    ClippedECPage page = ExporterUtils.support(pageSet.getPage(j));
                    //计算列
                    splitColumnSum += page.getColumnCount();
                    if(splitColumnSum > ExportConstants.MAX_COLS){
                        splitColumnNumbers.add(page.getXY()[0] + 1);
                        splitColumnSum = page.getColumnCount();
                    }
                }
            } else {
                for (int j = 0; j < pageSet.size(); j++) {
                    ClippedECPage page = ExporterUtils.support(pageSet.getPage(j));
                    // Here the x index grows until it wraps to the next page row, leaving
                    // splitColumnNumber as the page-column count.
                    if(splitColumnNumber >= page.getXY()[0] + 1){
                        break;
                    }
                    splitColumnNumber = page.getXY()[0] + 1;
                    //计算列
                    splitColumnSum += page.getColumnCount();
                    if(splitColumnSum > ExportConstants.MAX_COLS){
                        splitColumnNumbers.add(splitColumnNumber);
                        splitColumnSum = page.getColumnCount();
                    }
                }
                // The page-row count follows by division, and the first page of each page row
                // supplies its height.
                splitRowNumber = pageSet.size() / splitColumnNumber;
                for(int j = 0; j < pageSet.size(); j += splitColumnNumber){
                    ClippedECPage page = ExporterUtils.support(pageSet.getPage(j));
                    //计算行
                    splitRowSum += page.getRowCount();
                    if(splitRowSum > ExportConstants.MAX_ROWS){
                        splitRowNumbers.add(page.getXY()[1] + 1);
                        splitRowSum = page.getRowCount();
                    }
                }
            }

            // Gives the sheet this report's page offset and the total page count of the workbook.
            FT range = new FT(currentPageNumbers[r], totalPages);
            // {page columns, page rows}, the same for every sheet of this report.
            int[] pageNumberResults = new int[] {splitColumnNumber, splitRowNumber};
            for (int k = 0; k < splitColumnNumbers.size(); k++) {
                // rowRange covers page columns from this start up to the next start, or up to one
                // past the last page column for the final band: starts [1, 4] with 5 page columns
                // give 1 to 4 and 4 to 6.
                FT rowRange = new FT(splitColumnNumbers.get(k),
                        k != splitColumnNumbers.size() - 1 ? splitColumnNumbers.get(k + 1) : splitColumnNumber + 1);
                for (int m = 0; m < splitRowNumbers.size(); m++) {
                    // columnRange covers page rows in the same way, built from splitRowNumbers.
                    FT columnRange = new FT(splitRowNumbers.get(m),
                            m != splitRowNumbers.size() - 1 ? splitRowNumbers.get(m + 1) : splitRowNumber + 1);
                    // One sheet per pair of column band and row band. The first band on each axis
                    // adds no suffix, so the second column band with the first row band of Sales
                    // is named Sales_2.
                    innerExportReport(new PageExcelExporterReport(report, pageSet, rowRange, columnRange, range, pageNumberResults, pageOrder),
                            workbook.getReportExportAttr(),
                            new StringBuffer().append(workbook.getReportName(r))
                                    .append(k == 0 ? "" : new StringBuffer().append("_").append((k + 1)).toString())
                                    .append(m == 0 ? "" : new StringBuffer().append("_").append((m + 1)).toString()).toString(),
                            hssfWorkbook, reportPageSets, sheet, r);
                }
            }
            // Page sets taken from the cache stay intact; others are released after this report's
            // sheets.
            if(!fromCache){
                pageSet.release();
            }
        }
    }
}
