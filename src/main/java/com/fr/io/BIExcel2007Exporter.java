/*
 * Exports a BI result workbook to Excel 2007 from the first report's first block, wrapping a chart
 * block as a one-cell case. The block is cut into tiles no larger than the sheet row and column
 * limits, and each tile is written as its own sheet. exportBook stores the report in innerReport,
 * which dealECReportAndBlockPageSetting reads later, so page settings come from the whole report
 * rather than from each tile.
 */
package com.fr.io;

import com.fr.bi.cube.engine.index.IntList;
import com.fr.io.core.BIExcelExporterBlock;
import com.fr.io.exporter.Excel2007Exporter;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultReport;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.poly.AbstractPolyReport;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.stable.Block;
import com.fr.script.Calculator;
import com.fr.stable.ExportConstants;

import java.awt.Point;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * BI报表excel导出2007
 */
public class BIExcel2007Exporter extends Excel2007Exporter {

    private ResultReport innerReport = null;
    
    public BIExcel2007Exporter(List paperSettingList) {
        this.paperSettingList = paperSettingList;
    }

    /**
     *
     * @param resultWorkBook 报表
     * @param wb             报表对应的Excel Workbook
     */
    @Override
    protected void exportBook(ResultWorkBook resultWorkBook,
                              XSSFWorkbook wb, List cutDownColumnList2, List cutDownRowList2, List cuDownSheetPolyBlockList, boolean exportImage)
            throws Exception {
        this.innerReport = resultWorkBook.getResultReport(0);
        Point p = new Point(0,0);
        Block b = ((AbstractPolyReport) innerReport).getBlock(0);
        ElementCase cc = null;
        if(b instanceof ResultChartBlock){
            cc = new BIChartElementCase((ResultChartBlock)b);
        }else{
            cc = (ElementCase)b;
        }
        int cLength = cc.getColumnCount();
        int rLength = cc.getRowCount();
        // The sheet counter runs across all tiles: the first sheet keeps the report name and later
        // ones get _2, _3 and so on. With twice MAX_ROWS plus one rows and no more than MAX_COLS
        // columns, the sheets are Name, Name_2 and Name_3.
        int sheetIndx = 1;
        while (p.x < cLength) {
            // Each column strip starts again at the top row.
            p.y = 0;
            while(p.y < rLength) {

                //按excel最大行列数切分出的可导出区域，每块导出为一个sheet
                BIExcelExporterBlock block = new BIExcelExporterBlock(innerReport, p.x, p.y, Math.min(cLength - p.x, ExportConstants.MAX_COLS) , Math.min(rLength - p.y, ExportConstants.MAX_ROWS));

                innerExportReport(block, resultWorkBook.getReportExportAttr(), resultWorkBook.getReportName(0) + (sheetIndx == 1 ? "" : "_"+sheetIndx), wb, cutDownColumnList2, cutDownRowList2, 0);
                p.y += ExportConstants.MAX_ROWS;
                sheetIndx++;
            }
            p.x += ExportConstants.MAX_COLS;
        }
    }

    protected void setAttr4ECReportSIL(Calculator calculator, IntList colList, IntList rowList, ElementCase report) {
        //do nothing
    }

    @Override
    protected void dealECReportAndBlockPageSetting(ElementCase reportBlock,
                                                      XSSFSheet sheet, int ePaper) {
         // This relies on exportBook having set innerReport first.
         dealWithPageSetting(innerReport, sheet, ePaper);
    }
}
