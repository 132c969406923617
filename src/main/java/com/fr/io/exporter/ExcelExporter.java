/*
 * Turns a computed report workbook into a binary Excel workbook with Apache POI, or hands it to a
 * reflectively loaded 2007-format exporter when checkExcelExportVersion returns true. exportBook
 * unwraps each report and cuts it into blocks that fit within the sheet limits. Each block becomes
 * a sheet through innerExportReport and iterateReport, which write page setup, sizes, cells,
 * merges, comments and floating elements. Formula cells are gathered in two parallel lists and
 * written last by dealWithFormula, before the password is set and the workbook is written. Fonts,
 * styles, the data format and palette slots are cached in fields shared by every sheet of one
 * export.
 */
package com.fr.io.exporter;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Margin;
import com.fr.base.Painter;
import com.fr.base.PaperSize;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.PatternBackground;
import com.fr.cache.list.IntList;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.io.attr.ExcelExportAttr;
import com.fr.io.attr.ReportExportAttr;
import com.fr.io.core.ExcelExporterReport;
import com.fr.main.FineBook;
import com.fr.main.headerfooter.DateHFElement;
import com.fr.main.headerfooter.HFElement;
import com.fr.main.headerfooter.NewLineHFElement;
import com.fr.main.headerfooter.NumberOfPageHFElement;
import com.fr.main.headerfooter.PageNumberHFElement;
import com.fr.main.headerfooter.ReportHF;
import com.fr.main.headerfooter.TextHFElement;
import com.fr.main.headerfooter.TimeHFElement;
import com.fr.main.result.ResultWorkBook;
import com.fr.page.stable.PaperSetting;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.ReportHelper;
import com.fr.report.ResultECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.painter.shape.LineShapePainter;
import com.fr.report.cell.painter.shape.OvalShapePainter;
import com.fr.report.cell.painter.shape.ShapePainter;
import com.fr.report.core.PackedReport;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.page.PageRWorkSheet;
import com.fr.report.stable.ReportSettings;
import com.fr.script.Calculator;
import com.fr.script.PageCalObj;
import com.fr.stable.ColumnRow;
import com.fr.stable.ExportConstants;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.lowagie.text.Chunk;
import com.lowagie.text.Paragraph;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.StyleSheet;
import org.apache.poi.hssf.usermodel.EscherGraphics;
import org.apache.poi.hssf.usermodel.EscherGraphics2d;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFooter;
import org.apache.poi.hssf.usermodel.HSSFHeader;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFShapeGroup;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFTextbox;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;

/**
 * 报表导出到excel格式.
 *
 */
public class ExcelExporter extends AbstractAppExporter {

    /**
     * Optional page settings indexed by report index; an entry here overrides the paper size,
     * margins and orientation from the report's own settings in dealWithPageSetting.
     */
    protected List paperSettingList = null;

    /**
     * 默认的颜色索引
     */
    private final static short COLOR_INDEX = 8;
    /**
     * 导出Excel的分辨率为96dpi
     */
    private final static int EXCEL_EXPORT_RESOLUTION = 96;
    /**
     * Upper bound of a horizontal offset inside a cell in a client anchor; dealWithFloatElement
     * scales a pixel offset to a fraction of the column width times this value and clamps the
     * result to it.
     */
    private final static int FLOAT_LEFT_MAX = 1023;
    /**
     * Upper bound of a vertical offset inside a cell in a client anchor, used like FLOAT_LEFT_MAX
     * but against the row height.
     */
    private final static int FLOAT_TOP_MAX = 255;

    /**
     * Queued in place of a formula whose reference rewriting fails or returns null; it is a quoted
     * string literal, so the cell evaluates to text instead of to a broken reference.
     */
    private final static String FORMULA_ERROR = "\"FR(" + Inter.getLocText("Excel_formula_error") + "!)\"";

    /**
     * Highest palette index handed out so far; getNearestColor writes each new colour at the next
     * index above it, and export resets it to COLOR_INDEX for every workbook.
     */
    private short colorIndex = COLOR_INDEX;
    /**
     * Lazily built style for cells that have no style; it belongs to the workbook that created it,
     * so export clears it before building a new workbook.
     */
    private HSSFCellStyle defaultHSSFCellStyle = null;
    /**
     * Cache from a wrapped font (AWT or iText) to the HSSFFont made for it, searched by equality
     * in createSimpleHSSFFont so that equal fonts share one workbook font.
     */
    private Hashtable hssfFontHash = new Hashtable();
    /**
     * Cache from report Style to HSSFCellStyle, searched by equality in createHSSFCellStyle so
     * that equal styles share one entry in the workbook.
     */
    private Hashtable hssfCellStyleHash = new Hashtable();
    /**
     * Data-format table of the current workbook, created on first use by getHSSFDataFormat.
     */
    private HSSFDataFormat format = null;
    private IntList colorList = new IntList();
    /**
     * Per-report comment maps indexed by report index, each mapping a ColumnRow to comment text;
     * when the array or the entry for a report is null, no comments are written for that report.
     */
    private Map[] columnRowPostileMaps = null;

    /**
     * Reference rewriter registered in each sheet's calculator by setAttr4ECReportSIL; its fields
     * are replaced for every sheet.
     */
    private EXT ex_tool = new EXT();


    /**
     * 构造函数
     */
    public ExcelExporter() {
        // With no page setting overrides, dealWithPageSetting uses each report's own settings.
        this(null);
    }

    /**
     * 构造函数
     *
     * @param paperSettingList 页面设置List
     */
    public ExcelExporter(List paperSettingList) {
        this.paperSettingList = paperSettingList;
    }

    /**
     * 输出到OutputStream.
     *
     * @param out OutputStream.
     * @param wb  要导出的WorkBook
     * @throws Exception 错误
     */
    public void export(OutputStream out, ResultWorkBook wb) throws Exception {
        // Exports the whole workbook rather than a single report.
        this.export(out, wb, false);
    }

    /**
     * Resolved by name at run time; a ClassNotFoundException from here propagates out of export.
     */
    protected Class getExcel2007ExportClass() throws ClassNotFoundException {
        return Class.forName("com.fr.io.exporter.Excel2007Exporter");
    }

    /**
     * 输出到OutputStream.
     *
     * @param out OutputStream
     * @param wb  要导出的WorkBook
     * @throws Exception 错误
     */
    public void export(OutputStream out, ResultWorkBook wb, boolean isSingleReport) throws Exception {
        // A null workbook is rejected before anything is written to the stream.
        if (wb == null) {
            throw new Exception("Report can not be null!");
        }

        // When the check passes, the whole export is delegated. The 2007 exporter gets the paper
        // settings read from the workbook itself, not this exporter's list, and isSingleReport is
        // not passed on.
        if (this.checkExcelExportVersion()) {
            Constructor constructor = getExcel2007ExportClass().getConstructor(List.class);
            AbstractAppExporter exporter = (AbstractAppExporter) constructor.newInstance(ReportUtils.getPaperSettingListFromWorkBook(wb));
            exporter.export(out, wb);
        } else {
            List rlist = new ArrayList();

            // These caches hold fonts, styles, formats and palette slots created for a previous
            // HSSFWorkbook. POI objects of one workbook cannot be used in another, so the caches
            // are reset before the new workbook is built.
            defaultHSSFCellStyle = null;
            hssfFontHash.clear();
            hssfCellStyleHash.clear();
            format = null;
            colorIndex = COLOR_INDEX;

            HSSFWorkbook rwb = new HSSFWorkbook();
            // Font 0 is the workbook's default font, so this sets the base charset, the 11 point
            // size and the given font name for every style that does not select another font.
            HSSFFont font0 = rwb.getFontAt((short) 0);
            font0.setCharSet(HSSFFont.DEFAULT_CHARSET);
            font0.setFontHeightInPoints((short) 11);
            font0.setFontName("宋体");

            // Parallel lists: the cell at index i in formulaCellList receives the formula text at
            // index i in formulaStringList, so every add to one list must be matched by exactly
            // one add to the other.
            List formulaCellList = new ArrayList();
            List formulaStringList = new ArrayList();

            // Formulas are applied only after every sheet has been created and named, so a formula
            // that names another sheet is parsed when that sheet already exists; the password is
            // set just before the write.
            exportBook(wb, rwb, formulaCellList, formulaStringList, rlist, isSingleReport);
            dealWithFormula(formulaCellList, formulaStringList);
            dealWithPassword(wb, rwb);

            rwb.write(out);
            out.flush();
        }
    }

    /**
     * Delegates to ExcelUtils.checkPOIJarExist; a true result sends export down the 2007 path.
     */
    protected boolean checkExcelExportVersion() {
        return ExcelUtils.checkPOIJarExist();
    }

    private void dealWithPassword(ResultWorkBook wb, HSSFWorkbook rwb) {
        String password = null;
        ReportExportAttr reportExportAttr = wb.getReportExportAttr();
        // Clears any password left in Biff8EncryptionKey by an earlier export, so a workbook
        // without a password is not written with a stale one.
        Biff8EncryptionKey.setCurrentUserPassword(null);
        if (reportExportAttr != null && reportExportAttr.getExcelExportAttr() != null) {
            password = reportExportAttr.getExcelExportAttr().getPassword();
            // A blank or whitespace-only password leaves the key cleared.
            if (StringUtils.isNotBlank(password)) {
                Biff8EncryptionKey.setCurrentUserPassword(password);
            }
        }
    }

    /**
     * Applies each queued formula to its cell. A formula that POI rejects, or that POI reads back
     * differently, is turned into a text cell showing "=" plus the formula, and it is logged.
     */
    private void dealWithFormula(List formulaCellList, List formulaStringList) {
        if (formulaCellList.size() > 0) {
            int size = formulaCellList.size();
            for (int i = 0; i < size; i++) {
                HSSFCell cell = (HSSFCell) formulaCellList.get(i);
                String formula = (String) formulaStringList.get(i);

                try {
                    //写入公式后校验,不能正确处理的公式按文本输出
                    cell.setCellType(HSSFCell.CELL_TYPE_FORMULA);
                    cell.setCellFormula(formula);
                    // POI may normalise a formula when parsing it, and a case-insensitive mismatch
                    // counts as a failure. The exception is text matching the pattern of
                    // something, then '!', then letters, then digits, such as 'Sales'!B3, where
                    // the mismatch is accepted and the formula is kept.
                    if (!formula.equalsIgnoreCase(cell.getCellFormula()) && !formula.matches(".+![\\w&&[\\D]]+\\d+.*")) {
                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        cell.setCellValue(new HSSFRichTextString("=" + formula));
                        FRContext.getLogger().error(Inter.getLocText("NS_export_excelFormula") + formula);
                    }
                } catch (Exception e) {
                    FRContext.getLogger().error(Inter.getLocText("NS_export_excelFormula") + formula);
                    cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                    cell.setCellValue(new HSSFRichTextString("=" + formula));
                }
            }
        }
    }

    /**
     * Exports every report of the workbook as one or more sheets; only reports that unwrap to a
     * ResultECReport produce sheets, and any other type is skipped without a message.
     */
    protected void exportBook(ResultWorkBook wb, HSSFWorkbook rwb, List formulaCellList, List formulaStringList, List rlist, boolean isSingleReport) throws Exception {
        int rcnt = wb.getReportCount();
        // wb里的packedReport转化为Report
        for (int i = 0; i < rcnt; i++) {
            Report report = wb.getReport(i);
            rlist.add(report);
            // A report may be wrapped several levels deep; the loop replaces the list entry with
            // each inner report until it reaches one that is not a PackedReport.
            while (report instanceof PackedReport) {
                report = ((PackedReport) report).getPackee();
                rlist.set(i, report);
            }
        }
        for (int i = 0; i < rcnt; i++) {
            Object o = rlist.get(i);
            ExcelExporterReport ereport;
            if (o instanceof ResultECReport) {
                ResultECReport report = (ResultECReport) o;

                report.iteratorOfElementCase();

                // A report with no cells is replaced by a page sheet that holds only its floating
                // elements and one empty cell at 0,0. This way iterateReport still creates row 0
                // and sizes column 0 before the floating elements are placed.
                if (!report.cellIterator().hasNext()) {
                    PageRWorkSheet sheet = new PageRWorkSheet();
                    for (Iterator it = report.floatIterator(); it.hasNext(); ) {
                        FloatElement ele = (FloatElement) it.next();
                        sheet.addFloatElement(ele);
                    }
                    sheet.addCellElement(new DefaultPageCellElement(0, 0, ""));
                    report = sheet;
                }
                // Walks the report in blocks of at most MAX_COLS columns by MAX_ROWS rows: for
                // each column block every row block is exported, each one as its own sheet.
                Point point = new Point(0, 0);
                int columnCount = report.getColumnCount();
                int rowCount = report.getRowCount();
                // Sheet suffix counter shared by all blocks of one report. The first block keeps
                // the plain report name and later ones get _2, _3 and so on; a report needing two
                // row blocks and two column blocks yields Name, Name_2, Name_3 and Name_4.
                int index = 1;
                while (point.x < columnCount) {
                    point.y = 0;
                    while (point.y < rowCount) {
                        // The wrapper exposes only the window that starts at point, with its width
                        // and height clipped to the columns and rows that remain. For example,
                        // with rowCount equal to MAX_ROWS + 10, the second row block starts at
                        // MAX_ROWS and holds 10 rows.
                        ereport = new ExcelExporterReport(
                                report,
                                point.x,
                                point.y,
                                Math.min((columnCount - point.x), ExportConstants.MAX_COLS),
                                Math.min((rowCount - point.y), ExportConstants.MAX_ROWS));

                        // i is the workbook report index rather than the block number, so every
                        // block of one report uses the same paper setting and the same comment
                        // map.
                        innerExportReport(
                                ereport,
                                wb.getReportExportAttr(),
                                wb.getReportName(i) + ((index == 1) ? "" : ("_" + index)),
                                rwb, formulaCellList,
                                formulaStringList,
                                i);

                        point = new Point(point.x,
                                point.y + ExportConstants.MAX_ROWS);
                        index++;
                    }
                    // point.y is reset to 0 at the top of the outer loop, so each column block
                    // starts again at the first row.
                    point = new Point(point.x + ExportConstants.MAX_COLS, point.y);
                }
            }

        }
    }

    /**
     * 将报表导出到新建的sheet中
     *
     * @param report            报表
     * @param reportExportAttr  导出属性
     * @param sheetName         报表名称(excel格式)
     * @param rwb               Excel
     * @param formulaCellList   Excel公式列表
     * @param formulaStringList 公式字符串表
     * @param reportIndex       报表索引
     * @throws Exception 错误
     */
    protected void innerExportReport(Report report, ReportExportAttr reportExportAttr, String sheetName,
                                     HSSFWorkbook rwb, List formulaCellList, List formulaStringList, int reportIndex) throws Exception {
        // A null export attribute means no sheet protection and the default hidden-row and
        // hidden-column handling in iterateReport.
        ExcelExportAttr excelAttr = reportExportAttr == null ? null : reportExportAttr.getExcelExportAttr();
        // The sheet is created before it is named, because setSheetName renames the last sheet of
        // the workbook.
        HSSFSheet rsheet = rwb.createSheet();
        // An empty protection word leaves the sheet unprotected.
        if (excelAttr != null && StringUtils.isNotEmpty(excelAttr.getProtectedWord())) {
            rsheet.protectSheet(excelAttr.getProtectedWord());
        }
        setSheetName(rwb, sheetName);
        // iterateReport receives the report cast to ElementCase, so the report passed in must
        // implement it.
        iterateReport((ElementCase) report, rsheet, rwb, formulaCellList, formulaStringList, excelAttr, reportIndex);
    }

    /**
     * Renames the workbook's last sheet. If the wanted name is taken, it tries Sheet1, Sheet2 and
     * so on until one is free; for example, when both the wanted name and Sheet1 are used, the
     * sheet becomes Sheet2.
     */
    private void setSheetName(HSSFWorkbook wb, String sheetName) {
        int k = 1;
        String name = sheetName;
        while ((wb.getSheet(name)) != null) {
            name = "Sheet" + k;
            k++;
        }
        wb.setSheetName(wb.getNumberOfSheets() - 1, name);
    }

    /**
     * The array is indexed by report index and read by iterateReport and createHSSFCell; it stays
     * in place across exports until it is replaced.
     */
    public void setPostilMap(Map[] columnRowPostileMaps) {
        this.columnRowPostileMaps = columnRowPostileMaps;
    }

    /**
     * Hook for subclasses; by default it only applies page setup through dealWithPageSetting.
     */
    protected void dealECReportAndBlockPageSetting(ElementCase report, HSSFSheet rsheet, int reportIndex) {
        dealWithPageSetting((Report) report, rsheet, reportIndex);

    }

    /**
     * Installs ex_tool under ExTool.TAG in the calculator, so formula rewriting can consult this
     * sheet's removed rows and columns. hhMap is cleared so that hidden lists cached for other
     * reports are rebuilt for each sheet.
     */
    protected void setAttr4ECReportSIL(Calculator c, IntList rowHiddenList, IntList colHiddenList, ElementCase report) {
        c.setAttribute(ExTool.TAG, ex_tool);
        ex_tool.rowHiddenList = rowHiddenList;
        ex_tool.colHiddenList = colHiddenList;
        ex_tool.report = (Report) report;
        ex_tool.hhMap = null;
    }

    /**
     * 遍历报表
     */
    private void iterateReport(ElementCase report, HSSFSheet rsheet, HSSFWorkbook rwb, List formulaCellList, List formulaStringList, ExcelExportAttr excelAttr, int reportIndex) throws Exception {
        // Page setup is written first, before any row or column is created.
        dealECReportAndBlockPageSetting(report, rsheet, reportIndex);
        //默认列宽
        rsheet.setDefaultColumnWidth((short) 9);

        Iterator it = report.cellIterator();

        // Size lists for the Excel layout; entries for hidden rows and columns are removed from
        // them below, so their indexes match the compacted sheet.
        DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(report);
        DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(report);

        // With no export attribute, hidden rows and columns are dropped from the sheet.
        boolean isExportHidedRow = excelAttr == null ? false : excelAttr.isExportHidedRow();
        boolean isExportHidedColumn = excelAttr == null ? false : excelAttr.isExportHidedColumn();
        IntList rowHiddenList = new IntList();
        // Scanning from the end keeps the earlier indexes valid while entries are removed;
        // rowHiddenList therefore holds original indexes in descending order.
        if (!isExportHidedRow) {
            for (int i = rowHeightList.size() - 1; i >= 0; i--) {
                if (report.getRowHeight(i).equal_zero()) {
                    rowHiddenList.add(i);
                    rowHeightList.remove(i);
                }
            }
        }

        IntList colHiddenList = new IntList();
        if (!isExportHidedColumn) {
            for (int i = columnWidthList.size() - 1; i >= 0; i--) {
                if (report.getColumnWidth(i).equal_zero()) {
                    colHiddenList.add(i);
                    columnWidthList.remove(i);
                }
            }
        }

        // The freeze position moves left and up by the number of hidden columns and rows before
        // it; for example, freezing at column 3 with column 1 hidden freezes at column 2.
        if (report.getReportPageAttr() != null) {
            if (report.getReportPageAttr().getFreezeColumnRow() != null) {

                ColumnRow cr = report.getReportPageAttr().getFreezeColumnRow();
                int col = cr.getColumn();
                int row = cr.getRow();
                for (int i = 0; i < cr.getColumn(); i++) {
                    if (colHiddenList.contain(i)) {
                        col--;
                    }
                }
                for (int i = 0; i < cr.getRow(); i++) {
                    if (rowHiddenList.contain(i)) {
                        row--;
                    }
                }

                rsheet.createFreezePane(col, row);
            }
        }

        // Highest column and row already sized, with -1 meaning none yet. Every row up to maxRow
        // has been created, which createHSSFCell relies on when it fetches rows by index.
        int maxColumn = -1;
        int maxRow = -1;
        HSSFRow rrow = null;
        //自带浮动元素
        HSSFPatriarch patri = rsheet.createDrawingPatriarch();
        // A separate drawing patriarch for comments is created only when this report has a comment
        // map.
        HSSFPatriarch commentPatriarch = null;
        if (columnRowPostileMaps != null && columnRowPostileMaps[reportIndex] != null) {
            commentPatriarch = rsheet.createDrawingPatriarch();
        }

        // One calculator per sheet, carrying ex_tool, used by dealWithValue to rewrite formula
        // references.
        Calculator c = Calculator.createCalculator();
        setAttr4ECReportSIL(c, rowHiddenList, colHiddenList, report);
        while (it.hasNext()) {
            CellElement cellElement = (CellElement) it.next();
            int c1 = cellElement.getColumn();
            int r1 = cellElement.getRow();
            int cspan = cellElement.getColumnSpan();
            int rspan = cellElement.getRowSpan();

            // Converts the cell's start and span to compacted coordinates. A span that covers only
            // hidden rows or columns drops to 0, and the rspan/cspan check below then skips the
            // cell.
            int[] temp = dealWithHiddenCR(r1, rspan, rowHiddenList);
            r1 = temp[0];
            rspan = temp[1];
            temp = dealWithHiddenCR(c1, cspan, colHiddenList);
            c1 = temp[0];
            cspan = temp[1];

            // 去除隐藏行跨度为0的单元格
            if (rspan > 0 && cspan > 0) {

                int c2 = c1 + cspan - 1;
                int r2 = r1 + rspan - 1;
                if (maxColumn < c2) {
                    // Starts at maxColumn rather than maxColumn + 1, so the last column already
                    // sized is set again; on the first pass it starts at column 0.
                    for (int i = Math.max(0, maxColumn), size = c2; i <= size; i++) {
                        // A width of zero or less is marked hidden when hidden columns are
                        // exported, and explicitly unhidden otherwise.
                        if (columnWidthList.get(i).toFU() <= 0) {
                            rsheet.setColumnHidden((short) i, isExportHidedColumn);
                        } else {
                            // The width in pixels at 96 dpi is multiplied by 34.742 and cast to
                            // short; for example, 72 px gives 2501.
                            rsheet.setColumnWidth((short) i, (short) (columnWidthList.get(i).toPixD(EXCEL_EXPORT_RESOLUTION) * 34.742));
                        }
                    }
                    maxColumn = c2;
                }
                if (maxRow < r2) {
                    // Each new row is created exactly once, from maxRow + 1 up to the cell's last
                    // row, so rows exist without gaps even when a cell reaches further down than
                    // any before it.
                    for (int i = maxRow + 1, size = r2; i <= size; i++) {
                        rrow = rsheet.createRow(i);
                        if (rowHeightList.get(i).toFU() <= 0) {
                            rrow.setZeroHeight(isExportHidedRow);
                        } else {
                            // POI row heights are in twentieths of a point, so a 15 pt row becomes
                            // 300.
                            rrow.setHeight((short) (rowHeightList.get(i).toPTValue4Scale2() * 20));
                        }

                    }
                    maxRow = r2;
                }

                // **********************分页设置*************************
                CellPageAttr cpa = cellElement.getCellPageAttr();
                if (cpa != null) {
                    // A break before the column is placed after column c1 - 1; none is set when
                    // the cell starts in column 0 or 1.
                    if (cpa.isPageBeforeColumn()) {
                        if (c1 <= 1) {
                            // 第一列不设置分页
                        } else {
                            rsheet.setColumnBreak((short) (c1 - 1));
                        }
                    }
                    // A break after the cell is placed after its last column c2, except when c2 is
                    // at or beyond the last column a sheet can hold.
                    if (cpa.isPageAfterColumn()) {
                        if (c2 >= ExportConstants.MAX_COLS - 1) {
                            // 最后一列不设置分页
                        } else {
                            rsheet.setColumnBreak((short) c2);
                        }
                    }
                    // A break before the row is placed after row r1 - 1; none is set when the cell
                    // starts in row 0 or 1.
                    if (cpa.isPageBeforeRow()) {
                        if (r1 <= 1) {
                            // 第一行不设置分页
                        } else {
                            rsheet.setRowBreak(r1 - 1);
                        }
                    }
                    // A break after the cell is placed after its last row r2, except when r2 is at
                    // or beyond the last row a sheet can hold.
                    if (cpa.isPageAfterRow()) {
                        if (r2 >= ExportConstants.MAX_ROWS - 1) {
                            // 最后一行不设置分页
                        } else {
                            rsheet.setRowBreak(r2);
                        }
                    }
                }

                // A cell without GUI attributes uses the default ones.
                CellGUIAttr cgAttr = cellElement.getCellGUIAttr();
                if (cgAttr == null) {
                    cgAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
                }

                //内容和背景都不打印的单元格跳过
                if (!cgAttr.isPrintContent() && !cgAttr.isPrintBackground()) {
                    continue;
                }
                // Every position of a merged area gets its own cell, so the style covers the whole
                // region; only the top-left position can receive the value.
                for (int m = c1, mlen = c1 + cspan; m < mlen; m++) {
                    for (int n = r1, nlen = r1 + rspan; n < nlen; n++) {
                        HSSFCell rcell = createHSSFCell(rrow, rsheet, n, m, c2, r1, reportIndex, report, commentPatriarch);
                        // Cells that print neither content nor background were skipped above, so
                        // this is true exactly when content is printed; a background-only cell
                        // gets only its style at every position, top-left included.
                        if (m == c1 && n == r1 && (cgAttr.isPrintContent() || !cgAttr.isPrintBackground())) {
                            dealWithValue(cellElement, formulaCellList, rcell, excelAttr, c, formulaStringList, cgAttr, rwb, rowHeightList, columnWidthList, c1, r1, cspan, rspan, patri);
                        } else {
                            //应该考虑到合并单元格的左上角设置了背景将应用于整个合并区域
                            rcell.setCellStyle(createHSSFCellStyle(rwb, cellElement.getStyle()));
                        }
                    }
                }
                //跨行或跨列的单元格合并
                if (rspan > 1 || cspan > 1) {
                    // The merge uses the compacted coordinates, matching the cells created above.
                    rsheet.addMergedRegion(new Region(r1, (short) c1, r1 + rspan - 1, (short) (c1 + cspan - 1)));
                }
            }
        }
        // Floating elements are placed after all cells, so every row and column they anchor to has
        // already been created and sized.
        dealWithFloatElement(report, patri, rowHeightList, columnWidthList, maxColumn, maxRow, rsheet, rwb);
    }

    /**
     * Creates the cell at row r, column c. When (r, c) is the top-right position of the area,
     * given by startRow and endColumn, it also attaches that position's comment from the report's
     * comment map.
     */
    private HSSFCell createHSSFCell(HSSFRow rrow, HSSFSheet rsheet, int r, int c, int endColumn, int startRow, int reportIndex, ElementCase report, HSSFPatriarch commentPatriarch) {
        // The row passed in may be a different row than r; the row is then fetched from the sheet,
        // and it exists because iterateReport creates every row up to maxRow first.
        if (rrow == null || rrow.getRowNum() != r) {
            rrow = rsheet.getRow(r);
        }

        HSSFCell rcell = rrow.createCell((short) c);

        //处理批注
        if (r == startRow && c == endColumn && columnRowPostileMaps != null && columnRowPostileMaps[reportIndex] != null) {
            // The lookup uses only the top-right position, so a comment keyed under any other
            // position of a merged area is not found.
            String comment = (String) columnRowPostileMaps[reportIndex].get(ColumnRow.valueOf(endColumn, startRow));
            if (comment != null) {
                int cp = endColumn, rp = startRow;
                long cLenSum = 0, rLenSum = 0;
                // The comment box grows right until the summed column widths pass 3048000 in the
                // units getLen returns, ending one column past the column where the sum crosses.
                // If the columns run out first, it ends at the column count. Rows grow the same
                // way against 4572000.
                for (; cp < report.getColumnCount(); cp++) {
                    cLenSum += report.getColumnWidth(cp).getLen();
                    if (cLenSum > 3048000) {//超过指定宽度跳出循环
                        cp++;
                        break;
                    }
                }
                for (; rp < report.getRowCount(); rp++) {
                    rLenSum += report.getRowHeight(rp).getLen();
                    if (rLenSum > 4572000) {//超过指定高度跳出循环
                        rp++;
                        break;
                    }
                }

                // All anchor offsets are 0, so the box covers whole cells from (endColumn,
                // startRow) to (cp, rp).
                HSSFComment cellComment = commentPatriarch.createComment(new HSSFClientAnchor(0, 0, 0, 0, (short) endColumn,
                        startRow, (short) cp, rp));
                cellComment.setString(new HSSFRichTextString(comment));
                cellComment.setAuthor("FineReport");
                rcell.setCellComment(cellComment);
            }
        }

        return rcell;
    }

    /**
     * Applies centring, paper size, orientation, page order, margins and header and footer. It
     * prefers the override at reportIndex in paperSettingList and falls back to the report's own
     * paper setting for each value separately.
     */
    protected void dealWithPageSetting(Report report, HSSFSheet rsheet, int reportIndex) {
        ReportSettings reportSettings = ReportUtils.getReportSettings(report);
        rsheet.setHorizontallyCenter(reportSettings.isHorizontalCenterOnPage());
        rsheet.setVerticallyCenter(reportSettings.isVerticalCenterOnPage());
        HSSFPrintSetup printSetup = rsheet.getPrintSetup();
        PaperSize paperSize = null;
        Margin margin = null;
        int printDirection = -1;
        // A missing or null entry leaves all three values unset; -1 marks the orientation as
        // unset.
        if (paperSettingList != null && paperSettingList.size() > reportIndex) {
            PaperSetting paperSetting = (PaperSetting) paperSettingList.get(reportIndex);
            if (paperSetting != null) {
                paperSize = paperSetting.getPaperSize();
                margin = paperSetting.getMargin();
                printDirection = paperSetting.getOrientation();
            }
        }

        //外部没有指定就取模板里的页面设置
        PaperSetting base = reportSettings.getPaperSetting();
        // Each value falls back on its own, so an override may supply only some of them.
        if (paperSize == null) {
            paperSize = base.getPaperSize();
        }
        if (margin == null) {
            margin = base.getMargin();
        }
        if (printDirection == -1) {
            printDirection = base.getOrientation();
        }

        // Known paper sizes map to POI print-setup codes; any other size is printed as A4.
        if (paperSize.equals(PaperSize.PAPERSIZE_A4)) {
            printSetup.setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_LETTER)) {
            printSetup.setPaperSize(HSSFPrintSetup.LETTER_PAPERSIZE);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_HALFLETTER)) {
            printSetup.setPaperSize((short) 2);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_TABLOID)) {
            printSetup.setPaperSize((short) 3);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_LEDGER)) {
            printSetup.setPaperSize((short) 4);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_LEGAL)) {
            printSetup.setPaperSize(HSSFPrintSetup.LEGAL_PAPERSIZE);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_A3)) {
            printSetup.setPaperSize((short) 8);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_A5)) {
            printSetup.setPaperSize(HSSFPrintSetup.A5_PAPERSIZE);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_A6)) {
            printSetup.setPaperSize((short) 70);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_B4)) {
            printSetup.setPaperSize((short) 12);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_B5_JIS)) {
            printSetup.setPaperSize((short) 13);
        } else if (paperSize.equals(PaperSize.PAPERSIZE_NOTE)) {
            printSetup.setPaperSize((short) 18);
        } else { //其它暂不支持的纸张类型
            printSetup.setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);
        }

        // Orientation 1 means landscape; any other value gives portrait.
        printSetup.setLandscape(printDirection == 1);
        // Page order 1 sets left-to-right printing; any other value turns it off.
        printSetup.setLeftToRight(reportSettings.getPageOrder() == 1 ? true : false);

        // Margins and header and footer distances are passed to POI in inches.
        rsheet.setMargin(HSSFSheet.TopMargin, margin.getTop().toINCHValue4Scale3());
        rsheet.setMargin(HSSFSheet.LeftMargin, margin.getLeft().toINCHValue4Scale3());
        rsheet.setMargin(HSSFSheet.BottomMargin, margin.getBottom().toINCHValue4Scale3());
        rsheet.setMargin(HSSFSheet.RightMargin, margin.getRight().toINCHValue4Scale3());
        printSetup.setHeaderMargin(reportSettings.getHeaderHeight().toINCHValue4Scale3());
        printSetup.setFooterMargin(reportSettings.getFooterHeight().toINCHValue4Scale3());

        //导出页眉
        if (reportSettings.getHeaderHeight().more_than_zero()) {
            applyReportHFHeader(report.getHeader(0), rsheet.getHeader());
        }
        //导出页脚
        if (reportSettings.getFooterHeight().more_than_zero()) {
            applyReportHFFooter(report.getFooter(0), rsheet.getFooter());
        }

    }

    /**
     * Places each floating element through an anchor computed from its start cell, its offsets and
     * its end cell. Shapes are drawn with Escher graphics, strings and numbers go into text boxes,
     * and images and charts become PNG pictures; other values produce nothing.
     */
    private void dealWithFloatElement(ElementCase report, HSSFPatriarch patri, DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, int maxColumn, int maxRow, HSSFSheet rsheet, HSSFWorkbook rwb) {
        for (Iterator ite = report.floatIterator(); ite.hasNext(); ) {
            FloatElement floatElement = (FloatElement) ite.next();

            //处理浮动元素
            Object[] lastInfo = ReportHelper.calculateLastColumnAndRowOfFloatElement(report, floatElement);
            Object value = floatElement.getValue();

            long topBlank = 0;
            long leftBlank = 0;

            long flbl = floatElement.getLeftDistance().toFU();
            long ftbl = floatElement.getTopDistance().toFU();
            Point start = ReportHelper.calculateStartColumnAndRowOfFloatElement(report, floatElement);
            int sc = start.x;
            int sr = start.y;

            //将相对位置转化为像素位置
            int dftblPix = FU.getInstance(flbl).toPixI(EXCEL_EXPORT_RESOLUTION);
            int dftbtPix = FU.getInstance(ftbl).toPixI(EXCEL_EXPORT_RESOLUTION);
            int spw = (new Double(dftblPix)).intValue();
            int sph = (new Double(dftbtPix)).intValue();
            int id4l = (int) ((spw / columnWidthList.get(sc).toPixD(EXCEL_EXPORT_RESOLUTION)) * FLOAT_LEFT_MAX);
            int id4t = (int) ((sph / rowHeightList.get(sr).toPixD(EXCEL_EXPORT_RESOLUTION)) * FLOAT_TOP_MAX);

            int pw = (int) ((new Double(((UNIT) lastInfo[1]).toPixD(EXCEL_EXPORT_RESOLUTION))) /
                    columnWidthList.get((short) ((Point) lastInfo[0]).x).toPixD(EXCEL_EXPORT_RESOLUTION) * FLOAT_LEFT_MAX);
            int ph = (int) ((new Double(((UNIT) lastInfo[2]).toPixD(EXCEL_EXPORT_RESOLUTION))) /
                    rowHeightList.get(((Point) lastInfo[0]).y).toPixD(EXCEL_EXPORT_RESOLUTION) * FLOAT_TOP_MAX);

            // Offsets larger than the cell are clamped to the maximum, so the element never starts
            // or ends beyond its anchor cells.
            HSSFClientAnchor anchor = new HSSFClientAnchor(
                    id4l < FLOAT_LEFT_MAX ? id4l : FLOAT_LEFT_MAX,
                    id4t < FLOAT_TOP_MAX ? id4t : FLOAT_TOP_MAX,
                    pw < FLOAT_LEFT_MAX ? pw : FLOAT_LEFT_MAX,
                    ph < FLOAT_TOP_MAX ? ph : FLOAT_TOP_MAX,
                    (short) sc, sr,
                    (short) ((Point) lastInfo[0]).x,
                    ((Point) lastInfo[0]).y);


            if (value instanceof ShapePainter) {
                ShapePainter sp = (ShapePainter) value;
                Style style = floatElement.getStyle();
                if (style == null) {
                    style = Style.DEFAULT_STYLE;
                }
                HSSFShapeGroup spcd = patri.createGroup(anchor);
                // Ratio of the anchor height in points to the group's coordinate height, so
                // drawing in group coordinates fills the anchor.
                double scaleProportion = anchor.getAnchorHeightInPoints(rsheet) / Math.abs(spcd.getY2() - spcd.getY1());
                EscherGraphics graphics = new EscherGraphics(spcd, rwb, Color.black,
                        (float) scaleProportion);
                EscherGraphics2d g2d = new EscherGraphics2d(graphics);
                //消除直线锯齿,运用Graphics2D
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                if (sp instanceof LineShapePainter) {
                    LineShapePainter lsp = (LineShapePainter) sp;
                    g2d.setPaint(style.getFRFont().getForeground());
                    // A positive arrow runs from bottom-left to top-right; otherwise the line runs
                    // from top-left to bottom-right.
                    if (lsp.isPositiveArrow()) {
                        g2d.drawLine(spcd.getX1(), spcd.getY2(), spcd.getX2(), spcd.getY1());
                    } else {
                        g2d.drawLine(spcd.getX1(), spcd.getY1(), spcd.getX2(), spcd.getY2());
                    }
                } else if (sp instanceof OvalShapePainter) {
                    // Ovals and rectangles are filled with the background first and then outlined
                    // in the font colour, so the outline is drawn over the fill.
                    applyBackgroundToGraphic2d(g2d, style.getBackground());
                    g2d.fillOval(spcd.getX1(), spcd.getY1(), spcd.getX2() - spcd.getX1(),
                            spcd.getY2() - spcd.getY1());
                    g2d.setPaint(style.getFRFont().getForeground());
                    g2d.drawOval(spcd.getX1(), spcd.getY1(), spcd.getX2() - spcd.getX1(),
                            spcd.getY2() - spcd.getY1());
                } else {//默认表示为矩形
                    applyBackgroundToGraphic2d(g2d, style.getBackground());
                    g2d.fillRect(spcd.getX1(), spcd.getY1(), spcd.getX2() - spcd.getX1(),
                            spcd.getY2() - spcd.getY1());
                    g2d.setPaint(style.getFRFont().getForeground());
                    g2d.drawRect(spcd.getX1(), spcd.getY1(), spcd.getX2() - spcd.getX1(),
                            spcd.getY2() - spcd.getY1());
                }
                g2d.dispose();
            } else if (value instanceof String || value instanceof Number) {
                // Numbers are shown as their plain toString text, without the element's format.
                String content = value.toString();
                Style style = floatElement.getStyle();
                if (style == null) {
                    style = Style.DEFAULT_STYLE;
                }
                HSSFTextbox txtBox = patri.createTextbox(anchor);
                //设置填充颜色
                Color backgroundColor = Color.white;
                // Only a solid colour background carries over; any other background, or none,
                // gives a white fill.
                Background bg = style.getBackground();
                if (bg != null && bg instanceof ColorBackground) {
                    backgroundColor = ((ColorBackground) bg).getColor();
                }
                txtBox.setFillColor(backgroundColor.getRed(), backgroundColor.getGreen(),
                        backgroundColor.getBlue());
                //设置填充信息
                HSSFRichTextString richTextString = new HSSFRichTextString(content);
                // The whole text uses the font of the element's style.
                HSSFFont font = createHSFFFont(rwb, style.getFRFont());
                richTextString.applyFont(font);
                txtBox.setString(richTextString);
            } else if (value instanceof Image) {
                Image image = (Image) value;
                if (image != null) {
                    // Images and charts use anchor type 2, while shapes and text boxes keep the
                    // anchor's default type.
                    anchor.setAnchorType(2);
                    try {
                        int index = loadPicture(GraphHelper.createBufferedImageFromImage(image), rwb);
                        patri.createPicture(anchor, index);
                    } catch (IOException e) {
                        // A picture that fails to encode is logged and left out, and the remaining
                        // elements still export.
                        FRContext.getLogger().error(e.getMessage());
                    }
                }
            } else if (value instanceof ChartPainter) {
                ChartPainter chartPainter = (ChartPainter) value;
                if (chartPainter != null) {
                    anchor.setAnchorType(2);
                    //先将浮动图表保存成一个picture
                    int width = floatElement.getWidth().toPixI(EXCEL_EXPORT_RESOLUTION);
                    int height = floatElement.getHeight().toPixI(EXCEL_EXPORT_RESOLUTION);
                    BufferedImage bufferedImage = (BufferedImage) PaintUtils.paint4FloatChart(chartPainter.getGlyph(chartPainter.getSelectedIndex()),
                            width, height, EXCEL_EXPORT_RESOLUTION);
                    try {
                        int index = loadPicture(bufferedImage, rwb);
                        patri.createPicture(anchor, index);
                    } catch (IOException e) {
                        FRContext.getLogger().error(e.getMessage());
                    }

                }
            }

        }
    }


    /**
     * Writes one cell's value and style. Kept formulas are queued for dealWithFormula, HTML
     * becomes rich text or a picture, and vertical text is split into lines. The result is then
     * stored as a number, boolean, picture, rich text, queued formula or text.
     */
    private void dealWithValue(CellElement cellElement, List formulaCellList, HSSFCell rcell, ExcelExportAttr excelAttr,
                               Calculator c, List formulaStringList, CellGUIAttr cgAttr, HSSFWorkbook rwb,
                               DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, int c1, int r1, int cspan,
                               int rspan, HSSFPatriarch patri) {

        // A null show value is treated as an empty string, which later writes nothing.
        Object objectRead = cellElement.getShowValue();
        Style style = cellElement.getStyle();
        if (objectRead == null) {
            objectRead = "";
        }

        // With no export attribute, hidden rows and columns count as exported here, so formulas
        // pass through unchanged.
        boolean isExportHidedRow = excelAttr == null ? true : excelAttr.isExportHidedRow();
        boolean isExportHidedColumn = excelAttr == null ? true : excelAttr.isExportHidedColumn();
        if (objectRead instanceof Formula) {
            Formula formula = (Formula) objectRead;
            // Only a ResultFormula marked to be kept in the result is exported as an Excel
            // formula; any other formula is replaced by its computed result.
            if (formula.isReserveInResult() && formula instanceof ResultFormula) {
                String formulaString = ((ResultFormula) objectRead).getTransferContent();
                // A transfer content of just "=" falls back to the formula's source text.
                formulaString = ComparatorUtils.equals(formulaString, "=") ? formula.getContent() : formulaString;
                if (formulaString != null) {
                    if (formulaString.startsWith("=")) {
                        formulaString = formulaString.substring(1);
                    }
                    // The cell is queued once, and exactly one formula string is added in each
                    // branch below, keeping the two lists aligned.
                    formulaCellList.add(rcell);
                    //若隐藏行列不导出,则将公式计算为隐藏后对应的公式
                    if ((!isExportHidedRow || !isExportHidedColumn) && StringUtils.isNotBlank(formulaString)) {// 如果不导出隐藏行列, 则需要计算
                        String tempStr;
                        try {

                            // exStatement rewrites references through ex_tool so that they point
                            // at the compacted rows and columns; a null result or an exception
                            // queues FORMULA_ERROR instead.
                            tempStr = c.exStatement(null, formulaString);
                            tempStr = (tempStr == null) ? FORMULA_ERROR : tempStr;
                            formulaStringList.add(tempStr);
                        } catch (Exception e) {
                            formulaStringList.add(FORMULA_ERROR);
                        }
                    } else {// 导出隐藏行列时直接输出公式
                        formulaStringList.add(formulaString);
                    }
                }
            } else {
                objectRead = formula.getResult();
            }
        } else if (objectRead instanceof PageCalObj) {
            // A page calculation object is replaced by the cell's raw value.
            objectRead = cellElement.getValue();
        } else {
            // Other values are resolved according to whether the cell is set to show its content
            // as an image.
            objectRead = Utils.resolveOtherValue(objectRead, cgAttr.isShowAsImage());
        }

        // HTML text first tries conversion to rich text. If that throws, or yields empty text, the
        // HTML is rendered as an image the size of the merged area instead.
        if (objectRead instanceof String && cgAttr.isShowAsHTML()) {
            HSSFRichTextString richText = null;
            try {
                richText = html2HSSFRichTextString(rwb, (String) objectRead, style);
            } catch (Exception e) {
                FRContext.getLogger().error(Inter.getLocText("NS_export_excelHtml"));
            }
            if (richText != null && StringUtils.isNotEmpty(richText.getString())) {
                objectRead = richText;
            } else {
                // The area size is the sum of the spanned column widths and row heights in
                // compacted indexes, at 96 dpi.
                int width = columnWidthList.getRangeValue(c1, c1 + cspan).toPixI(EXCEL_EXPORT_RESOLUTION);
                int height = rowHeightList.getRangeValue(r1, r1 + rspan).toPixI(EXCEL_EXPORT_RESOLUTION);
                Rectangle rectangle = new Rectangle(width, height);
                objectRead = PaintUtils.createHTMLContentBufferedImage(objectRead.toString(), rectangle,
                        1, 1);
            }

        }
        // 竖排文本
        if (objectRead instanceof String) {
            // Vertical text is wrapped using the total height of the spanned rows as its line
            // width, and every line, the last included, ends with a newline.
            if (style.getVerticalText() == Style.VERTICALTEXT) {
                int width = rowHeightList.getRangeValue(r1, r1 + rspan).toPixI(EXCEL_EXPORT_RESOLUTION);
                List lineTextList = BaseUtils.getLineTextList((String) objectRead, style, style.getFRFont(), width, width);
                StringBuffer lineBuffer = new StringBuffer();
                for (int i = 0; i < lineTextList.size(); i++) {
                    lineBuffer.append(lineTextList.get(i)).append('\n');
                }
                objectRead = lineBuffer.toString();
            }
        }

        // 从styleAtt里取出
        Format format = style.getFormat();

        // A Formula still present here was kept for Excel. Its text is set later by
        // dealWithFormula and its style by dealDateFormula, so the value branches are skipped.
        if (!(objectRead instanceof Formula)) {
            if (objectRead instanceof Number) {
                rcell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                rcell.setCellValue(((Number) objectRead).doubleValue());
            } else if (objectRead instanceof Boolean) {
                rcell.setCellType(HSSFCell.CELL_TYPE_BOOLEAN);
                rcell.setCellValue(((Boolean) objectRead).booleanValue());
            } else if (objectRead instanceof Painter || objectRead instanceof Image) {
                // Pictures are anchored over the whole merged area with no offsets, from (c1, r1)
                // to the column and row just past the area.
                HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 0, 0, (short) c1, r1, (short) (c1 + cspan), r1 + rspan);
                if (objectRead != null) {
                    anchor.setAnchorType(2);
                    int imageWidth = columnWidthList.getRangeValue(c1, c1 + cspan).toPixI(EXCEL_EXPORT_RESOLUTION);
                    int imageHeight = rowHeightList.getRangeValue(r1, r1 + rspan).toPixI(EXCEL_EXPORT_RESOLUTION);
                    // The canvas is one pixel larger than the area in each direction, while
                    // paintContent draws into the area's own size.
                    BufferedImage bufimg = GraphHelper.createBufferedImage(imageWidth + 1, imageHeight + 1, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D graph2d = bufimg.createGraphics();
                    Style.paintContent(graph2d, objectRead, style, imageWidth, imageHeight, EXCEL_EXPORT_RESOLUTION);
                    bufimg.flush();
                    graph2d.dispose();
                    try {
                        int index = loadPicture(bufimg, rwb);
                        patri.createPicture(anchor, index);
                    } catch (IOException e) {
                        FRContext.getLogger().error(e.getMessage());
                    }
                }
            } else if (objectRead instanceof HSSFRichTextString) {
                rcell.setCellType(HSSFCell.CELL_TYPE_STRING);
                rcell.setCellValue((HSSFRichTextString) objectRead);
            } else {
                // Any other value is formatted as text with the style's format. Text that begins
                // with "=" is treated as a formula and queued the same way as above.
                String content = Style.valueToText(objectRead, style.getFormat());
                if (content != null) {
                    if (content.startsWith("=")) {
                        String formulaString = content.substring(1);
                        formulaCellList.add(rcell);
                        if ((!isExportHidedRow || !isExportHidedColumn) && StringUtils.isNotBlank(formulaString)) {// 如果不导出隐藏行列, 则需要计算
                            try {
                                String tempStr = c.exStatement(null, formulaString);
                                tempStr = (tempStr == null) ? FORMULA_ERROR : tempStr;
                                formulaStringList.add(tempStr);
                            } catch (Exception e) {
                                formulaStringList.add(FORMULA_ERROR);
                            }
                        } else {// 导出隐藏行列时直接输出公式
                            formulaStringList.add(formulaString);
                        }
                    } else {
                        // Empty text leaves the cell blank.
                        if (content.length() > 0) {
                            // Each literal backslash followed by n in the text becomes a real line
                            // break.
                            content = replaceNewLineChar(content);

                            // With a number format, text that parses as a double is stored as a
                            // number so that Excel applies the format; for example, "12.50"
                            // becomes 12.5, while "12.5%" fails to parse and stays text.
                            if (format instanceof NumberFormat) {
                                try {
                                    rcell.setCellValue(Double.parseDouble(content));
                                    rcell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                                } catch (NumberFormatException nume) {
                                    rcell.setCellType(HSSFCell.CELL_TYPE_STRING);
                                    rcell.setCellValue(content);
                                }
                            } else {
                                rcell.setCellType(HSSFCell.CELL_TYPE_STRING);
                                rcell.setCellValue(content);
                            }
                        }
                    }
                }
            }
        }
        // The Excel style is built or taken from the cache before the branches below decide
        // whether to apply it.
        HSSFCellStyle nstyle = createHSSFCellStyle(rwb, style);
        if (rcell.getCellType() == HSSFCell.CELL_TYPE_STRING && (rcell.getStringCellValue()).startsWith("--")) {
            style.deriveFormat(TextFormat.getInstance());
        }

        // For kept formulas, dealDateFormula chooses the style.
        if (objectRead instanceof Formula) {
            dealDateFormula(rcell, objectRead, rwb, nstyle);
        } else {
            // A cell that prints content but not background gets no style here, so it keeps POI's
            // default cell style.
            if (cgAttr.isPrintContent() && !cgAttr.isPrintBackground()) {
                //do nothing
            } else {
                Background bg = style.getBackground();
                //非纯色背景无法导出
                if (bg != null && !(bg instanceof ColorBackground)) {
                    // Any background other than a solid colour is logged as not exportable, yet
                    // the style is still applied; a pattern background gets the diamond fill from
                    // executeHSSFCellStyle.
                    FRContext.getLogger().error(Inter.getLocText("NS_export_excelCellBg"));
                }
                rcell.setCellStyle(nstyle);
            }
        }
    }

    /**
     * Marks the cell as a formula and styles it. now() and today(), in any case and with a leading
     * "=", get their formula here and a date style; every other formula keeps the converted report
     * style.
     */
    private void dealDateFormula(HSSFCell rcell, Object objectRead, HSSFWorkbook rwb, HSSFCellStyle style) {
        rcell.setCellType(HSSFCell.CELL_TYPE_FORMULA);
        String formula = ((Formula) objectRead).getContent();
        // A new cell style is created on every call rather than cached, and it carries only the
        // date format, without the report style's font, borders or fill.
        HSSFCellStyle dateStyle = rwb.createCellStyle();
        HSSFDataFormat df = rwb.createDataFormat();
        if (formula.equalsIgnoreCase("=now()")) {
            // If this formula was also queued, dealWithFormula sets the queued text on the same
            // cell later; the style chosen here stays.
            rcell.setCellFormula("now()");
            dateStyle.setDataFormat(df.getFormat("yyyy/mm/dd hh:mm:ss"));
            rcell.setCellStyle(dateStyle);
        } else if (formula.equalsIgnoreCase("=today()")) {
            rcell.setCellFormula("today()");
            dateStyle.setDataFormat(df.getFormat("yyyy/mm/dd"));
            rcell.setCellStyle(dateStyle);
        } else {
            rcell.setCellStyle(style);
        }
    }

    /**
     * Maps a start index and span to compacted coordinates, given the original indexes of removed
     * rows or columns. Each removed index inside the span shrinks the span, and each one before
     * the start moves the start back. For example, start 5, span 3 with {2, 6} removed gives start
     * 4, span 2; if all indexes are removed, the span becomes 0.
     */
    private int[] dealWithHiddenCR(int cr, int crSpan, IntList hiddenCRList) {
        int[] result = new int[2];
        result[0] = cr;
        result[1] = crSpan;
        for (int i = 0; i < hiddenCRList.size(); i++) {
            int hiddenCR = hiddenCRList.get(i);
            if (hiddenCR >= cr && hiddenCR < (cr + crSpan)) {
                result[1]--;
            } else if (hiddenCR < cr) {
                result[0]--;
            }
        }
        return result;
    }

    /**
     * Returns a palette index for the colour, using white for null. An exact palette match at or
     * below colorIndex is reused; otherwise the colour is written at the next index and that index
     * is returned, so the first new colour of an export goes to index 9.
     */
    private short getNearestColor(HSSFWorkbook rbk, Color color) {
        if (color == null) {
            color = Color.WHITE;
        }
        HSSFPalette pal = rbk.getCustomPalette();
        HSSFColor r = pal.findColor((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue());
        // A match above colorIndex sits in a slot that a later new colour will overwrite, so the
        // colour gets its own slot instead.
        if (r == null || r.getIndex() > colorIndex) {
            colorIndex++;
            pal.setColorAtIndex(colorIndex, (byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue());
            r = pal.findColor((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue());
        }
        return r.getIndex();
    }

    /**
     * Builds the left, centre and right header sections from the report header's three element
     * lists, passing POI's header codes for date, time, page number and page count.
     */
    private void applyReportHFHeader(ReportHF reportHF, HSSFHeader hssfHeader) {
        hssfHeader.setLeft(createHFString(reportHF.getLeftList(),
                HSSFHeader.date(), HSSFHeader.time(),
                HSSFHeader.page(), HSSFHeader.numPages()));
        hssfHeader.setCenter(createHFString(reportHF.getCenterList(),
                HSSFHeader.date(), HSSFHeader.time(),
                HSSFHeader.page(), HSSFHeader.numPages()));
        hssfHeader.setRight(createHFString(reportHF.getRightList(),
                HSSFHeader.date(), HSSFHeader.time(),
                HSSFHeader.page(), HSSFHeader.numPages()));
    }

    /**
     * Builds the left, centre and right footer sections the same way, with POI's footer codes.
     */
    private void applyReportHFFooter(ReportHF reportHF, HSSFFooter hssfFooter) {
        hssfFooter.setLeft(createHFString(reportHF.getLeftList(),
                HSSFFooter.date(), HSSFFooter.time(),
                HSSFFooter.page(), HSSFFooter.numPages()));
        hssfFooter.setCenter(createHFString(reportHF.getCenterList(),
                HSSFFooter.date(), HSSFFooter.time(),
                HSSFFooter.page(), HSSFFooter.numPages()));
        hssfFooter.setRight(createHFString(reportHF.getRightList(),
                HSSFFooter.date(), HSSFFooter.time(),
                HSSFFooter.page(), HSSFFooter.numPages()));
    }

    /**
     * Concatenates one header or footer section; each text element adds its font name and style
     * code, its size code, a space, and then its text or field code.
     */
    private String createHFString(List list, String date, String time, String page, String numPage) {
        int len = list.size();
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < len; i++) {
            HFElement element = (HFElement) list.get(i);
            // Elements that are not TextHFElement instances add nothing.
            if (element instanceof TextHFElement) {
                FRFont frFont = ((TextHFElement) element).getFRFont();
                // Font styles other than these four combinations give an empty style name.
                String style = "";
                if (frFont.getStyle() == FRFont.PLAIN) {
                    style = "Plain";
                } else if (frFont.getStyle() == FRFont.BOLD) {
                    style = "Bold";
                } else if (frFont.getStyle() == FRFont.ITALIC) {
                    style = "Italic";
                } else if (frFont.getStyle() == (FRFont.BOLD | FRFont.ITALIC)) {
                    style = "Bold Italic";
                }
                // HSSFHeader's font codes are also used for footer sections.
                ret.append(HSSFHeader.font(frFont.getName(), style));
                ret.append(HSSFHeader.fontSize((short) frFont.getSize()));
                ret.append(' ');
                // The class is compared exactly, so an element whose class matches none of these
                // adds only its font prefix; a new-line element is handled this way.
                if (element.getClass().equals(TextHFElement.class)) {
                    ret.append(((TextHFElement) element).getText());
                } else if (element.getClass().equals(DateHFElement.class)) {
                    ret.append(date);
                } else if (element.getClass().equals(TimeHFElement.class)) {
                    ret.append(time);
                } else if (element.getClass().equals(PageNumberHFElement.class)) {
                    ret.append(page);
                } else if (element.getClass().equals(NumberOfPageHFElement.class)) {
                    ret.append(numPage);
                } else if (element.getClass().equals(NewLineHFElement.class)) {
                    //不支持换行对象
                }
            }
        }
        return ret.toString();
    }

    /**
     * Returns the cached Excel style for an equal report style, creating and caching it on first
     * use. A null style maps to one shared default built from Style.DEFAULT_STYLE.
     */
    private HSSFCellStyle createHSSFCellStyle(HSSFWorkbook rwb, Style style) {
        if (style == null) {
            if (defaultHSSFCellStyle == null) {
                defaultHSSFCellStyle = rwb.createCellStyle();
                executeHSSFCellStyle(rwb, defaultHSSFCellStyle, Style.DEFAULT_STYLE);
            }
            return defaultHSSFCellStyle;
        }

        HSSFCellStyle nstyle = null;
        // Each key is compared with style.equals, so a lookup costs one comparison per cached
        // style.
        for (Enumeration keys = hssfCellStyleHash.keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            if (style.equals(key)) {
                nstyle = (HSSFCellStyle) hssfCellStyleHash.get(key);
                break;
            }
        }
        if (nstyle == null) {
            nstyle = rwb.createCellStyle();
            executeHSSFCellStyle(rwb, nstyle, style);
            //避免style相同却占用多个HSSFCellStyle
            hssfCellStyleHash.put(style, nstyle);
        }
        // 右对齐时按右边距缩进,否则按左边距缩进
        if (style.getHorizontalAlignment() == SwingConstants.RIGHT) {
            // Padding becomes indent levels by dividing by 27, and padding of 2 or less gives
            // none; for example, padding 60 gives indent 2. The indent is set on the cached object
            // on every call, so all cells sharing it hold the last value set.
            nstyle.setIndention((short) (style.getPaddingRight() <= 2 ? 0 : style.getPaddingRight() / 27));
        } else {
            nstyle.setIndention((short) (style.getPaddingLeft() <= 2 ? 0 : style.getPaddingLeft() / 27));
        }
        return nstyle;
    }

    /**
     * Copies one report style into a POI cell style: number and date patterns, font, the four
     * borders with palette colours, wrapping, rotation, alignment and fill.
     */
    private void executeHSSFCellStyle(HSSFWorkbook rwb, HSSFCellStyle nstyle, Style style) {
        Format format = style.getFormat();

        if (format != null) {
            if (format instanceof DecimalFormat) {
                // 将货币符号"¤"替换为"￥"
                String pattern = ((DecimalFormat) format).toPattern();
                // Replaces the generic currency sign in the pattern with the fullwidth yen sign
                // before the pattern is registered.
                pattern = pattern.replace('\u00a4', '\uffe5');
                nstyle.setDataFormat(getHSSFDataFormat(rwb).getFormat(pattern));
            } else if (format instanceof SimpleDateFormat) {
                nstyle.setDataFormat(getHSSFDataFormat(rwb).getFormat(((SimpleDateFormat) format).toPattern()));
            } else if (format instanceof TextFormat) {
                nstyle.setDataFormat((short) 49);
            }
        }

        // A null font is returned only when the style has none, and the cell style then keeps
        // POI's default font.
        HSSFFont nfont = createHSFFFont(rwb, style.getFRFont());
        if (nfont != null) {
            nstyle.setFont(nfont);
        }

        // Border line styles pass through getMapHSSFBorder, and their colours go through the
        // palette.
        nstyle.setBorderTop(getMapHSSFBorder(style.getBorderTop()));
        nstyle.setTopBorderColor(getNearestColor(rwb, style.getBorderTopColor()));
        nstyle.setBorderLeft(getMapHSSFBorder(style.getBorderLeft()));
        nstyle.setLeftBorderColor(getNearestColor(rwb, style.getBorderLeftColor()));
        nstyle.setBorderBottom(getMapHSSFBorder(style.getBorderBottom()));
        nstyle.setBottomBorderColor(getNearestColor(rwb, style.getBorderBottomColor()));
        nstyle.setBorderRight(getMapHSSFBorder(style.getBorderRight()));
        nstyle.setRightBorderColor(getNearestColor(rwb, style.getBorderRightColor()));

        //设置能否截断显示
        nstyle.setWrapText(style.getTextStyle() == Style.TEXTSTYLE_WRAPTEXT);

        int rotation = style.getRotation();
        // Angles outside -90..90 are exported as 0; for example, 180 becomes 0, while -45 is kept.
        if (rotation > 90 || rotation < -90) {
            rotation = 0;
        }
        nstyle.setRotation((short) rotation);

        // Horizontal alignments other than left, centre and right leave POI's default alignment.
        int hAlign = BaseUtils.getAlignment4Horizontal(style);

        if (hAlign == SwingConstants.LEFT) {
            nstyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);
        } else if (hAlign == SwingConstants.CENTER) {
            nstyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        } else if (hAlign == SwingConstants.RIGHT) {
            nstyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
        }
        // Vertical alignments other than top, centre and bottom, including the value 6, leave
        // POI's default.
        if (style.getVerticalAlignment() == SwingConstants.TOP) {
            nstyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
        } else if (style.getVerticalAlignment() == SwingConstants.CENTER) {
            nstyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        } else if (style.getVerticalAlignment() == SwingConstants.BOTTOM) {
            nstyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_BOTTOM);
        } else if (style.getVerticalAlignment() == 6) {
            //该垂直对齐方式暂不导出
        }


        Background bg = style.getBackground();
        if (bg != null) {
            // A solid colour is written as both the foreground and the background colour of a
            // solid fill.
            if (bg instanceof ColorBackground) {
                ColorBackground cb = (ColorBackground) bg;
                nstyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
                nstyle.setFillForegroundColor(getNearestColor(rwb, cb.getColor()));
                nstyle.setFillBackgroundColor(getNearestColor(rwb, cb.getColor()));
            } else if (bg instanceof PatternBackground) {
                // A pattern background becomes a diamond fill using its two colours; the pattern's
                // own shape is not read.
                PatternBackground pb = (PatternBackground) bg;
                nstyle.setFillPattern(HSSFCellStyle.DIAMONDS);
                nstyle.setFillBackgroundColor(getNearestColor(rwb, pb.getBackground()));
                nstyle.setFillForegroundColor(getNearestColor(rwb, pb.getForeground()));
            }
        }
    }

    /**
     * Converts an AWT font to a cached HSSFFont; an FRFont also contributes colour, strikethrough
     * and underline. A null font gives null.
     */
    private HSSFFont createHSFFFont(HSSFWorkbook rwb, java.awt.Font font) {
        if (font == null) {
            return null;
        }
        // Size, name, bold and italic are set by createSimpleHSSFFont; the settings below are
        // applied on top of them.
        HSSFFont nfont = createSimpleHSSFFont(rwb, new JavaFontAdapter(font));
        if (font instanceof FRFont) {
            FRFont frff = (FRFont) font;
            nfont.setColor(getNearestColor(rwb, frff.getForeground()));
            if (frff.isStrikethrough()) {
                nfont.setStrikeout(true);
            }
            // Underline maps by line size: 0 gives none, 1 single and 2 double; any other size
            // leaves the cached font's underline as it was.
            int un = GraphHelper.getLineStyleSize(frff.getUnderline());
            if (un == 0) {
                nfont.setUnderline(HSSFFont.U_NONE);
            } else if (un == 1) {
                nfont.setUnderline(HSSFFont.U_SINGLE);
            } else if (un == 2) {
                nfont.setUnderline(HSSFFont.U_DOUBLE);
            }
        }
        return nfont;
    }

    /**
     * 获取HSSFDataFormat.
     *
     * @return HSSFDataFormat
     */
    private HSSFDataFormat getHSSFDataFormat(HSSFWorkbook rwb) {
        // The table is created once per workbook; export clears format so that the next workbook
        // gets its own table.
        if (format == null) {
            format = rwb.createDataFormat();

        }
        return format;
    }

    /**
     * Passes report border styles 1 to 13 through as the same POI border codes; any other value, 0
     * included, gives no border.
     */
    private short getMapHSSFBorder(int b) {
        if (b == 1) {
            return 1;
        } else if (b == 2) {
            return 2;
        } else if (b == 3) {
            return 3;
        } else if (b == 4) {
            return 4;
        } else if (b == 5) {
            return 5;
        } else if (b == 6) {
            return 6;
        } else if (b == 7) {
            return 7;
        } else if (b == 8) {
            return 8;
        } else if (b == 9) {
            return 9;
        } else if (b == 10) {
            return 10;
        } else if (b == 11) {
            return 11;
        } else if (b == 12) {
            return 12;
        } else if (b == 13) {
            return 13;
        } else {
            return 0;
        }
    }

    /**
     * Sets the fill paint for shapes: null for a missing background, the colour for a solid
     * background, and white for anything else.
     */
    private void applyBackgroundToGraphic2d(EscherGraphics2d g, Background background) {
        if (background == null) {
            g.setPaint(null);
        } else if (background instanceof ColorBackground) {
            g.setPaint(((ColorBackground) background).getColor());
        } else {
            g.setPaint(Color.white);
        }
    }

    /**
     * Encodes the image as PNG in memory and adds it to the workbook's pictures, returning the
     * index createPicture needs. An encoding failure is thrown to the caller as IOException.
     */
    private int loadPicture(BufferedImage rimg, HSSFWorkbook book) throws IOException {
        int index = 0;
        ByteArrayOutputStream imgOut = null;
        try {
            imgOut = new ByteArrayOutputStream();
            BaseUtils.writeImage(rimg, "png", imgOut);
            index = book.addPicture(imgOut.toByteArray(), HSSFWorkbook.PICTURE_TYPE_PNG);
        } finally {
            if (imgOut != null) {
                imgOut.flush();
                imgOut.close();
            }
        }
        return index;
    }

    /**
     * Null and empty input are returned unchanged.
     */
    private String replaceNewLineChar(String content) {
        if (content != null && content.length() > 0) {
            // As a Java literal, the regex matches one backslash followed by n, which is replaced
            // with a newline character.
            return content.replaceAll("\\\\n", "\n");
        }
        return content;
    }

    /**
     * Converts HTML to rich text. HTML containing list items is reduced to plain text with its
     * tags stripped; otherwise iText parses it, and each chunk's font is applied to its slice of
     * the joined text.
     */
    private HSSFRichTextString html2HSSFRichTextString(HSSFWorkbook rwb, String html, Style elementStyle) throws Exception {
        if (StringUtils.isNotEmpty(html) && html.indexOf("<li>") != -1) {
            //列表不做转换,只过滤掉标签
            FRContext.getLogger().error(Inter.getLocText("NS_export_excelHtml"));
            return new HSSFRichTextString(splitAndFilterString(html));
        } else {
            StyleSheet style = new StyleSheet();
            // Paragraphs contribute their chunks in order, bare chunks are added directly, and any
            // other parsed element is dropped.
            List list = HTMLWorker.parseToList(new StringReader(html), style);
            List chunkList = new ArrayList();
            for (int i = 0, size = list.size(); i < size; i++) {
                if (list.get(i) instanceof Paragraph) {
                    //a paragraph just append like simple string
                    Paragraph para = (Paragraph) list.get(i);
                    para.getContent();
                    chunkList.addAll(para.getChunks());
                } else if (list.get(i) instanceof Chunk) {
                    chunkList.add((Chunk) list.get(i));
                }
            }
            StringBuffer totalString = new StringBuffer();
            for (int i = 0, size = chunkList.size(); i < size; i++) {
                totalString.append(((Chunk) chunkList.get(i)).getContent());
            }

            HSSFRichTextString rcts = new HSSFRichTextString(totalString.toString());
            // Font ranges follow the chunk lengths; for example, chunks "ab" and "cde" get their
            // fonts on [0,2) and [2,5).
            int start = 0, end = 0;
            for (int i = 0, size = chunkList.size(); i < size; i++) {
                Chunk chunk = (Chunk) chunkList.get(i);
                end += chunk.getContent().length();
                HSSFFont font = iTextFont2HSSFFont(rwb, chunk.getFont(), chunk.getAttributes(), elementStyle);
                rcts.applyFont(start, end, font);
                start = end;
            }
            return rcts;
        }
    }

    //过滤html中的标签
    private String splitAndFilterString(String html) {
        // Null or blank input yields the empty string.
        if (html != null && !html.trim().equals("")) {
            //filter起始包含属性标签
            html = html.replaceAll("<[a-zA-Z]+[1-9]?[^><]*>", "");
            //filter结束标签
            html = html.replaceAll("</[a-zA-Z]+[1-9]?>", "");
            //filter剩余的标签,以防出现意外
            html = html.replaceAll("[(/>)<]", "");
            //filter无用空格字符
            html = html.replaceAll("&nbsp;", " ");
            // The third pass removes every remaining '(', ')', '/', '<' and '>' character,
            // including those in ordinary text, and the non-breaking space entity becomes a space.
            return html;
        }
        return "";
    }

    /**
     * Finds an HSSFFont whose cached key equals the wrapped font, or creates one keyed by the
     * wrapped font itself, and then sets size, name, bold and italic on it. Equality is decided by
     * the wrapped font's own equals method.
     */
    private HSSFFont createSimpleHSSFFont(HSSFWorkbook rwb, FontAdapter font) {
        HSSFFont nfont = null;
        for (Enumeration keys = hssfFontHash.keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            if (font.equals(key)) {
                nfont = (HSSFFont) hssfFontHash.get(key);
                break;
            }
        }

        if (nfont == null) {
            nfont = rwb.createFont();
            // A reused font has these attributes set again, to the same values, on every call.
            hssfFontHash.put(font.getPackee(), nfont);
        }

        // The height is in twentieths of a point and is truncated to short; for example, size 10
        // gives 200.
        nfont.setFontHeight((short) (20 * font.getSize()));
        nfont.setFontName(font.getName());
        nfont.setBoldweight(font.isBold() ? HSSFFont.BOLDWEIGHT_BOLD : HSSFFont.BOLDWEIGHT_NORMAL);
        nfont.setItalic(font.isItalic() ? true : false);
        return nfont;
    }

    /**
     * Converts an iText chunk font into a cached HSSFFont, taking the colour from the cell style
     * when the chunk has none, and adding strikethrough, single underline and superscript or
     * subscript.
     */
    private HSSFFont iTextFont2HSSFFont(HSSFWorkbook rwb,
                                        com.lowagie.text.Font font, Map attr, Style elementStyle) {
        if (font == null) {
            return null;
        }

        HSSFFont nfont = createSimpleHSSFFont(rwb, new TextFontAdapter(font));
        Color color = font.getColor();
        if (color == null) { //color为空用当前style的默认color
            nfont.setColor(getNearestColor(rwb, elementStyle.getFRFont().getForeground()));
        } else {
            nfont.setColor(getNearestColor(rwb, color));
        }
        if (font.isStrikethru()) {
            nfont.setStrikeout(true);
        }
        if (font.isUnderlined()) {
            nfont.setUnderline(HSSFFont.U_SINGLE);
        }
        // The sign of the SUBSUPSCRIPT attribute chooses superscript for positive values and
        // subscript for zero or negative ones.
        if (attr != null && attr.containsKey("SUBSUPSCRIPT")) {
            if (((Number) attr.get("SUBSUPSCRIPT")).floatValue() > 0) {
                nfont.setTypeOffset(HSSFFont.SS_SUPER);
            } else {
                nfont.setTypeOffset(HSSFFont.SS_SUB);
            }
        }

        return nfont;
    }

    // EXT用来解决别的表公式替换问题
    private class EXT implements ExTool {

        /**
         * Original indexes of the rows and columns removed from the sheet being exported, set per
         * sheet by setAttr4ECReportSIL.
         */
        IntList rowHiddenList = null;
        IntList colHiddenList = null;
        Report report = null;
        Map hhMap = null;// 隐藏行列缓存: map<报表索引,IntList[]>

        public void setCreateRelation(boolean flag) {
        }

        /**
         * Returns the sheet-qualified, compacted form of a reference into the named report; for
         * example, 'Data'!B3 with column A hidden becomes 'Data'!A3. It returns null when the name
         * or range is missing, the current report is not an ExcelExporterReport, there is no book,
         * no report has the name, or the report is not an ECReport.
         */
        public String exSIL(CalculatorProvider cp, String reportName, ColumnRowRange range) {
            if (StringUtils.isBlank(reportName) || range == null) {
                return null;
            }

            if (report == null || !(report instanceof ExcelExporterReport)) {
                return null;
            }

            FineBook fineBook = report.getBook();
            if (fineBook == null) {
                return null;
            }

            for (int i = 0; i < fineBook.getReportCount(); i++) {
                if (ComparatorUtils.equals(reportName, fineBook.getReportName(i))) {
                    Report rpt = fineBook.getReport(i);
                    if (rpt == null || !(rpt instanceof ECReport)) {
                        return null;
                    }
                    ECReport ecRpt = (ECReport) rpt;

                    // A report beyond the sheet limits is split over several sheets, so no single
                    // sheet reference can be given and null is returned.
                    if (ecRpt.getRowCount() > ExportConstants.MAX_ROWS || ecRpt.getColumnCount() > ExportConstants.MAX_COLS) {
                        return null;
                    }

                    if (hhMap == null) {
                        hhMap = new HashMap();
                    }
                    // The hidden lists for a report are computed once and cached under its index
                    // until setAttr4ECReportSIL resets hhMap.
                    IntList[] row_col_s = (IntList[]) hhMap.get(new Integer(i));
                    if (row_col_s == null) {
                        //获取rowhidden
                        IntList rowHiddenList = new IntList();
                        // Unlike iterateReport, these lists take every zero height or width
                        // regardless of the export attributes.
                        for (int j = ReportHelper.getRowHeightList(ecRpt).size() - 1; j >= 0; j--) {
                            if (ecRpt.getRowHeight(j).equal_zero()) {
                                rowHiddenList.add(j);
                            }
                        }

                        //获取colhidden
                        IntList colHiddenList = new IntList();
                        for (int j = ReportHelper.getColumnWidthList(ecRpt).size() - 1; j >= 0; j--) {
                            if (ecRpt.getColumnWidth(j).equal_zero()) {
                                colHiddenList.add(j);
                            }
                        }
                        row_col_s = new IntList[2];
                        row_col_s[0] = rowHiddenList;
                        row_col_s[1] = colHiddenList;
                        hhMap.put(new Integer(i), row_col_s);
                    }

                    // Rows are adjusted with the first list and columns with the second.
                    ColumnRow left = deleteFromHiddenList(range, row_col_s[0], row_col_s[1]);

                    return new StringBuffer()
                            .append("'").append(reportName).append("'!")
                            .append(left.toString())
                            .toString();
                }
            }
            return null;
        }

        /**
         * Box expansion is not handled and always yields null.
         */
        public List exBoxes(ColumnRowRange cr) {
            return null;
        }

        /**
         * Returns the compacted position of a single-cell reference, or null for a null range.
         */
        public ColumnRow deleteFromHiddenList(ColumnRowRange range, IntList rowHiddenList, IntList colHiddenList) {
            if (range == null) {
                return null;
            }

            ColumnRowLiteral FV = range.getFrom();
            ColumnRowLiteral TV = range.getTo();

            ColumnRow f = FV.getTargetColumnRow();
            ColumnRow t = TV == null ? null : TV.getTargetColumnRow();

            List list = new ArrayList();
            if (TV == null) {
                return getHiddenColumnRow(f.getColumn(), f.getRow(), rowHiddenList, colHiddenList);
            } else {
                // 暂不支持区域引用
                throw new RuntimeException();
            }
        }

        /**
         * Moves the position left and up by the number of removed columns and rows before it; for
         * example, column 2, row 4 with column 0 hidden becomes column 1, row 4.
         */
        private ColumnRow getHiddenColumnRow(int c, int r, IntList rowHiddenList, IntList colHiddenList) {
            int newC = c;
            int newR = r;
            for (int i = 0; i < c; i++) {
                if (colHiddenList.contain(i)) {
                    newC--;
                }
            }
            for (int i = 0; i < r; i++) {
                if (rowHiddenList.contain(i)) {
                    newR--;
                }
            }

            return ColumnRow.valueOf(newC, newR);
        }

        /**
         * Rewrites a same-sheet reference with the current sheet's removed rows and columns; an
         * empty string is returned when the result is null.
         */
        public String ex(CalculatorProvider cp, ColumnRowRange range) {
            ColumnRow left = deleteFromHiddenList(range, rowHiddenList, colHiddenList);
            if (left != null) {
                return left.toString();
            }
            return "";
        }
    }

    /**
     * Common view of AWT and iText fonts, so one cache in createSimpleHSSFFont can hold both;
     * getPackee returns the wrapped font, which serves as the cache key.
     */
    private interface FontAdapter {
        public boolean equals(Object other);

        public Object getPackee();

        public boolean isBold();

        public boolean isItalic();

        public float getSize();

        public String getName();
    }

    /**
     * Wraps an AWT font; equality and every attribute come from the wrapped font.
     */
    private static class JavaFontAdapter implements FontAdapter {

        private Font font;

        private JavaFontAdapter(Font font) {
            this.font = font;
        }

        @Override
        public float getSize() {
            // AWT font sizes are whole points, so the returned float has no fraction.
            return this.font.getSize();
        }

        @Override
        public boolean isBold() {
            return this.font.isBold();
        }

        @Override
        public boolean isItalic() {
            return this.font.isItalic();
        }

        @Override
        public boolean equals(Object obj) {
            return this.font.equals(obj);
        }

        @Override
        public String getName() {
            return this.font.getName();
        }

        @Override
        public Object getPackee() {
            return this.font;
        }
    }

    /**
     * Wraps an iText font; its family name serves as the font name, and equality comes from the
     * wrapped font.
     */
    private static class TextFontAdapter implements FontAdapter {

        private com.lowagie.text.Font font;

        private TextFontAdapter(com.lowagie.text.Font font) {
            this.font = font;
        }

        @Override
        public float getSize() {
            return this.font.getSize();
        }

        @Override
        public boolean isBold() {
            return this.font.isBold();
        }

        @Override
        public boolean isItalic() {
            return this.font.isItalic();
        }

        @Override
        public boolean equals(Object obj) {
            return this.font.equals(obj);
        }

        @Override
        public String getName() {
            return this.font.getFamilyname();
        }

        @Override
        public Object getPackee() {
            return this.font;
        }
    }


}
