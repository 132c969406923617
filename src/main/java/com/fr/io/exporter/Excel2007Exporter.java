/*
 * Converts a ResultWorkBook into an .xlsx workbook with Apache POI's XSSF API and writes it to a
 * stream. export resets the per-workbook caches and builds the book. exportBook splits each
 * ResultECReport into sheet-sized blocks. For each block, iterateReport applies page setup, drops
 * hidden rows and columns, writes cell values, merged regions, comments and styles, and then
 * places floating elements as text boxes or pictures. Formula cells and their expression text are
 * collected in two parallel lists and written by dealWithFormula only after all sheets exist,
 * while the EXT tool shared with the Calculator shifts formula references past removed hidden rows
 * and columns.
 */
package com.fr.io.exporter;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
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

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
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

import org.apache.poi.hssf.usermodel.EscherGraphics2d;
import org.apache.poi.hssf.usermodel.HSSFFooter;
import org.apache.poi.hssf.usermodel.HSSFHeader;
import org.apache.poi.hssf.usermodel.HeaderFooter;
import org.apache.poi.ss.usermodel.Footer;
import org.apache.poi.ss.usermodel.Header;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFTextBox;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;

/**
 * 将ResultWorkBook导出为Excel Workbook(.xlsx)
 *
 */

public class Excel2007Exporter extends AbstractAppExporter {

    /**
     * Optional per-report paper settings indexed by report position; a null list, a short list or
     * a null entry falls back to the report's own paper setting in dealWithPageSetting.
     */
    protected List paperSettingList = null;
    /**
     * Resolution passed to every pixel conversion and to the content and chart painting done in
     * this class.
     */
    private final static int EXCEL_EXPORT_RESOLUTION = 96;

    /**
     * Upper bound for a horizontal offset inside a cell anchor; a float's pixel offset is scaled
     * as a fraction of the column width times this value, then clamped to it.
     */
    private final static int FLOAT_LEFT_MAX = 1000 + 23; //浮动元素横向偏移量的最大值
    private final static int FLOAT_TOP_MAX = 255; //浮动元素纵向偏移量的最大值

    /**
     * Quoted so that, used as a formula, it evaluates to a plain text constant; substituted
     * whenever the calculator's rewrite of an expression returns null or throws.
     */
    private final static String FORMULA_ERROR = "\"FR("
                                                + Inter.getLocText("Excel_formula_error") + "!)\"";

    /**
     * Lazily created style for cells whose Style is null; cleared at the start of each export
     * because XSSF styles belong to a single workbook.
     */
    private XSSFCellStyle defaultXSSFCellStyle = null;
    /**
     * Cache from source font object (java.awt or iText) to the XSSFFont created for it; searched
     * linearly with FontAdapter.equals in createSimpleXSSFFont.
     */
    private Hashtable hssfFontHash = new Hashtable();
    /**
     * Cache from report Style to XSSFCellStyle, so equal styles share one workbook style instead
     * of one style per cell.
     */
    private Hashtable hssfCellStyleHash = new Hashtable();
    /**
     * Workbook data format object, created on first need by getXSSFDataFormat and reset per
     * export.
     */
    private XSSFDataFormat format = null;

    private IntList colorList = new IntList();

    /**
     * Per-report-index maps from ColumnRow to comment text, set through setPostilMap; a null array
     * or a null entry means that report gets no comments.
     */
    private Map[] columnRowPostileMaps = null;

    /**
     * Single ExTool instance registered on each sheet's Calculator; its fields are overwritten by
     * setAttr4ECReportSIL for every sheet.
     */
    private EXT ex_tool = new EXT();

    /**
     * With no paper settings, page setup comes entirely from each report's own settings.
     */
    public Excel2007Exporter() {
        this(null);
    }

    /**
     * 构造函数
     *
     */
    public Excel2007Exporter(List pageSetting) {
        this.paperSettingList = pageSetting;
    }

    /**
     * 导出当前报表  的每一个sheet, 若名称有冲突, 则重新命名.
     * @param out 流
     * @param wb  工作簿
     * @throws Exception
     */
    public void export(OutputStream out, ResultWorkBook wb) throws Exception {
        export(out, wb, false);
    }

    /**
     * 导出当前报表  的每一个sheet, 若名称有冲突, 则重新命名.
     * @param out  流
     * @param wb  工作簿
     * @param block 未使用
     * @throws Exception
     */
    public void export(OutputStream out, ResultWorkBook wb, boolean block) throws Exception {
        // A null workbook is rejected before any XSSF objects are created.
        if (wb == null) {
            throw new Exception("Report can not be null!");
        }

        // Parallel lists: entry i of the expression list is the formula text for cell i of the
        // cell list, and dealWithValue adds to both together.
        List formulaCellList = new ArrayList(); //存放公式cell
        List formulaExpressionList = new ArrayList();//存放公式表达式

        List reportList = new ArrayList();

        // These caches refer to objects of the previous export's workbook, so they are cleared
        // before a new workbook is built.
        defaultXSSFCellStyle = null;
        hssfFontHash.clear();
        hssfCellStyleHash.clear();
        this.format = null;

        // 新建一个 XSSF 表格
        XSSFWorkbook wb1 = new XSSFWorkbook();

        // 设置默认字体
        XSSFFont font = wb1.getFontAt((short) 0);
        // Font index 0 is the workbook's default font; it is changed here to an 11-point face with
        // charset 1 before any sheet is built.
        font.setCharSet((byte) 1);

        font.setFontHeightInPoints((short) 11);
        font.setFontName("宋体");

        // Order matters: formulas are written only after every sheet has been created, and the
        // workbook is serialized last.
        exportBook(wb, wb1, formulaCellList, formulaExpressionList, reportList, block);
        dealWithFormula(formulaCellList, formulaExpressionList);
        dealWithPassword(wb, wb1);
        wb1.write(out);
        out.flush();
    }

    private void dealWithPassword(ResultWorkBook wb, XSSFWorkbook wb1) {
        String password = null;
        ReportExportAttr attr = wb.getReportExportAttr();
        if (attr != null) {
            if (attr.getExcelExportAttr() != null) {
                password = attr.getExcelExportAttr().getPassword();
            }
        }

        //暂不支持设置工作簿密码
    }

    /**
     * 将收集到的公式写入对应的单元格
     */
    private void dealWithFormula(List formulaCellList, List formulaExpressionList) {
        // Walks the two parallel lists by the same index, so they must have equal length.
        if (formulaCellList.size() > 0) {//则说明有表达式,有表达式的单元格
            for (int i = 0, size = formulaCellList.size(); i < size; i++) {
                XSSFCell cellFormulaCell = (XSSFCell) formulaCellList.get(i);
                String expressionString = (String) formulaExpressionList.get(i);

                try {
                    // The type is switched to formula before the text is parsed; a parse failure
                    // throws into the catch, which keeps the expression visible as text.
                    cellFormulaCell.setCellType(XSSFCell.CELL_TYPE_FORMULA);
                    cellFormulaCell.setCellFormula(expressionString);

                    //后面的判断用来支持 '1月'!A11 这类公式
                    //cellFormulaCell.getCellFormula()去掉了公式中的表名,所以需要拿公式的括号里的内容再进行一次正则来判断
                    //知道表名的写法比较复杂,方便起见只要发现'!'这个字符就认为是跨表函数了
                    if (!expressionString.equalsIgnoreCase(cellFormulaCell.getCellFormula())
                        && !expressionString.matches(".+![\\w&&[\\D]]+\\d+.*")) {
                        // Reached when POI's stored formula differs from the collected text
                        // (ignoring case) and the text has no sheet-qualified reference such as
                        // Sheet!A1; the cell is switched to a string cell and the mismatch is
                        // logged.
                        cellFormulaCell.setCellType(XSSFCell.CELL_TYPE_STRING);
                        cellFormulaCell.setCellFormula(expressionString);
                        FRContext.getLogger().error(
                            Inter.getLocText("NS_export_excelFormula") + expressionString);
                    }
                } catch (Exception e) {
                    // Any exception while setting the formula is logged and the cell gets the text
                    // '=' plus the expression, e.g. SUM(A1:A3) becomes the string =SUM(A1:A3).
                    FRContext.getLogger().error(
                        Inter.getLocText("NS_export_excelFormula") + expressionString);
                    cellFormulaCell.setCellType(XSSFCell.CELL_TYPE_STRING);
                    cellFormulaCell.setCellValue(new XSSFRichTextString("=" + expressionString));
                }
            }
        }
    }

    protected void exportBook(ResultWorkBook wb, XSSFWorkbook wb1, List formulaCellList, List formulaExpressionList, List reportList, boolean block) throws Exception {
        int reportCount = wb.getReportCount();
        // First pass: unwraps nested PackedReport layers so reportList holds the innermost report
        // at each workbook index.
        for (int i = 0; i < reportCount; i++) {
            Report report = wb.getReport(i);
            reportList.add(report);
            while (report instanceof PackedReport) {
                PackedReport pr = (PackedReport) report;
                report = pr.getPackee();
                reportList.set(i, report);
            }
        }

        // Second pass: only ResultECReport entries are exported; other report kinds produce no
        // sheet.
        for (int i = 0; i < reportCount; i++) {
            Object report = reportList.get(i);
            if (report instanceof ResultECReport) {
                ResultECReport ec = (ResultECReport) report;
                ec.iteratorOfElementCase();
                // A report with no cells is replaced by a page worksheet holding its floating
                // elements plus one empty cell at (0,0), so it still yields one sheet carrying the
                // floats.
                if (!ec.cellIterator().hasNext()) {
                    PageRWorkSheet prws = new PageRWorkSheet();
                    Iterator it = ec.floatIterator();
                    while (it.hasNext()) {
                        FloatElement fe = (FloatElement) it.next();
                        prws.addFloatElement(fe);
                    }
                    prws.addCellElement(new DefaultPageCellElement(0, 0, ""));
                    ec = prws;
                }
                // Top-left corner of the current block; x steps by the XLSX column limit and y by
                // the row limit.
                Point lastCellPoint = new Point(0, 0);

                int colCount = ec.getColumnCount();
                int rowCount = ec.getRowCount();

                // Counts blocks across both loops for this report: the first sheet keeps the
                // report name and later ones get _2, _3 and so on. For example, 2.5 times the row
                // limit within one column block gives Name, Name_2 and Name_3.
                int index = 1;
                //横向分页
                while (lastCellPoint.x < colCount) {
                    lastCellPoint.y = 0;
                    //纵向分页
                    while (lastCellPoint.y < rowCount) {
                        // Each block view is clipped to the remaining rows and columns, never more
                        // than the XLSX limits.
                        Report tmpECReport = new ExcelExporterReport(ec, lastCellPoint.x, lastCellPoint.y, Math.min(colCount - lastCellPoint.x, ExportConstants.MAX_COLS_2007), Math.min(rowCount - lastCellPoint.y, ExportConstants.MAX_ROWS_2007));
                        // The block's sheet name is the report name plus the block suffix;
                        // setSheetName replaces it if it is already taken.
                        innerExportReport(tmpECReport, wb.getReportExportAttr(), wb.getReportName(i) + (index == 1 ? "" : "_" + index), wb1, formulaCellList, formulaExpressionList, i);
                        lastCellPoint.y += ExportConstants.MAX_ROWS_2007;
                        //工作簿名称后面拼上分页序号
                        index++;
                    }
                    lastCellPoint.x += ExportConstants.MAX_COLS_2007;
                }
            }
        }
    }

    protected void innerExportReport(Report report, ReportExportAttr reportExportAttr, String name, XSSFWorkbook wb1, List formulaCellList, List formulaExpressionList, int reportIndex) throws Exception {
        // A null export attribute means no sheet protection and default hidden-row and
        // hidden-column handling.
        ExcelExportAttr excelAttr = reportExportAttr == null ? null : reportExportAttr.getExcelExportAttr();
        // The sheet is created before naming because setSheetName renames the last sheet in the
        // workbook.
        XSSFSheet sheet = wb1.createSheet();
        // 如果有报表保护属性，则生成相应的保护
        if (excelAttr != null && StringUtils.isNotEmpty(excelAttr.getProtectedWord())) {
            sheet.protectSheet(excelAttr.getProtectedWord());
        }

        // 确保sheet名称唯一
        setSheetName(wb1, name);

        iterateReport((ElementCase) report, sheet, wb1, formulaCellList, formulaExpressionList, excelAttr, reportIndex);
    }

    /**
     * Renames the newest sheet; if the requested name is taken, the first free name of Sheet1,
     * Sheet2, ... is used instead, not a variant of the requested name.
     */
    private void setSheetName(XSSFWorkbook wb, String name) {
        String validName = name;
        int index = 1;
        while (wb.getSheet(validName) != null) {
            validName = "Sheet" + index;
            index++;
        }
        wb.setSheetName(wb.getNumberOfSheets() - 1, validName);

    }

    /**
     * Must be called before export for comments to appear; array indexes are report positions as
     * passed to iterateReport.
     */
    public void setPostilMap(Map[] postilMap) {
        columnRowPostileMaps = postilMap;
    }

    /**
     * 处理对应report的pageSetting和其他可能的设置, 子类可在此修改处理方式.
     *
     * @param elementCase ECReport或BlockReport
     * @param sheet       当前Sheet
     * @param reportIndex 报表序号
     */
    protected void dealECReportAndBlockPageSetting(ElementCase elementCase, XSSFSheet sheet, int reportIndex) {
        dealWithPageSetting((Report) elementCase, sheet, reportIndex);
    }

    /**
     * 上层设置属性以供处理
     */
    protected void setAttr4ECReportSIL(Calculator calculator, IntList rowHiddenList, IntList colHiddenList, ElementCase ec) {
        // Registers the shared ExTool so calculator.exStatement in dealWithValue can rewrite cell
        // references around this sheet's hidden rows and columns.
        calculator.setAttribute(ExTool.TAG, ex_tool);
        ex_tool.rowHiddenList = rowHiddenList;
        ex_tool.colHiddenList = colHiddenList;
        ex_tool.report = (Report) ec;

        // The cross-sheet hidden-list cache is reset so each sheet recomputes it.
        ex_tool.hhMap = null;

    }

    private void iterateReport(ElementCase elementCase, XSSFSheet sheet, XSSFWorkbook wb1, List formulaCellList, List formulaExpressionList, ExcelExportAttr excelAttr, int reportIndex) throws Exception {
        dealECReportAndBlockPageSetting(elementCase, sheet, reportIndex);

        sheet.setDefaultColumnWidth(9);

        Iterator cellIt = elementCase.cellIterator();
        DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(elementCase);
        DynamicUnitList colWidthList = ReportHelper.getColumnWidthList(elementCase);
        // Here a null attribute means hidden rows and columns are dropped; dealWithValue uses the
        // opposite default when deciding whether to rewrite formulas.
        boolean isExportHiddenRow = excelAttr == null ? false : excelAttr.isExportHidedRow();
        boolean isExportHiddenCol = excelAttr == null ? false : excelAttr.isExportHidedColumn();

        // 隐藏的行，去除对应的行高，修改坐标。
        // 注意：不要把这里的修改同步到ECReport中去，这里只是在生成XLS时局部修改一下
        IntList rowHiddenList = new IntList();
        if (!isExportHiddenRow) {
            // Scans from the end so removing an entry doesn't shift indexes still to be checked;
            // the hidden list therefore holds indexes in descending order, and the height list
            // keeps one entry per remaining row.
            for (int i = rowHeightList.size() - 1; i >= 0; i--) {
                if (elementCase.getRowHeight(i).equal_zero()) {
                    rowHiddenList.add(i);
                    rowHeightList.remove(i);
                }
            }
        }

        // 隐藏的列
        IntList colHiddenList = new IntList();
        if (!isExportHiddenCol) {
            for (int i = colWidthList.size() - 1; i >= 0; i--) {
                if (elementCase.getColumnWidth(i).equal_zero()) {
                    colHiddenList.add(i);
                    colWidthList.remove(i);
                }
            }
        }

        // 冻结窗口,因为隐藏也要对冻结产生影响,所以放到这里处理.
        if (elementCase.getReportPageAttr() != null) {
            // The freeze position is moved left and up by the number of hidden columns and rows
            // before it; for example, freezing at column 5 with columns 1 and 3 hidden freezes at
            // column 3.
            ColumnRow cor = elementCase.getReportPageAttr().getFreezeColumnRow();
            if (cor != null) {
                int col = cor.getColumn();
                int row = cor.getRow();

                // 隐藏需要减去那些为隐藏的行与列.
                for (int i = 0; i < cor.getColumn(); i++) {
                    if (colHiddenList.contain(i)) {
                        col--;
                    }
                }
                for (int i = 0; i < cor.getRow(); i++) {
                    if (rowHiddenList.contain(i)) {
                        row--;
                    }
                }

                sheet.createFreezePane(col, row);
            }

        }

        // Highest column and row already sized. Cells extend these as they arrive, and the loops
        // restart at the last index, so that boundary index is set again.
        int lastCol = -1;
        int lastRow = -1;

        XSSFRow hssfRow = null;

        // Drawing for pictures and text boxes; comments get a drawing reference only when this
        // report has a comment map.
        XSSFDrawing patriarch = sheet.createDrawingPatriarch();

        XSSFDrawing commentPatriarch = null;
        if (columnRowPostileMaps != null && columnRowPostileMaps[reportIndex] != null) {
            commentPatriarch = sheet.createDrawingPatriarch();
        }
        /*统一设置一下上层调用来拿去隐藏.*/
        Calculator calculator = Calculator.createCalculator();
        // Calculator that dealWithValue uses to rewrite formula references for this sheet.
        setAttr4ECReportSIL(calculator, rowHiddenList, colHiddenList, elementCase);
        while (cellIt.hasNext()) {
            CellElement cellElement = (CellElement) cellIt.next();
            int col = cellElement.getColumn();
            int row = cellElement.getRow();
            int colSpan = cellElement.getColumnSpan();
            int rowSpan = cellElement.getRowSpan();

            // 去掉隐藏行后的起始行和跨度
            int[] rs = dealWithHiddenCR(row, rowSpan, rowHiddenList);
            int startRow = rs[0];
            int visibleRowSpan = rs[1];

            // 去掉隐藏列后的起始列和跨度
            int[] cs = dealWithHiddenCR(col, colSpan, colHiddenList);
            int startCol = cs[0];
            int visibleColumnSpan = cs[1];

            // A cell lying wholly in hidden rows or hidden columns is skipped.
            if (visibleRowSpan <= 0 || visibleColumnSpan <= 0) {
                continue;
            }

            int endCol = startCol + visibleColumnSpan - 1;
            int endRow = startRow + visibleRowSpan - 1;

            if (lastCol < endCol) {
                for (int i = Math.max(0, lastCol); i <= endCol; i++) {
                    // setColumnHidden receives the export flag, so a non-positive-width column is
                    // hidden in the sheet only when hidden columns are exported.
                    if (colWidthList.get(i).toFU() <= 0) {
                        /**
                         * 隐藏
                         */
                        sheet.setColumnHidden((short) i, isExportHiddenCol);
                    } else {
                        // Width is the pixel size at 96 DPI times 34.742, truncated; a 100-pixel
                        // column gives 3474.
                        sheet.setColumnWidth((short) i, (short) (int) (colWidthList.get(i).toPixD(EXCEL_EXPORT_RESOLUTION) * 34.742));
                    }
                }
                lastCol = endCol;
            }

            if (lastRow < endRow) {
                for (int i = Math.max(0, lastRow); i <= endRow; i++) {
                    // After this loop every row up to endRow exists, which createXSSFCell relies
                    // on when it fetches rows by number.
                    hssfRow = sheet.getRow(i);
                    if (hssfRow == null) {
                        hssfRow = sheet.createRow(i);
                    }
                    if (rowHeightList.get(i).toFU() <= 0) {
                        /**
                         * 隐藏
                         */
                        hssfRow.setZeroHeight(isExportHiddenRow);
                    } else {
                        // Row height is in twentieths of a point: a 15-point row gives 300.
                        hssfRow.setHeight((short) (int) (rowHeightList.get(i).toPTValue4Scale2() * 20));
                    }
                }
                lastRow = endRow;
            }

            // 分页符
            CellPageAttr pageAttr = cellElement.getCellPageAttr();
            if (pageAttr != null) {
                // Breaks before column or row 0 or 1 are not written, and breaks after the last
                // possible column or row are skipped.
                if (pageAttr.isPageBeforeColumn() && startCol > 1) { // pre-1
                    sheet.setColumnBreak((short) (startCol - 1));
                }
                if (pageAttr.isPageAfterColumn() && endCol < ExportConstants.MAX_COLS_2007 - 1) {
                    sheet.setColumnBreak((short) endCol);
                }
                if (pageAttr.isPageBeforeRow() && startRow > 1) {
                    sheet.setRowBreak(startRow - 1);
                }
                if (pageAttr.isPageAfterRow() && endRow < ExportConstants.MAX_ROWS_2007 - 1) {
                    sheet.setRowBreak(endRow);
                }
            }

            CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
            if (cellGUIAttr == null) {
                cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
            }

            /**
             * 优化导出的性能,如果背景和前景都不能打印,则什么都不导出.
             */
            if (cellGUIAttr.isPrintContent() || cellGUIAttr.isPrintBackground()) {
                int fromCol = startCol;
                int toCol = startCol + visibleColumnSpan;
                int fromRow = startRow;
                int toRow = startRow + visibleRowSpan;
                // Every cell of the visible merged area is created so borders and fill cover it;
                // only the top-left one goes through dealWithValue, and the rest get just the
                // style.
                for (int c = fromCol; c < toCol; c++) {
                    for (int r = fromRow; r < toRow; r++) {
                        XSSFCell hssfCell = createXSSFCell(hssfRow, sheet, r, c, endCol, startRow, reportIndex, elementCase, commentPatriarch);
                        // Given the enclosing test, the second part reduces to isPrintContent(),
                        // so a background-only cell gets styles and no value.
                        if (!(c == fromCol && r == fromRow && (cellGUIAttr.isPrintContent() || !cellGUIAttr.isPrintBackground()))) {
                            hssfCell.setCellStyle(createXSSFCellStyle(wb1, cellElement.getStyle()));
                        } else {
                            dealWithValue(cellElement, formulaCellList, hssfCell, excelAttr, calculator, formulaExpressionList, cellGUIAttr, wb1, rowHeightList, colWidthList, startCol, startRow, visibleColumnSpan, visibleRowSpan, patriarch);
                        }
                    }
                }

                // The merged region uses the spans left after hidden rows and columns are removed.
                if (visibleRowSpan > 1 || visibleColumnSpan > 1) {
                    // 合并单元格
                    sheet.addMergedRegion(new CellRangeAddress(startRow, (startRow + visibleRowSpan - 1), (short) startCol, (short) (startCol + visibleColumnSpan - 1)));
                }
            }
        }

        // Floats are placed after all cells, once every row and column has been sized.
        dealWithFloatElement(elementCase, patriarch, rowHeightList, colWidthList, lastCol, lastRow, sheet, wb1);
    }

    /**
     * The row passed in may belong to another row number, so the row is fetched by number when
     * needed; this assumes iterateReport has already created it.
     */
    private XSSFCell createXSSFCell(XSSFRow hssfRow, XSSFSheet sheet, int row, int col, int endCol, int startRow, int reportIndex, ElementCase elementCase, XSSFDrawing commentPatriarch) {
        if (hssfRow == null || hssfRow.getRowNum() != row) {
            hssfRow = sheet.getRow(row);
        }

        XSSFCell hssfCell = hssfRow.createCell((short) col);
        // 批注放在右上角的单元格
        if (row == startRow && col == endCol && columnRowPostileMaps != null && columnRowPostileMaps[reportIndex] != null) {
            String postile = (String) columnRowPostileMaps[reportIndex].get(ColumnRow.valueOf(endCol, startRow));
            if (postile != null) {

                /*
                 * 批注框的最大宽度和高度, 超过后不再向右、向下扩展
                 */

                int maxWCol = endCol, maxHRow = startRow;
                long maxW = 0, maxH = 0;
                // The comment box grows right over source columns, adding getLen widths until the
                // total passes 240*12700, and ends at the start of the column after the one that
                // crossed the limit, or after the last column; the height grows the same way with
                // 360*12700.
                while (maxWCol < elementCase.getColumnCount()) {
                    maxW += elementCase.getColumnWidth(maxWCol).getLen();
                    if (maxW > 240 * 12700) {
                        maxWCol++;
                        break;
                    }
                    maxWCol++;
                }
                while (maxHRow < elementCase.getRowCount()) {
                    maxH += elementCase.getRowHeight(maxHRow).getLen();
                    if (maxH > 360 * 12700) {
                        maxHRow++;
                        break;
                    }
                    maxHRow++;
                }
                XSSFComment comment = commentPatriarch.createCellComment(new XSSFClientAnchor(0, 0, 0, 0, (short) endCol, startRow, (short) maxWCol, maxHRow));
                comment.setString(new XSSFRichTextString(postile));
                comment.setAuthor("Exporter");
                hssfCell.setCellComment(comment);
            }
        }

        return hssfCell;
    }

    protected void dealWithPageSetting(Report report, XSSFSheet sheet, int reportIndex) {
        ReportSettings reportSet = ReportUtils.getReportSettings(report);

        //居中设置
        sheet.setHorizontallyCenter(reportSet.isHorizontalCenterOnPage());
        sheet.setVerticallyCenter(reportSet.isVerticalCenterOnPage());

        XSSFPrintSetup setup = sheet.getPrintSetup();

        PaperSize targetPaperSize = null;
        Margin targetMargin = null;
        int targetPaperOrientation = -1;
        // An entry in paperSettingList overrides size, margin and orientation separately; null
        // values and orientation -1 fall back to the report's PaperSetting.
        if (this.paperSettingList != null && this.paperSettingList.size() > reportIndex) {
            PaperSetting targetPaperSetting = (PaperSetting) this.paperSettingList.get(reportIndex);
            if (targetPaperSetting != null) {
                targetPaperSize = targetPaperSetting.getPaperSize();
                targetMargin = targetPaperSetting.getMargin();
                targetPaperOrientation = targetPaperSetting.getOrientation();
            }
        }

        PaperSetting pageSetting = reportSet.getPaperSetting();
        if (targetPaperSize == null) {
            targetPaperSize = pageSetting.getPaperSize();
        }
        if (targetMargin == null) {
            targetMargin = pageSetting.getMargin();
        }
        if (targetPaperOrientation == -1) {
            targetPaperOrientation = pageSetting.getOrientation();
        }

        //纸张大小(默认为a4)
        if (targetPaperSize.equals(PaperSize.PAPERSIZE_A4)) {
            setup.setPaperSize((short) 9);
        } else if (targetPaperSize.equals(PaperSize.PAPERSIZE_LETTER)) {
            setup.setPaperSize((short) 1);
        } else if (targetPaperSize.equals(PaperSize.PAPERSIZE_HALFLETTER)) {
            setup.setPaperSize((short) 2);
        } else if (targetPaperSize.equals(PaperSize.PAPERSIZE_TABLOID)) {
            setup.setPaperSize((short) 3);
        } else if (targetPaperSize.equals(PaperSize.PAPERSIZE_LEDGER)) {
            setup.setPaperSize((short) 4);
        } else if (targetPaperSize.equals(PaperSize.PAPERSIZE_LEGAL)) {
            setup.setPaperSize((short) 5);
        } else if (targetPaperSize.equals(PaperSize.PAPERSIZE_A3)) {
            setup.setPaperSize((short) 8);
        } else if (targetPaperSize.equals(PaperSize.PAPERSIZE_A5)) {
            setup.setPaperSize((short) 11);
        } else if (targetPaperSize.equals(PaperSize.PAPERSIZE_A6)) {
            setup.setPaperSize((short) 70);
        } else if (targetPaperSize.equals(PaperSize.PAPERSIZE_B4)) {
            setup.setPaperSize((short) 12);
        } else if (targetPaperSize.equals(PaperSize.PAPERSIZE_B5_JIS)) {
            setup.setPaperSize((short) 13);
        } else if (targetPaperSize.equals(PaperSize.PAPERSIZE_NOTE)) {
            setup.setPaperSize((short) 18);
        } else {
            setup.setPaperSize((short) 9);
        }

        //页面方向
        setup.setLandscape(targetPaperOrientation == 1);

        //打印顺序
        setup.setLeftToRight(reportSet.getPageOrder() == 1);

        //页边距
        sheet.setMargin(XSSFSheet.TopMargin, targetMargin.getTop().toINCHValue4Scale3());
        // Margins are passed in inches, converted from the report's unit values.
        sheet.setMargin(XSSFSheet.LeftMargin, targetMargin.getLeft().toINCHValue4Scale3());
        sheet.setMargin(XSSFSheet.BottomMargin, targetMargin.getBottom().toINCHValue4Scale3());
        sheet.setMargin(XSSFSheet.RightMargin, targetMargin.getRight().toINCHValue4Scale3());

        //页眉和页脚的边距
        setup.setHeaderMargin(reportSet.getHeaderHeight().toINCHValue4Scale3());
        setup.setFooterMargin(reportSet.getFooterHeight().toINCHValue4Scale3());

        // Only the first header and footer of the report are exported, and only when the matching
        // height is positive.
        if (reportSet.getHeaderHeight().more_than_zero()) {
            applyReportHFHeader(report.getHeader(0), sheet.getHeader());
        }
        if (reportSet.getFooterHeight().more_than_zero()) {
            applyReportHFFooter(report.getFooter(0), sheet.getFooter());
        }
    }

    private void dealWithFloatElement(ElementCase elementCase, XSSFDrawing patriarch, DynamicUnitList rowHeightList, DynamicUnitList colWidthList, int lastCol, int lastRow, XSSFSheet sheet, XSSFWorkbook wb1) {
        // 处理浮动元素
        Iterator floatMapIt = elementCase.floatIterator();

        while (floatMapIt.hasNext()) {
            FloatElement floatElement = (FloatElement) floatMapIt.next();
            //浮动元素最右下角的单元格坐标和dx,dy值
            Object[] floatRightDX = ReportHelper.calculateLastColumnAndRowOfFloatElement(elementCase, floatElement);

            Object value = floatElement.getValue();

            long dx1 = 0;
            long dy1 = 0;

            // 左、上的偏移量
            long leftOffset = floatElement.getLeftDistance().toFU();
            long topOffset = floatElement.getTopDistance().toFU();

            // The start cell comes from the element case; the offsets into it are converted to
            // anchor units below.
            Point fromPoint = ReportHelper.calculateStartColumnAndRowOfFloatElement(elementCase, floatElement);
            int c1 = fromPoint.x;
            int r1 = fromPoint.y;

            // Offsets become fractions of the start cell's size scaled to the anchor ranges: 50
            // pixels into a 100-pixel column gives 0.5 * 1023 = 511 horizontally.
            int dx1pix = FU.getInstance(leftOffset).toPixI(EXCEL_EXPORT_RESOLUTION);
            int dy1pix = FU.getInstance(topOffset).toPixI(EXCEL_EXPORT_RESOLUTION);

            // 将像素偏移量按单元格尺寸换算为锚点偏移量
            dx1 = (int) ((new Double(dx1pix) / colWidthList.get(c1).toPixD(EXCEL_EXPORT_RESOLUTION)) * FLOAT_LEFT_MAX);
            dy1 = (int) ((new Double(dy1pix) / rowHeightList.get(r1).toPixD(EXCEL_EXPORT_RESOLUTION)) * FLOAT_TOP_MAX);

            // floatRightDX holds the end cell as a Point, then the horizontal and vertical offsets
            // inside it as UNITs; the end offsets are scaled the same way.
            long dx2 = (int) ((new Double(((UNIT) floatRightDX[1]).toPixD(EXCEL_EXPORT_RESOLUTION)) / colWidthList.get((short) ((Point) floatRightDX[0]).x).toPixD(EXCEL_EXPORT_RESOLUTION)) * FLOAT_LEFT_MAX);
            long dy2 = (int) ((new Double(((UNIT) floatRightDX[2]).toPixD(EXCEL_EXPORT_RESOLUTION)) / rowHeightList.get(((Point) floatRightDX[0]).y).toPixD(EXCEL_EXPORT_RESOLUTION)) * FLOAT_TOP_MAX);

            // Clamping keeps each offset within its anchor range, e.g. an offset wider than its
            // cell still yields 1023.
            dx1 = dx1 < FLOAT_LEFT_MAX ? (int) dx1 : FLOAT_LEFT_MAX;
            dy1 = dy1 < FLOAT_TOP_MAX ? (int) dy1 : FLOAT_TOP_MAX;
            dx2 = dx2 < FLOAT_LEFT_MAX ? (int) dx2 : FLOAT_LEFT_MAX;
            dy2 = dy2 < FLOAT_TOP_MAX ? (int) dy2 : FLOAT_TOP_MAX;

            XSSFClientAnchor floatAnchor = new XSSFClientAnchor((int) dx1, (int) dy1, (int) dx2, (int) dy2, (short) c1, r1, (short) ((Point) floatRightDX[0]).x, ((Point) floatRightDX[0]).y);

            // Text and numbers become a text box filled with the style's color background, or
            // white for any other background, with the style font applied to the whole text. Value
            // types other than text, numbers, images and charts produce nothing.
            if (value instanceof String || value instanceof Number) {

                String text = value.toString();

                Style floatEStyle = floatElement.getStyle();
                if (floatEStyle == null) {
                    floatEStyle = Style.DEFAULT_STYLE;
                }
                //浮动元素当作文本框处理
                XSSFTextBox shape = patriarch.createTextbox(floatAnchor);

                Color textBackColor = Color.white;
                Background floatBackground = floatEStyle.getBackground();
                if (floatBackground != null && floatBackground instanceof com.fr.base.background.ColorBackground /*属于颜色背景*/) {
                    textBackColor = ((com.fr.base.background.ColorBackground) floatBackground).getColor();
                }
                shape.setFillColor(textBackColor.getRed(), textBackColor.getGreen(), textBackColor.getBlue());

                XSSFRichTextString rtf = new XSSFRichTextString(text);
                rtf.applyFont(createHSFFFont(wb1, floatEStyle.getFRFont()));
                shape.setText(rtf);
            } else if (value instanceof Image /*插入图片*/) {
                // Images and charts are embedded as PNG pictures on the same anchor; a write
                // failure is logged and the float is dropped.
                Image image = (Image) value;
                if (image != null) {
                    floatAnchor.setAnchorType(2);
                    try {
                        patriarch.createPicture(floatAnchor, loadPicture(GraphHelper.createBufferedImageFromImage(image), wb1));
                    } catch (IOException e) {
                        FRContext.getLogger().error(e.getMessage());
                    }
                }
            } else if (value instanceof ChartPainter /*插入图表*/) {
                ChartPainter cp = (ChartPainter) value;
                if (cp != null) {
                    floatAnchor.setAnchorType(2);
                    // The chart's selected glyph is painted at the float's own pixel size before
                    // embedding.
                    BufferedImage image = (BufferedImage) PaintUtils.paint4FloatChart(cp.getGlyph(cp.getSelectedIndex()), floatElement.getWidth().toPixI(EXCEL_EXPORT_RESOLUTION), floatElement.getHeight().toPixI(EXCEL_EXPORT_RESOLUTION), EXCEL_EXPORT_RESOLUTION);
                    try {
                        patriarch.createPicture(floatAnchor, loadPicture(image, wb1));
                    } catch (IOException e) {
                        FRContext.getLogger().error(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Writes the top-left cell's value and style. Formulas go to the parallel lists, HTML becomes
     * rich text or an image, vertical text is split into lines, painters and images go to the
     * drawing, and other values become numeric, boolean or string cells.
     */
    private void dealWithValue(CellElement cellElement, List formulaCellList, XSSFCell hssfCell, ExcelExportAttr excelAttr, Calculator calculator, List formulaExpressionList, CellGUIAttr cellGUIAttr, XSSFWorkbook wb1, DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, int startCol, int startRow, int visibleColumnSpan, int visibleRowSpan, XSSFDrawing patriarch) {
        Object showValue = cellElement.getShowValue();
        Style cellStyle = cellElement.getStyle();

        // A null value is treated as empty text, which later writes nothing and leaves the cell
        // blank.
        if (showValue == null) {
            showValue = "";
        }
        //该属性默认为true，即导出隐藏行、列及所有数据，这样xls中不显示隐藏行、列，但是数据在xls中存在，方便汇总
        boolean isExportHiddenRow = excelAttr == null ? true : excelAttr.isExportHidedRow();
        boolean isExportHiddenCol = excelAttr == null ? true : excelAttr.isExportHidedColumn();

        if (showValue instanceof Formula) {
            Formula formula = (Formula) showValue;
            // A formula kept in the result is exported as an Excel formula; otherwise its computed
            // result is written as a value.
            if (formula.isReserveInResult() && formula instanceof ResultFormula) {
                String transferContent = ((ResultFormula) showValue).getTransferContent();
                // A transfer content of exactly '=' means the formula's own content is used.
                String content = ComparatorUtils.equals(transferContent, "=") ? formula.getContent() : transferContent;
                if (content != null) {
                    if (content.startsWith("=")) { //如果以"="开头则去掉.
                        content = content.substring(1);
                    }

                    // The cell and exactly one expression are added together on every path below,
                    // keeping the two lists aligned.
                    formulaCellList.add(hssfCell);
                    // When hidden rows and columns stay in the sheet, or the text is blank, the
                    // references still match and the text is kept. Otherwise exStatement rewrites
                    // them through EXT, e.g. A5 becomes A4 when row 2 was removed.
                    if (isExportHiddenRow && isExportHiddenCol
                        || !StringUtils.isNotBlank(content)) {
                        //导出隐藏单元格及数据后,数据在xls中存在,方便汇总,不采用原生层处理的公式结果
                        formulaExpressionList.add(content);
                    } else {
                        //非导出隐藏单元格及数据,采用原生层处理过的隐藏行列及上下限后的计算结果
                        //根据计算结果的行列关系来存放relation
                        try {
                            String exStatement = calculator.exStatement(null, content);
                            //结果为空或发生异常时，使用"FR（该表达式含有错误!）"
                            formulaExpressionList.add(exStatement == null ? FORMULA_ERROR : exStatement);
                        } catch (Exception ex) {
                            formulaExpressionList.add(FORMULA_ERROR);
                        }
                    }
                }
            } else {
                showValue = formula.getResult();
            }
        } else if (showValue instanceof PageCalObj /*分页公式*/) {
            // Page formulas export the raw cell value instead of the show value.
            showValue = cellElement.getValue();
        } else {
            // Other values pass through Utils.resolveOtherValue together with the cell's
            // show-as-image flag.
            showValue = Utils.resolveOtherValue(showValue, cellGUIAttr.isShowAsImage());
        }

        // HTML text is converted to rich text; if conversion throws or yields empty text, the HTML
        // is rendered to an image sized to the visible merged area instead.
        if (showValue instanceof String && cellGUIAttr.isShowAsHTML()) {
            XSSFRichTextString str = null;
            try {
                str = html2XSSFRichTextString(wb1, (String) showValue, cellStyle);
            } catch (Exception e) {
                FRContext.getLogger().error(Inter.getLocText("NS_export_excelHtml"));
            }
            if (str != null && StringUtils.isNotEmpty(str.getString())) {
                showValue = str;
            } else {
                int cellContentWidth = columnWidthList.getRangeValue(startCol, startCol + visibleColumnSpan).toPixI(EXCEL_EXPORT_RESOLUTION);
                int cellContentHeight = rowHeightList.getRangeValue(startRow, startRow + visibleRowSpan).toPixI(EXCEL_EXPORT_RESOLUTION);
                showValue = PaintUtils.createHTMLContentBufferedImage(showValue.toString(), new Rectangle(cellContentWidth, cellContentHeight), 1, 1);
            }
        }
        // Vertical text is broken into lines for the cell height and joined with a newline after
        // each line, including the last.
        if (showValue instanceof String && cellStyle.getVerticalText() == Style.VERTICALTEXT) {
            int cellContentHeight = rowHeightList.getRangeValue(startRow, startRow + visibleRowSpan).toPixI(EXCEL_EXPORT_RESOLUTION);

            List contentList = BaseUtils.getLineTextList((String) showValue, cellStyle, cellStyle.getFRFont(), cellContentHeight, cellContentHeight);
            StringBuffer sb = new StringBuffer();
            for (int tmp = 0; tmp < contentList.size(); tmp++) {
                sb.append(contentList.get(tmp)).append('\n');
            }

            showValue = sb.toString();
        }

        Format format = cellStyle.getFormat();
        // A reserved formula skips this block; its cell already sits in the formula lists.
        if (!(showValue instanceof Formula)) {
            if (showValue instanceof Number) {
                hssfCell.setCellType(XSSFCell.CELL_TYPE_NUMERIC);
                hssfCell.setCellValue(((Number) showValue).doubleValue());
            } else if (showValue instanceof Boolean) {
                hssfCell.setCellType(XSSFCell.CELL_TYPE_BOOLEAN);
                hssfCell.setCellValue((Boolean) showValue);
            } else if (showValue instanceof Painter || showValue instanceof Image) {
                // Painters and images are drawn into an ARGB image one pixel larger than the
                // merged area and anchored over that area; the cell itself gets no value.
                XSSFClientAnchor a = new XSSFClientAnchor(0, 0, 0, 0, (short) startCol, startRow, (short) (startCol + visibleColumnSpan), startRow + visibleRowSpan);
                if (showValue != null) {
                    a.setAnchorType(2);
                    int cellContentWidth = columnWidthList.getRangeValue(startCol, startCol + visibleColumnSpan).toPixI(EXCEL_EXPORT_RESOLUTION);
                    int cellContentHeight = rowHeightList.getRangeValue(startRow, startRow + visibleRowSpan).toPixI(EXCEL_EXPORT_RESOLUTION);
                    BufferedImage bufImage = GraphHelper.createBufferedImage(cellContentWidth + 1, cellContentHeight + 1, BufferedImage.TYPE_INT_ARGB);

                    Graphics2D graph = bufImage.createGraphics();

                    Style.paintContent(graph, showValue, cellStyle, cellContentWidth, cellContentHeight, EXCEL_EXPORT_RESOLUTION);

                    bufImage.flush();
                    graph.dispose();

                    try {
                        patriarch.createPicture(a, loadPicture(bufImage, wb1));
                    } catch (IOException e) {
                        FRContext.getLogger().error(e.getMessage());
                    }
                }
            } else if (showValue instanceof XSSFRichTextString) {
                hssfCell.setCellType(XSSFCell.CELL_TYPE_STRING);
                XSSFRichTextString textString = (XSSFRichTextString) showValue;
                hssfCell.setCellValue(textString);
            } else {
                // Remaining values are formatted to text with the cell's Format.
                String text = Style.valueToText(showValue, cellStyle.getFormat());
                if (text != null) {
                    // Text beginning with '=' is treated as a formula and handled like the
                    // reserved-formula case above.
                    if (text.startsWith("=")) {
                        String formulaText = text.substring(1);

                        formulaCellList.add(hssfCell);
                        if (isExportHiddenRow && isExportHiddenCol
                            || !StringUtils.isNotBlank(formulaText)) {
                            //导出隐藏单元格及数据后,数据在xls中存在,方便汇总,不采用原生层处理的公式结果
                            formulaExpressionList.add(formulaText);
                        } else {
                            //非导出隐藏单元格及数据,采用原生层处理过的隐藏行列及上下限后的计算结果
                            //根据计算结果的行列关系来存放relation
                            try {
                                String exStatement = calculator.exStatement(null, formulaText);
                                //结果为空或发生异常时，使用"FR（该表达式含有错误!）"
                                formulaExpressionList.add(exStatement == null ? FORMULA_ERROR : exStatement);
                            } catch (Exception ex) {
                                formulaExpressionList.add(FORMULA_ERROR);
                            }
                        }
                    } else if (text.length() > 0) {
                        //处理用户想要在xls中显示一个\n的情况
                        text = replaceNewLineChar(text);

                        //数字格式时尝试按数字写入
                        if (format instanceof NumberFormat) {
                            // With a NumberFormat, the text is stored as a number when it parses,
                            // e.g. 1234.5; formatted text such as 1,234.50 fails to parse and is
                            // stored as a string.
                            try {
                                hssfCell.setCellValue(Double.parseDouble(text));
                                hssfCell.setCellType(XSSFCell.CELL_TYPE_NUMERIC);
                            } catch (NumberFormatException e) {
                                hssfCell.setCellType(XSSFCell.CELL_TYPE_STRING);
                                hssfCell.setCellValue(text);
                            }
                        } else {
                            hssfCell.setCellType(XSSFCell.CELL_TYPE_STRING);
                            hssfCell.setCellValue(text);
                        }
                    }
                }
            }
        }

        // The style is looked up here so dealDateFormula can fall back to it.
        XSSFCellStyle hssfCellStyle = createXSSFCellStyle(wb1, cellStyle);
        if (hssfCell.getCellType() == XSSFCell.CELL_TYPE_STRING) {
            String cellValue = hssfCell.getStringCellValue();
            if (cellValue.startsWith("--")) {
                cellStyle.deriveFormat(com.fr.base.TextFormat.getInstance());
            }
        }
        // Reserved formulas get their style from dealDateFormula; other cells get the cell style
        // only when background printing is on or content printing is off.
        if (showValue instanceof Formula) {
            dealDateFormula(hssfCell, showValue, wb1, hssfCellStyle);
        } else if (!cellGUIAttr.isPrintContent() || cellGUIAttr.isPrintBackground()) {
            //根据背景和前景的打印属性
            Background bg = cellStyle.getBackground();
            if (bg != null && !(bg instanceof com.fr.base.background.ColorBackground/*属于颜色背景*/)) {
                FRContext.getLogger().error(Inter.getLocText("NS_export_excelCellBg"));
            }
            hssfCell.setCellStyle(hssfCellStyle);
        }
    }

    /**
     * For =now() and =today() in any case, a fresh style with a date-time or date format replaces
     * the cell style. dealWithFormula later sets the collected expression on this same cell again.
     */
    private void dealDateFormula(XSSFCell hssfCell, Object showValue, XSSFWorkbook wb1, XSSFCellStyle xssfCellStyle) {
        hssfCell.setCellType(XSSFCell.CELL_TYPE_FORMULA);
        String formulaText = ((Formula) showValue).getContent();
        XSSFCellStyle cellStyle = wb1.createCellStyle();
        XSSFDataFormat hssfDataFormat = wb1.createDataFormat();
        if (formulaText.equalsIgnoreCase("=now()")) {
            hssfCell.setCellFormula("now()");
            cellStyle.setDataFormat(hssfDataFormat.getFormat("yyyy/mm/dd hh:mm:ss"));
            hssfCell.setCellStyle(cellStyle);
        } else if (formulaText.equalsIgnoreCase("=today()")) {
            hssfCell.setCellFormula("today()");
            cellStyle.setDataFormat(hssfDataFormat.getFormat("yyyy/mm/dd"));
            hssfCell.setCellStyle(cellStyle);
        } else {
            hssfCell.setCellStyle(xssfCellStyle);
        }
    }


    /**
     * 根据传入的起始位置和跨度、以及被隐藏的行/列，修正真实的起始点坐标及span。
     *
     * @param draggedPoint  起始位置
     * @param draggedOffset 跨度
     * @param changeList    被隐藏的行或列的列表
     */
    private int[] dealWithHiddenCR(int draggedPoint, int draggedOffset, IntList changeList) {
        // Each hidden index inside [start, start+span) shrinks the span, and each one before start
        // moves start back. Example: start 3, span 3, hidden {1, 4} gives start 2, span 2.
        int[] ret = new int[2];

        ret[0] = draggedPoint;
        ret[1] = draggedOffset;

        for (int i = 0; i < changeList.size(); i++) {
            int it = changeList.get(i);

            if (it >= draggedPoint && it < draggedPoint + draggedOffset) {
                ret[1]--;
            } else if (it < draggedPoint) {
                ret[0]--;
            }
        }
        return ret;
    }


    /**
     * The left, center and right parts of the header are written, as for the footer.
     */
    private void applyReportHFHeader(ReportHF reportHF, Header header) {
        // Field codes for date, time, page and page count come from HSSFHeader's static helpers;
        // the footer uses HSSFFooter's.
        List hfList = reportHF.getLeftList();
        header.setLeft(createHFString(hfList, HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages()));
        hfList = reportHF.getCenterList();
        header.setCenter(createHFString(hfList, HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages()));
        hfList = reportHF.getRightList();
        header.setRight(createHFString(hfList, HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages()));
    }

    private void applyReportHFFooter(ReportHF reportHF, Footer footer) {
        List hfList = reportHF.getLeftList();
        footer.setLeft(createHFString(hfList, HSSFFooter.date(), HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages()));
        hfList = reportHF.getCenterList();
        footer.setCenter(createHFString(hfList, HSSFFooter.date(), HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages()));
        hfList = reportHF.getRightList();
        footer.setRight(createHFString(hfList, HSSFFooter.date(), HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages()));
    }

    /**
     * Builds one section string: each text element contributes a font code, a font-size code, a
     * space and then its content; elements that aren't TextHFElement add nothing.
     */
    private String createHFString(List list, String excelDate, String excelTime, String excelPageNumber, String excelNumberOfPage) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            HFElement element = (HFElement) list.get(i);
            if (element instanceof TextHFElement) {
                FRFont frFont = ((TextHFElement) element).getFRFont();
                String fontStyle = "";
                // Java font styles map to the names used in the font code; any other style value
                // gives an empty style name.
                if (frFont.getStyle() == Font.PLAIN) {
                    fontStyle = "Plain";
                } else if (frFont.getStyle() == Font.BOLD) {
                    fontStyle = "Bold";
                } else if (frFont.getStyle() == Font.ITALIC) {
                    fontStyle = "Italic";
                } else if (frFont.getStyle() == (Font.ITALIC | Font.BOLD)) {
                    fontStyle = "Bold Italic";
                }

                sb.append(HeaderFooter.font(frFont.getName(), fontStyle));
                sb.append(HeaderFooter.fontSize((short) frFont.getSize())).append(' ');

                // Exact class checks choose the content: literal text or one of the passed field
                // codes; a NewLineHFElement adds only its font prefix.
                if (element.getClass().equals(TextHFElement.class)) {
                    sb.append(((TextHFElement) element).getText());
                } else if (element.getClass().equals(DateHFElement.class)) {
                    sb.append(excelDate);
                } else if (element.getClass().equals(TimeHFElement.class)) {
                    sb.append(excelTime);
                } else if (element.getClass().equals(PageNumberHFElement.class)) {
                    sb.append(excelPageNumber);
                } else if (element.getClass().equals(NumberOfPageHFElement.class)) {
                    sb.append(excelNumberOfPage);
                } else if (element.getClass().equals(NewLineHFElement.class)) {
                }

            }
        }
        return sb.toString();
    }

    /**
     * A null Style shares one default style per export.
     */
    private XSSFCellStyle createXSSFCellStyle(XSSFWorkbook wb1, Style style) {
        if (style == null) {
            if (this.defaultXSSFCellStyle == null) {
                this.defaultXSSFCellStyle = wb1.createCellStyle();
                executeXSSFCellStyle(wb1, this.defaultXSSFCellStyle, Style.DEFAULT_STYLE);
            }
            return this.defaultXSSFCellStyle;
        } else {
            XSSFCellStyle currentStyle = null;
            // Styles are matched with Style.equals by scanning every key, so lookup cost grows
            // with the number of distinct styles.
            Enumeration e = this.hssfCellStyleHash.keys();
            while (e.hasMoreElements()) {
                Object element = e.nextElement();
                if (style.equals(element)) {
                    currentStyle = (XSSFCellStyle) this.hssfCellStyleHash.get(element);
                    break;
                }
            }
            // On the first sight of a Style, a new workbook style is filled from it and cached
            // under that Style.
            if (currentStyle == null) {
                currentStyle = wb1.createCellStyle();
                executeXSSFCellStyle(wb1, currentStyle, style);
                this.hssfCellStyleHash.put(style, currentStyle);
            }
            // Indentation is set on every call from the padding on the aligned side divided by 27;
            // padding of 2 or less gives none, and padding 54 gives indent 2.
            if (style.getHorizontalAlignment() == SwingConstants.RIGHT) {
                currentStyle.setIndention((short) (style.getPaddingRight() <= 2 ? 0 : style.getPaddingRight() / 27));
            } else {
                //默认使用左缩进
                currentStyle.setIndention((short) (style.getPaddingLeft() <= 2 ? 0 : style.getPaddingLeft() / 27));
            }
            return currentStyle;
        }
    }

    private void executeXSSFCellStyle(XSSFWorkbook wb1, XSSFCellStyle hsfCellStyle, Style style) {

        //自定义的数据格式转为Excel的
        Format fmt = style.getFormat();
        if (fmt != null) {
            // Decimal patterns are copied with the generic currency sign '¤' replaced by '￥', date
            // patterns are copied as they are, and text formats use the fixed built-in format 49.
            if (fmt instanceof DecimalFormat) {
                String originalPattern = ((DecimalFormat) fmt).toPattern();
                String transedPattern = originalPattern.replace('¤', '￥');

                XSSFDataFormat fmt1 = getXSSFDataFormat(wb1);
                hsfCellStyle.setDataFormat(fmt1.getFormat(transedPattern));
            } else if (fmt instanceof SimpleDateFormat) {
                XSSFDataFormat fmt1 = getXSSFDataFormat(wb1);
                hsfCellStyle.setDataFormat(fmt1.getFormat(((SimpleDateFormat) fmt).toPattern()));
            } else if (fmt instanceof TextFormat) {
                hsfCellStyle.setDataFormat((short) 49);
            }
        }


        XSSFFont hssfFont = createHSFFFont(wb1, style.getFRFont());
        if (hssfFont != null) {
            hsfCellStyle.setFont(hssfFont);
        }

        // Border styles pass through getMapXSSFBorder, so codes 1 to 13 stay and anything else
        // becomes no border.
        hsfCellStyle.setBorderTop(getMapXSSFBorder(style.getBorderTop()));
        hsfCellStyle.setBorderLeft(getMapXSSFBorder(style.getBorderLeft()));
        hsfCellStyle.setBorderBottom(getMapXSSFBorder(style.getBorderBottom()));
        hsfCellStyle.setBorderRight(getMapXSSFBorder(style.getBorderRight()));

        hsfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(style.getBorderTopColor()));
        hsfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.LEFT, new XSSFColor(style.getBorderLeftColor()));
        hsfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(style.getBorderBottomColor()));
        hsfCellStyle.setBorderColor(XSSFCellBorder.BorderSide.RIGHT, new XSSFColor(style.getBorderRightColor()));

        // Wrapping is on only for the wrap-text style.
        hsfCellStyle.setWrapText(style.getTextStyle() == Style.TEXTSTYLE_WRAPTEXT);

        // Rotations beyond ±90 degrees are reset to 0, the range the cell rotation accepts.
        int angle = style.getRotation();
        if (angle > 90 || angle < -90) {
            angle = 0;
        }
        hsfCellStyle.setRotation((short) angle);

        // 水平对齐: 居左、居中、居右
        int excelAlignment = BaseUtils.getAlignment4Horizontal(style);
        // Alignments other than left, center and right leave the style's default.
        switch (excelAlignment) {
            case SwingConstants.LEFT:
                hsfCellStyle.setAlignment((short) 1);
                break;
            case SwingConstants.CENTER:
                hsfCellStyle.setAlignment((short) 2);
                break;
            case SwingConstants.RIGHT:
                hsfCellStyle.setAlignment((short) 3);
                break;
            default:
                break;
        }

        // 垂直对齐: 靠上、居中、靠下
        switch (style.getVerticalAlignment()) {
            case SwingConstants.TOP:
                hsfCellStyle.setVerticalAlignment((short) 0);
                break;
            case SwingConstants.CENTER:
                hsfCellStyle.setVerticalAlignment((short) 1);
                break;
            case SwingConstants.BOTTOM:
                hsfCellStyle.setVerticalAlignment((short) 2);
                break;
            // Value 6 and any unmatched vertical alignment keep the default.
            case 6:
                break;
        }

        Background bg = style.getBackground();
        if (bg != null) {
            if (bg instanceof com.fr.base.background.ColorBackground/*属于颜色背景*/) {
                com.fr.base.background.ColorBackground cb = (com.fr.base.background.ColorBackground) bg;
                // A color background becomes fill pattern 1 with that color as both fill colors; a
                // pattern background uses pattern 16 with its own foreground and background
                // colors.
                hsfCellStyle.setFillPattern((short) 1);
                hsfCellStyle.setFillForegroundColor(new XSSFColor(cb.getColor()));
                // 需要前景色背景色都设置下
                hsfCellStyle.setFillBackgroundColor(new XSSFColor(cb.getColor()));
            } else if (bg instanceof PatternBackground/*属于填充样式背景*/) {
                PatternBackground pb = (PatternBackground) bg;
                hsfCellStyle.setFillPattern((short) 16);
                hsfCellStyle.setFillBackgroundColor(new XSSFColor(pb.getBackground()));
                hsfCellStyle.setFillForegroundColor(new XSSFColor(pb.getForeground()));
            }
        }

    }

    /**
     * Returns null for a null font, in which case the caller keeps the style's default font.
     */
    private XSSFFont createHSFFFont(XSSFWorkbook wb1, Font font) {
        if (font == null) {
            return null;
        }

        FontAdapter adapter = new JavaFontAdapter(font);
        XSSFFont hssfFont = createSimpleXSSFFont(wb1, adapter);

        // Color, strikeout and underline come only from FRFont; a plain java.awt Font gets just
        // the basic attributes.
        if (font instanceof FRFont) {
            FRFont frFont = (FRFont) font;
            Color color = frFont.getForeground();
            // Reference comparison: only the Color.BLACK constant itself is skipped, and any other
            // color object is applied.
            if (color != Color.BLACK/*如果不为黑色*/) {
                XSSFColor xc = new XSSFColor(color);
                hssfFont.setColor(xc);
            }
            if (frFont.isStrikethrough()) {
                hssfFont.setStrikeout(true);
            }
            // Underline line size 0, 1 or 2 maps to none, single or double; other sizes leave the
            // underline unchanged.
            int underline = GraphHelper.getLineStyleSize(frFont.getUnderline());
            if (underline == 0) {
                hssfFont.setUnderline(XSSFFont.U_NONE);
            } else if (underline == 1) {
                hssfFont.setUnderline(XSSFFont.U_SINGLE);
            } else if (underline == 2) {
                hssfFont.setUnderline(XSSFFont.U_DOUBLE);
            }
        }
        return hssfFont;

    }

    /**
     * Shared by java.awt and iText fonts through FontAdapter. A cached XSSFFont is found by
     * comparing each stored source font with the adapter, and its size, name, bold and italic are
     * set again on every call.
     */
    private XSSFFont createSimpleXSSFFont(XSSFWorkbook wb1, FontAdapter adapter) {
        XSSFFont hssfFont = null;
        Enumeration e = this.hssfFontHash.keys();
        while (e.hasMoreElements()) {
            Object element = e.nextElement();
            if (adapter.equals(element)) {
                hssfFont = (XSSFFont) this.hssfFontHash.get(element);
                break;
            }
        }
        // On a miss, the source font itself becomes the key, so later lookups compare against it.
        if (hssfFont == null) {
            hssfFont = wb1.createFont();
            this.hssfFontHash.put(adapter.getPackee(), hssfFont);
        }

        // Font height is in twentieths of a point: 10.5 points gives 210.
        hssfFont.setFontHeight((short) (int) (adapter.getSize() * 20));
        hssfFont.setFontName(adapter.getName());
        if (adapter.isBold()) {
            hssfFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD);
        } else {
            hssfFont.setBoldweight(XSSFFont.BOLDWEIGHT_NORMAL);
        }
        if (adapter.isItalic()) {
            hssfFont.setItalic(true);
        } else {
            hssfFont.setItalic(false);
        }
        return hssfFont;

    }

    private XSSFDataFormat getXSSFDataFormat(XSSFWorkbook wb1) {
        if (this.format == null) {
            this.format = wb1.createDataFormat();
        }
        return this.format;
    }

    /**
     * Border style codes 1 through 13 are returned unchanged; 0 and every other value give 0.
     */
    private short getMapXSSFBorder(int style) {
        if (style == 1) {
            return 1;
        }
        if (style == 2) {
            return 2;
        }
        if (style == 3) {
            return 3;
        }
        if (style == 4) {
            return 4;
        }
        if (style == 5) {
            return 5;
        }
        if (style == 6) {
            return 6;
        }
        if (style == 7) {
            return 7;
        }
        if (style == 8) {
            return 8;
        }
        if (style == 9) {
            return 9;
        }
        if (style == 10) {
            return 10;
        }
        if (style == 11) {
            return 11;
        }
        if (style == 12) {
            return 12;
        }
        if (style == 13) {
            return 13;
        }
        return 0;
    }

    /**
     * A null background clears the paint, a color background uses its color, and any other
     * background paints white.
     */
    private void applyBackgroundToGraphic2d(EscherGraphics2d g2d, Background bg) {
        if (bg == null) {
            g2d.setPaint(null);
        } else if (bg instanceof ColorBackground/*属于颜色背景*/) {
            g2d.setPaint(((ColorBackground) bg).getColor());
        } else {
            g2d.setPaint(Color.white);
        }
    }

    /**
     * Encodes the image as PNG, adds it to the workbook and returns the picture index that
     * createPicture needs.
     */
    private int loadPicture(BufferedImage pic, XSSFWorkbook wb1) throws IOException {
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            BaseUtils.writeImage(pic, "png", os);
            return wb1.addPicture(os.toByteArray(), XSSFWorkbook.PICTURE_TYPE_PNG);
        } finally {
            if (os != null) {
                os.flush();
                os.close();
            }
        }
    }

    /**
     * Turns each backslash followed by n into a real newline, so the text a, backslash, n, b
     * becomes a and b on two lines.
     */
    private String replaceNewLineChar(String text) {
        if (text != null && text.length() > 0) {
            return text.replaceAll("\\\\n", "\n");
        }
        return text;
    }

    private XSSFRichTextString html2XSSFRichTextString(XSSFWorkbook wb1, String htmlText, Style style)
        throws Exception {

        //含有列表的html只保留文本
        if (StringUtils.isNotEmpty(htmlText) && htmlText.indexOf("<li>") != -1) {
            // HTML containing list items is logged and reduced to plain text with the tags removed
            // and no fonts applied.
            FRContext.getLogger().error(Inter.getLocText("NS_export_excelHtml"));
            if (htmlText.indexOf("<li>") != -1) {
                return new XSSFRichTextString(splitAndFilterString(htmlText));
            }
        }

        // iText's simple HTML parser turns the text into elements; only the chunks of paragraphs
        // and bare chunks contribute text, and other element types are dropped.
        List listElement = HTMLWorker.parseToList(new StringReader(htmlText), new StyleSheet());

        List<Chunk> listChunk = new ArrayList();
        for (int tmp = 0; tmp < listElement.size(); tmp++) {
            if (listElement.get(tmp) instanceof Paragraph) {
                Paragraph paragraph = (Paragraph) listElement.get(tmp);
                paragraph.getContent();
                listChunk.addAll(paragraph.getChunks());
            } else if (listElement.get(tmp) instanceof Chunk) {
                listChunk.add((Chunk) listElement.get(tmp));
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int tmp = 0; tmp < listChunk.size(); tmp++) {
            sb.append(listChunk.get(tmp).getContent());
        }

        XSSFRichTextString str = new XSSFRichTextString(sb.toString());

        // Fonts are applied per chunk over consecutive ranges of the joined text: chunks 'ab' and
        // 'cde' get [0,2) and [2,5).
        int from = 0;
        int to = 0;

        for (int tmp = 0; tmp < listChunk.size(); tmp++) {
            Chunk chunk = listChunk.get(tmp);

            String styleName = chunk.getContent();

            to += styleName.length();
            XSSFFont hssfFont = iTextFont2XSSFFont(wb1, chunk.getFont(), chunk.getAttributes(), style);
            str.applyFont(from, to, hssfFont);
            from = to;

        }
        return str;
    }

    /**
     * Strips opening and closing tags, then every remaining '(', '/', '>', ')' and '<', then turns
     * &nbsp; into a space; for example <b>x</b>(y) becomes xy. Blank input returns an empty
     * string.
     */
    private String splitAndFilterString(String elementHtmlText) {
        if (elementHtmlText == null || elementHtmlText.trim().equals("")) {
            return "";
        }
        // 去除 <...> 开始节点
        elementHtmlText = elementHtmlText.replaceAll("<[a-zA-Z]+[1-9]?[^><]*>", "");
        // 去除 </....> 定义的闭合节点
        elementHtmlText = elementHtmlText.replaceAll("</[a-zA-Z]+[1-9]?>", "");

        // 去除剩余的括号、斜杠和尖括号
        elementHtmlText = elementHtmlText.replaceAll("[(/>)<]", "");
        // 替换掉 &nbsp;
        return elementHtmlText.replaceAll("&nbsp;", " ");
    }

    /**
     * Builds an XSSF font for one HTML chunk; a chunk without its own color takes the cell style's
     * font color.
     */
    private XSSFFont iTextFont2XSSFFont(XSSFWorkbook wb1, com.lowagie.text.Font iTextFont, Map map, Style style) {
        if (iTextFont == null) {
            return null;
        }

        FontAdapter adapter = new TextFontAdapter(iTextFont);
        XSSFFont hssfFont = createSimpleXSSFFont(wb1, adapter);

        Color color = iTextFont.getColor();
        if (color == null) { //没有设置颜色的话取元素的颜色.
            color = style.getFRFont().getForeground();
        }
        if (color != Color.BLACK/*如果不为黑色*/) {
            XSSFColor xc = new XSSFColor(color);
            hssfFont.setColor(xc);
        }
        if (iTextFont.isStrikethru()) {
            hssfFont.setStrikeout(true);
        }
        if (iTextFont.isUnderlined()) {
            hssfFont.setUnderline(XSSFFont.U_SINGLE);
        }

        // A positive sub/superscript offset gives superscript, and zero or a negative offset gives
        // subscript.
        if (map != null) {
            if (map.containsKey(Chunk.SUBSUPSCRIPT)) {
                Number v = (Number) map.get(Chunk.SUBSUPSCRIPT);

                if (v.floatValue() > 0) {
                    hssfFont.setTypeOffset(XSSFFont.SS_SUPER);
                } else {
                    hssfFont.setTypeOffset(XSSFFont.SS_SUB);
                }
            }
        }


        return hssfFont;

    }

    /**
     * Lets java.awt and iText fonts share createSimpleXSSFFont and its cache; equals compares the
     * wrapped font with a cached source font, and getPackee returns the object stored as the cache
     * key.
     */
    private interface FontAdapter {
        public abstract boolean equals(Object o);

        public abstract Object getPackee();

        public abstract boolean isBold();

        public abstract boolean isItalic();

        public abstract float getSize();

        public abstract String getName();
    }

    /**
     * Wraps a java.awt Font, delegating equality to Font.equals.
     */
    private static class JavaFontAdapter implements FontAdapter {
        private Font font;

        private JavaFontAdapter(Font font) {
            this.font = font;
        }

        public float getSize() {
            return font.getSize();
        }

        public boolean isBold() {
            return font.isBold();
        }

        public boolean isItalic() {
            return font.isItalic();
        }

        public boolean equals(Object obj) {
            return this.font.equals(obj);
        }

        public String getName() {
            return font.getName();
        }

        public Object getPackee() {
            return font;
        }
    }

    /**
     * Wraps an iText font; its family name is used as the XSSF font name.
     */
    private static class TextFontAdapter implements FontAdapter {
        private com.lowagie.text.Font font;

        private TextFontAdapter(com.lowagie.text.Font font) {
            this.font = font;
        }

        public float getSize() {
            return font.getSize();
        }

        public boolean isBold() {
            return font.isBold();
        }

        public boolean isItalic() {
            return font.isItalic();
        }

        public boolean equals(Object obj) {
            return this.font.equals(obj);
        }

        public String getName() {
            return font.getFamilyname();
        }

        public Object getPackee() {
            return font;
        }
    }

    /**
     * Reference rewriter handed to the Calculator: ex handles same-sheet references with this
     * sheet's hidden lists, and exSIL handles sheet-qualified references by computing hidden lists
     * for the named report.
     */
    private class EXT implements ExTool {

        //上层传入的隐藏的行和列
        IntList rowHiddenList = null;
        IntList colHiddenList = null;
        Report report = null;

        /**
         * Per-sheet cache from report index to its [hidden rows, hidden columns] lists, built on
         * first use in exSIL.
         */
        Map hhMap = null;

        public void setCreateRelation(boolean createRelation) {
            // do nothing
        }

        /**
         * Returns null when the name or range is missing, the current report isn't an
         * ExcelExporterReport block, no report has that name, the match isn't an ECReport, or it
         * exceeds the 2007 row or column limit.
         */
        public String exSIL(CalculatorProvider calculator, String sheetName, ColumnRowRange range) {
            if (!StringUtils.isBlank(sheetName) && range != null) {
                if (report != null && report instanceof ExcelExporterReport) {//判断是否是合法的
                    FineBook book = ((ExcelExporterReport) report).getBook();
                    if (book != null) {
                        for (int i = 0; i < book.getReportCount(); i++) {//遍历所有的Report
                            if (ComparatorUtils.equals(sheetName, book.getReportName(i))) {//找到主sheet名
                                Report r = book.getReport(i);
                                if (r != null && r instanceof ECReport) {//判断能否转化成ElementCase
                                    //如果超过Excel2007的最大行列数, 则不能再导出
                                    ECReport ec = (ECReport) r;
                                    if (ec.getRowCount() > ExportConstants.MAX_ROWS_2007 || ec.getColumnCount() > ExportConstants.MAX_COLS_2007) {
                                        return null;
                                    }

                                    if (hhMap == null) {
                                        hhMap = new HashMap();
                                    }

                                    // The Integer report index is the cache key, so each
                                    // referenced report is scanned once per sheet.
                                    IntList[] hList = ((IntList[]) hhMap.get(new Integer(i)));
                                    if (hList == null) {
                                        //重新计算隐藏行列.
                                        IntList rowList1 = new IntList();
                                        // Zero-height rows and zero-width columns of the target
                                        // report count as hidden, regardless of the export flags.
                                        for (int j = ReportHelper.getRowHeightList(ec).size() - 1; j >= 0; j--) {
                                            if (ec.getRowHeight(j).equal_zero()) {
                                                rowList1.add(j);
                                            }
                                        }

                                        IntList colList1 = new IntList();
                                        for (int j = ReportHelper.getColumnWidthList(ec).size() - 1; j >= 0; j--) {
                                            if (ec.getColumnWidth(j).equal_zero()) {
                                                colList1.add(j);
                                            }
                                        }
                                        hList = new IntList[2];
                                        hList[0] = rowList1;
                                        hList[1] = colList1;
                                        hhMap.put(new Integer(i), hList);
                                    }
                                    // The result is the quoted sheet name, '!', and the shifted
                                    // reference, e.g. 'Data'!A4.
                                    return (new StringBuffer("'")).append(sheetName).append("'!").append(deleteFromHiddenList(range, hList[0], hList[1]).toString()).toString();
                                } else {
                                    return null;
                                }
                            }
                        }
                    }
                }
                return null;
            }
            return null;
        }

        public List exBoxes(ColumnRowRange range) {
            return null;
        }

        /**
         * A same-sheet reference is shifted by this sheet's hidden lists; a null result becomes an
         * empty string.
         */
        public String ex(
            CalculatorProvider calculator, ColumnRowRange range) {
            ColumnRow cr = deleteFromHiddenList(range, rowHiddenList, colHiddenList);
            if (cr != null) {
                return cr.toString();
            } else {
                return "";
            }
        }

        /**
         * A literal with no 'to' end is shifted through getHiddenColumnRow; a null range gives
         * null.
         */
        public ColumnRow deleteFromHiddenList(ColumnRowRange range, IntList rowList, IntList colList) {
            if (range == null) {
                return null;
            }
            ColumnRowLiteral cl = range.getFrom();
            ColumnRowLiteral cr = range.getTo();
            ColumnRow cell1 = cl.getTargetColumnRow();
            ColumnRow cell2 = cr == null ? null : cr.getTargetColumnRow();
            List res = new ArrayList();

            if (cr == null) {
                return getHiddenColumnRow(cell1.getColumn(), cell1.getRow(), rowList, colList);
            } else {
                throw new RuntimeException();
            }
        }

        /**
         * Each hidden index below the target lowers that coordinate by one: column 5 with hidden
         * columns {0, 2, 7} becomes 3.
         */
        private ColumnRow getHiddenColumnRow(int c, int r, IntList rowList, IntList colList) {
            int column = c;
            int row = r;
            for (int ix = 0; ix < c; ix++) {
                if (colList.contain(ix)) {
                    column--;
                }
            }
            for (int iy = 0; iy < r; iy++) {
                if (rowList.contain(iy)) {
                    row--;
                }
            }
            return ColumnRow.valueOf(column, row);
        }

    }
}
