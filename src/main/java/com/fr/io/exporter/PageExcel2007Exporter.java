/*
 * Writes a result workbook to an Excel 2007 (XSSF) workbook and splits each report's printed pages
 * into as many sheets as the row and column limits of that format require. export rejects a null
 * workbook and sends any workbook that holds a chart or float layer report to
 * LargeDataPageExcelExporter. Otherwise it uses the superclass export. exportBook receives the
 * XSSF workbook and the lists to fill. It builds one page set per report and measures how many
 * page rows and page columns fit within MAX_ROWS_2007 and MAX_COLS_2007. It then passes each block
 * of pages to innerExportReport as its own sheet.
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

import java.io.OutputStream;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel 2007 exporter which splits the pages of every report into sheets.
 */
public class PageExcel2007Exporter extends Excel2007Exporter{

    public PageExcel2007Exporter(List paperSettingList) {
        super(paperSettingList);
    }

    /**
     * 导出到输出流
     * @param ous 输出流
     * @param workbook 工作簿
     * @throws Exception
     */
    public void export(OutputStream ous, ResultWorkBook workbook) throws Exception{
        // With fromCache false, exportBook releases each page set once its sheets are written.
        this.export(ous, workbook, false);
    }

    /**
     * 制定工作簿输出成2007的excle格式文件
     * @param ous 输出流
     * @param workbook 工作簿
     * @param fromCache 是否来自缓存
     * @throws Exception
     */
    public void export(OutputStream ous, ResultWorkBook workbook, boolean fromCache) throws Exception{
        // The null check runs before any report is inspected, so a null workbook fails with a
        // plain Exception instead of a later dereference.
        if(workbook == null){
            throw new Exception("Report can not be null!");
        }

        // 工作簿中有层式报表时,改用LargeDataPageExcelExporter导出
        for(int i = 0;i < workbook.getReportCount(); i++){
            // One layer report anywhere reroutes the whole workbook, its ordinary reports
            // included, and the method returns without calling the superclass.
            if(workbook.getReport(i) instanceof ChartLayerReport || workbook.getReport(i) instanceof FloatLayerReport){
                new LargeDataPageExcelExporter(this.paperSettingList, true).export(ous, workbook, fromCache);
                return;
            }
        }
        super.export(ous, workbook, fromCache);
    }

    /**
     * 给每个report确定分页再分页
     * @param workbook          工作薄
     * @param xssfWorkbook      excel对象
     * @param reportPageSets    页面
     * @param sheet             分页页面
     * @param reports           分页报表
     * @param fromCache         是否从缓存
     * @throws Exception        抛出异常
     */
    protected void exportBook(ResultWorkBook workbook, XSSFWorkbook xssfWorkbook, List reportPageSets, List sheet, List reports, boolean fromCache) throws Exception{
        // reports gets one entry per workbook report, nulls included, so its indices match the
        // workbook's and the later casts can use r directly.
        for(int i = 0; i < workbook.getReportCount(); i++){
            reports.add(workbook.getReport(i));
        }
        PageSet[] pagesets = new PageSet[workbook.getReportCount()];
        int[] currentPageNumbers = new int[workbook.getReportCount()];
        int totalPages = 0;
        for(int i = 0; i < workbook.getReportCount(); i++){
            if(workbook.getReport(i) != null){
                // When paperSettingList is non-null it is read by report index, so it needs an
                // entry at every non-null report position.
                PaperSetting paperSetting = paperSettingList == null ? null : (PaperSetting) paperSettingList.get(i);
                // A null report leaves pagesets[i] null and adds no pages to totalPages; the loop
                // below skips that index.
                pagesets[i] = ((ResultReport)reports.get(i)).generateReportPageSet(paperSetting).traverse4Export();
                // The offset is the page count of earlier reports. Reports of 3 and 4 pages get
                // offsets 0 and 3, and totalPages ends at 7.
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
            // Each list holds 1-based start indices of the page columns or page rows where a new
            // sheet begins. The leading 1 makes the first sheet start at the first page column and
            // the first page row.
            IntList splitColumnNumbers = new IntList();
            splitColumnNumbers.add(1);
            IntList splitRowNumbers = new IntList();
            splitRowNumbers.add(1);

            // pageOrder 0 walks pages down a page column first, with the y index growing until it
            // wraps. Any other value walks across a page row first, and the two branches mirror
            // each other.
            int pageOrder = ReportUtils.getReportSettings(report).getPageOrder();
            if(pageOrder == 0){
                for (int j = 0; j < pageSet.size(); j++) {
                    ClippedECPage page = ExporterUtils.support(pageSet.getPage(j));
                    // A y index no larger than the previous one means the walk has wrapped into
                    // the next page column, so splitRowNumber now holds the number of page rows.
                    if(splitRowNumber >= page.getXY()[1] + 1){
                        break;
                    }
                    splitRowNumber = page.getXY()[1] + 1;
                    splitRowSum += page.getRowCount();//计算行
                    // When the running row total passes the limit, the current page row starts a
                    // new sheet and the total restarts from this page's rows. If every page holds
                    // more than half of MAX_ROWS_2007 rows, three page rows give splitRowNumbers
                    // [1, 2, 3], one sheet band each.
                    if(splitRowSum > ExportConstants.MAX_ROWS_2007){
                        splitRowNumbers.add(splitRowNumber);
                        splitRowSum = page.getRowCount();
                    }
                }
                // The page set is treated as a grid, so 6 pages over 3 page rows give 2 page
                // columns. The loop below measures only the first page of each page column,
                // stepping by splitRowNumber.
                splitColumnNumber = pageSet.size() / splitRowNumber;
                for(int j = 0; j < pageSet.size(); j += splitRowNumber){
                    ClippedECPage page = ExporterUtils.support(pageSet.getPage(j));
                    splitColumnSum += page.getColumnCount();//计算列
                    if(splitColumnSum > ExportConstants.MAX_COLS_2007){
                        splitColumnNumbers.add(page.getXY()[0] + 1);
                        splitColumnSum = page.getColumnCount();
                    }
                }
            } else {
                for (int j = 0; j < pageSet.size(); j++) {
                    ClippedECPage page = ExporterUtils.support(pageSet.getPage(j));
                    // This mirrors the branch above: x is walked until it wraps, which gives the
                    // page-column count, and column widths are summed against MAX_COLS_2007.
                    if(splitColumnNumber >= page.getXY()[0] + 1){
                        break;
                    }
                    splitColumnNumber = page.getXY()[0] + 1;
                    splitColumnSum += page.getColumnCount();
                    if(splitColumnSum > ExportConstants.MAX_COLS_2007){
                        splitColumnNumbers.add(splitColumnNumber);
                        splitColumnSum = page.getColumnCount();
                    }
                }
                // Page rows follow by division, and the loop then samples the first page of each
                // page row.
                splitRowNumber = pageSet.size() / splitColumnNumber;
                for(int j = 0; j < pageSet.size(); j += splitColumnNumber){
                    ClippedECPage page = ExporterUtils.support(pageSet.getPage(j));
                    splitRowSum += page.getRowCount();//计算行
                    if(splitRowSum > ExportConstants.MAX_ROWS_2007){
                        splitRowNumbers.add(page.getXY()[1] + 1);
                        splitRowSum = page.getRowCount();
                    }
                }
            }

            // Carries this report's page offset and the workbook-wide page total, so page numbers
            // continue across reports.
            FT range = new FT(currentPageNumbers[r], totalPages);
            // Holds the grid size as {page columns, page rows} and is shared by every sheet cut
            // from this report.
            int[] pageNumberResults = new int[] {splitColumnNumber, splitRowNumber};
            for (int k = 0; k < splitColumnNumbers.size(); k++) {
                // rowRange spans page columns from splitColumnNumbers[k] to the next start, or to
                // splitColumnNumber + 1 for the last band. With starts [1, 3] and 4 page columns
                // the bands are 1 to 3 and 3 to 5.
                FT rowRange = new FT(splitColumnNumbers.get(k),
                        k != splitColumnNumbers.size() - 1 ? splitColumnNumbers.get(k + 1) : splitColumnNumber + 1);
                for (int m = 0; m < splitRowNumbers.size(); m++) {
                    // columnRange bounds the page rows in the same way, using splitRowNumbers and
                    // splitRowNumber.
                    FT columnRange = new FT(splitRowNumbers.get(m),
                            m != splitRowNumbers.size() - 1 ? splitRowNumbers.get(m + 1) : splitRowNumber + 1);
                    // Each column band is crossed with each row band, one sheet per pair. The name
                    // adds _k+1 after the first column band and _m+1 after the first row band, so
                    // k=1, m=2 of report Sales becomes Sales_2_3.
                    innerExportReport(new PageExcelExporterReport(report, pageSet, rowRange, columnRange, range, pageNumberResults, pageOrder),
                            workbook.getReportExportAttr(), workbook.getReportName(r) +
                                    (k == 0 ? "" : ("_" + (k + 1))) + (m == 0 ? "" : ("_" + (m + 1))), xssfWorkbook,
                            reportPageSets, sheet, r);
                }
            }
            // Cached page sets are left intact. Otherwise each set is released after its last
            // sheet is written.
            if(!fromCache){
                pageSet.release();
            }
        }
    }
}
