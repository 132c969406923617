/*
 * Writes report cells as comma-separated text, one line per grid row, in the server charset. A
 * workbook is split into reports: layered reports are first paginated and written page by page,
 * while others are read straight from their element case. Both paths end in exportReport. It walks
 * each row's cells, fills skipped columns with empty fields, pads the row to the column count and
 * quotes values that would break the field layout. All reports and pages go to the same stream one
 * after another, with no separator.
 */
package com.fr.io.exporter;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.io.core.ExporterUtils;
import com.fr.main.result.ResultWorkBook;
import com.fr.page.ClippedECPage;
import com.fr.page.ReportPage;
import com.fr.page.pageset.PageSet;
import com.fr.page.stable.PaperSetting;
import com.fr.report.ECReport;
import com.fr.report.ResultReport;
import com.fr.report.cell.CellElement;
import com.fr.report.core.calc.layer.LayerReport;
import com.fr.report.core.calc.layer.NestedLayerReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementGetter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.Format;
import java.util.Iterator;
import java.util.List;

public class CSVExporter extends AbstractAppExporter {
    public CSVExporter() {
    }

    private void exportReport(OutputStream out, ElementGetter elementGetter) throws Exception {
    	// The writer is flushed but never closed, so out stays open for the next report or page
    	// written after this one.
    	PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, ConfigManager.getInstance().getServerCharset()));
        // Every line is padded to this many fields, so rows of one report line up.
        int maxColumnCount = elementGetter.getColumnCount();

        for (int r = 0; r < elementGetter.getRowCount(); r++) {
            StringBuffer buf = new StringBuffer();
            Iterator iterator = elementGetter.getRow(r);
            // next column still to be written in this row
            int preXGrid = 0;
            while (iterator.hasNext()) {
                CellElement element = (CellElement) iterator.next();
                int col = element.getColumn();
                // Fills gaps before this cell with empty fields, with a comma before every column
                // but the first. Example with cells a at column 0 and c at column 2 and
                // maxColumnCount 4: the row becomes a,,c, which is four fields, two of them empty.
                while(preXGrid < col){
                    if(preXGrid != 0){
                        buf.append(',');
                    }
                    buf.append("");
                    preXGrid++;
                }
                Object val = element.getValue();
                // A formula cell writes its computed result, not its expression text.
                if (val instanceof Formula) {
                    val = ((Formula) val).getResult();
                }
                if (val == null) {
                    val = "";
                }
                Format fmt = element.getStyle().getFormat();
                if (col != 0) {
                    buf.append(',');
                }
                //用value转换到文本
                String s = Style.valueToText(val, fmt);
                // Values containing an ASCII comma, a full-width comma (U+FF0C), a double quote or a
                // line break are wrapped in double quotes, with inner quotes doubled, to keep them in
                // one field.
                if (s.indexOf(",") != -1 || s.indexOf("\uff0c") != -1 || s.indexOf("\"") != -1
                        || s.indexOf("\n") != -1 || s.indexOf("\r") != -1) {
                    s = "\"" + s.replace("\"", "\"\"") + "\"";
                }
                buf.append(s);
                preXGrid = col + 1;
            }
            while(preXGrid < maxColumnCount){
                if(preXGrid != 0){
                    buf.append(',');
                }
                buf.append("");
                preXGrid++;
            }

            // println ends each row with the platform line separator.
            writer.println(buf.toString());
        }
        writer.flush();
    }

    /**
     * 将 WorkBook 导出为文件
     * @param out 待生成的文件的OutputStream
     * @param workBook 用于生成的WorkBook
     * @throws Exception
     */
    @Override
    public void export(OutputStream out, ResultWorkBook workBook) throws Exception{
        List<PaperSetting> pageSettings = ReportUtils.getPaperSettingListFromWorkBook(workBook);
        int reportCount = workBook.getReportCount();
        for (int report = 0; report < reportCount; report++) {
            ResultReport rr = workBook.getResultReport(report);
            // Paper settings are taken by report index, so the list must hold at least one entry
            // per report.
            export(out, rr, pageSettings.get(report));
        }
    }


    private void export(OutputStream out, ResultReport report, PaperSetting paperSetting) throws Exception{
        if (report instanceof LayerReport || report instanceof NestedLayerReport) {
            FRContext.getLogger().info("LayerReport start export");
            PageSet pageSet = report.generateReportPageSet(paperSetting);

            // The traversed page set replaces the generated one, and it is released once its pages
            // are written.
            pageSet = pageSet.traverse4Export();
            export(out, pageSet);
            pageSet.release();
            return;
        }

        if (report != null) {
            FRContext.getLogger().info("UnLayerReport start export");
            // A non-layered report must be an ECReport; its element case feeds exportReport
            // directly.
            exportReport(out, (ECReport) report);
        }
    }

    @Override
    public void export(OutputStream out, PageSet pageSet) throws Exception {
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPage page = pageSet.getPage(i);
            ClippedECPage ecPage = ExporterUtils.support(page);
            if (ecPage == null) {
                // Stops at the first page that yields no clipped element-case page, leaving out
                // every page after it.
                break;
            }
            exportReport(out, ecPage);
        }
    }
}
