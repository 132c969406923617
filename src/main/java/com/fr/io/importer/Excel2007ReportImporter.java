/*
 * Reads an .xlsx stream with POI and rebuilds it as a report workbook. Each sheet becomes a child
 * report created through TemplateBookAdapter, which carries over the sheet's print setup, margins,
 * row heights and column widths. Each visible cell becomes one cell element holding its value,
 * merge span and style. Control runs from generate, row by row and column by column, through
 * isHiddenMergedCell and getMergetColumnRow, then getXSSFCellValue, then createStyle. createStyle
 * relies on getFontColor, getStyleColor and ExcelReportImporter helpers for number formats,
 * alignment and border lines. The adapter holds the book being filled, so one adapter serves one
 * import.
 */
package com.fr.io.importer;

import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.general.FRFont;
import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.page.stable.PaperSetting;
import com.fr.report.ECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.PT;

import java.awt.Color;
import java.io.InputStream;
import java.util.Locale;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Excel2007ReportImporter {

    /**
     * POI is checked before any parsing. A fresh adapter is made on each call, so each call
     * returns a new book; the cast holds because the adapter's book is a WorkBook.
     */
    public WorkBook generateWorkBookByStream(InputStream is) throws Exception {
        ExcelUtils.checkPOI();
        TemplateBookAdapter adapter = new TemplateBookAdapter();
        return (WorkBook)generate(is, adapter);
    }

    private FineBook generate(InputStream is, TemplateBookAdapter adapter)
            throws Exception {
        // The whole workbook is parsed into memory from the stream before any sheet is converted.
        XSSFWorkbook book = new XSSFWorkbook(is);
        FineBook retBook = adapter.getBookInstance();
        for (int i = 0, sheetCount = book.getNumberOfSheets(); i < sheetCount; i++) {
            XSSFSheet sheet = book.getSheetAt(i);
            String reportName = book.getSheetName(i);

            // The adapter registers the new report in the book under the sheet name, so reports
            // keep the sheet order.
            ECReport report = adapter.getChildReportInstance(reportName);
            ReportSettings reportSetting = report.getReportSettings();
            PaperSetting ps = reportSetting.getPaperSetting();
            XSSFPrintSetup setup = sheet.getPrintSetup();
            // POI gives these margins as doubles in inches; they are narrowed to float for INCH.
            reportSetting.setHeaderHeight(new INCH((float)setup.getHeaderMargin()));
            reportSetting.setFooterHeight(new INCH((float)setup.getFooterMargin()));
            // 1: landscape, 0: portrait
            if (setup.getLandscape()) {
                ps.setOrientation(1);
            } else {
                ps.setOrientation(0);
            }
            if (setup.getLeftToRight()) {
                reportSetting.setPageOrder(1);
            } else {
                reportSetting.setPageOrder(0);
            }
            // 0: left, 1: right, 2: top, 3: bottom
            Margin margin = ps.getMargin();
            margin.setTop(new INCH((float)sheet.getMargin((short) 2)));
            margin.setLeft(new INCH((float)sheet.getMargin((short) 0)));
            margin.setBottom(new INCH((float)sheet.getMargin((short) 3)));
            margin.setRight(new INCH((float)sheet.getMargin((short) 1)));

            // Both row bounds are inclusive. Rows that were never written to the file come back
            // null and are skipped, so they keep the report's default height.
            for (int rowNum = sheet.getFirstRowNum(),  lastRowNum = sheet.getLastRowNum(); rowNum <= lastRowNum; rowNum++) {
                XSSFRow row = sheet.getRow(rowNum);
                if (row != null) {
                    // POI row height is in twentieths of a point, so a height of 300 becomes 15
                    // PT.
                    report.setRowHeight(rowNum, new PT(row.getHeight() / 20F));
                    short lastCellNum = row.getLastCellNum();

                    // getFirstCellNum returns -1 for a row with no cells, which is why the start
                    // is clamped to 0. getLastCellNum is one past the last cell, so the final
                    // index finds no cell and is skipped, although its column width is still set.
                    for (int c = Math.max(0, row.getFirstCellNum()); c <= lastCellNum; c++) {

                        // The width is set before the cell check, so empty columns in a row still
                        // get widths, and the same columns are set again on later rows. For
                        // example, 2048 / 34.742 = 58.95, which truncates to 58 OLDPIX. A width of
                        // exactly 8 is left unchanged.
                        if (sheet.getColumnWidth((short)c) != 8) {
                            report.setColumnWidth(c, new OLDPIX(
                                    (int) ((double) sheet.getColumnWidth((short)c) / 34.742)
                            ));
                        }
                        XSSFCell cell = row.getCell((short)c);
                        // A cell covered by a merge, other than the merge's top-left cell, is
                        // skipped. Only the anchor cell creates an element, and that element
                        // carries the span.
                        if (cell == null || isHiddenMergedCell(sheet, c, rowNum)) {
                            continue;
                        }
                        // A cell outside any merge gets null here and keeps a 1 x 1 span.
                        int[] colrow = getMergetColumnRow(sheet, c, rowNum);
                        int colSpan = 1;
                        int rowSpan = 1;
                        if (colrow != null) {
                            colSpan = colrow[0];
                            rowSpan = colrow[1];
                        }
                        CellElement ce = adapter.addNewCellElement(report, c,
                                rowNum, colSpan, rowSpan, getXSSFCellValue(cell));
                        // A style is built for each cell; no styles are cached, so cells with
                        // identical Excel styles are each derived again.
                        ce.setStyle(createStyle(book, cell));
                    }
                }
            }
        }
        is.close();

        return retBook;
    }

    /**
     * 获取cell的值
     * @param cell cell
     * @return Object
     */
    public static Object getXSSFCellValue(XSSFCell cell) {
        // Any cell type not listed below returns null.
        Object value = null;

        if (cell.getCellType() == XSSFCell.CELL_TYPE_STRING) {
            value = cell.getStringCellValue();

        } else if (cell.getCellType() == XSSFCell.CELL_TYPE_NUMERIC) {
            // Numeric values are converted to text and parsed back into a number, rather than
            // being stored as the raw double.
            value = Utils.string2Number(Utils.doubleToString(cell
                    .getNumericCellValue()));

        } else if (cell.getCellType() == XSSFCell.CELL_TYPE_BOOLEAN) {
            value = cell.getBooleanCellValue() ? Boolean.TRUE : Boolean.FALSE;

        } else if (cell.getCellType() == XSSFCell.CELL_TYPE_FORMULA) {
            String formula = cell.getCellFormula();
            // POI returns the formula text without a leading '='.
            value = new Formula(formula);
        } else if (cell.getCellType() == XSSFCell.CELL_TYPE_ERROR) {
            // Concatenating the error code byte with "" gives its decimal text.
            value = cell.getErrorCellValue() + "";
        } else if (cell.getCellType() == XSSFCell.CELL_TYPE_BLANK) {
            value = "";
        }

        return value;
    }

    /**
     * The merged regions are scanned in order, and the first region that contains the cell decides
     * the result. The method returns true for every covered cell except the region's top-left
     * cell. For region B2:C3, cell C2 (column 2, row 1) gives true and cell B2 gives false.
     */
    private boolean isHiddenMergedCell(XSSFSheet sheet, int column, int row) {
        for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
            CellRangeAddress cr = sheet.getMergedRegion(i);
            if (cr.getFirstColumn() <= column && cr.getLastColumn() >= column
                    && cr.getFirstRow() <= row && cr.getLastRow() >= row) {
                if (cr.getFirstColumn() == column && cr.getFirstRow() == row) {
                    return false;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Returns {column span, row span} of the first region that contains the cell. For B2:D3
     * (columns 1 to 3, rows 1 to 2) this is {3, 2}. Returns null when no region contains the cell.
     */
    private int[] getMergetColumnRow(XSSFSheet sheet, int column, int row) {
        for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
            CellRangeAddress cr = sheet.getMergedRegion(i);

            if (cr.getFirstColumn() <= column && cr.getLastColumn() >= column
                    && cr.getFirstRow() <= row && cr.getLastRow() >= row) {
                return new int[] {
                        cr.getLastColumn() - cr.getFirstColumn() + 1,
                        cr.getLastRow() - cr.getFirstRow() + 1 };
            }
        }

        return null;
    }

    private Style createStyle(XSSFWorkbook book, XSSFCell cell) {
        // Each derive call below returns a new style, so style is reassigned at every step.
        Style style = Style.DEFAULT_STYLE;

        XSSFCellStyle cellStyle = cell.getCellStyle();

        short format = cellStyle.getDataFormat();
        // The format string is looked up by its index in the workbook and mapped onto the style by
        // the shared ExcelReportImporter logic.
        style = ExcelReportImporter.format(book.createDataFormat().getFormat(format), style);

        XSSFFont font = book.getFontAt(cellStyle.getFontIndex());
        int fontStyle = FRFont.PLAIN;

        // 700: bold weight
        if (font.getBoldweight() == 700) {
            fontStyle++;
        }
        if (font.getItalic()) {
            fontStyle += FRFont.ITALIC;
        }

        short size = font.getFontHeightInPoints();

        FRFont frFont = FRFont.getInstance(font.getFontName(), fontStyle, size);

        // Under the China locale, a font that cannot draw this glyph is replaced by the fixed font
        // name below, keeping the same style and size.
        if (FRContext.getLocale().equals(Locale.CHINA) && !frFont.canDisplay('宋')) {
            frFont = FRFont.getInstance("宋体", fontStyle, size);
        }

        // The foreground colour is applied before strikethrough and underline, which build on the
        // coloured font.
        frFont = getFontColor(font, frFont);

        if (font.getStrikeout()) {
            frFont = frFont.applyStrikethrough(true);
        }

        // 0: no underline, 1: single, 6: double
        if (font.getUnderline() == XSSFFont.U_NONE) {
            frFont = frFont.applyUnderline(0);
        } else if (font.getUnderline() == XSSFFont.U_SINGLE || font.getUnderline() == XSSFFont.U_SINGLE_ACCOUNTING) {
            frFont = frFont.applyUnderline(1);
        } else if (font.getUnderline() == XSSFFont.U_DOUBLE || font.getUnderline() == XSSFFont.U_DOUBLE_ACCOUNTING) {
            frFont = frFont.applyUnderline(6);
        }

        style = style.deriveFRFont(frFont);

        // Horizontal and vertical alignment codes are mapped by the shared importer helper.
        style = ExcelReportImporter.getStyle(cellStyle.getAlignment(), cellStyle.getVerticalAlignment(), style);


        // 0: wrapped, 1: no wrap
        if (cellStyle.getWrapText()) {
            style = style.deriveTextStyle(0);
        } else {
            style = style.deriveTextStyle(1);
        }

        // The Excel rotation value is passed through unchanged.
        style = style.deriveRotation(cellStyle.getRotation());


        Color top = null;
        Color bottom = null;
        Color left = null;
        Color right = null;
        // Any border colour left null falls back to the style's current colour for that side when
        // the border is derived below.
        if( cellStyle.getTopBorderXSSFColor()!= null){
            top = getStyleColor(cellStyle.getTopBorderXSSFColor().getRgb());
        }
        if (cellStyle.getBottomBorderXSSFColor() != null) {
            bottom = getStyleColor(cellStyle.getBottomBorderXSSFColor().getRgb());
        }
        if (cellStyle.getLeftBorderXSSFColor() != null) {
            left = getStyleColor(cellStyle.getLeftBorderXSSFColor().getRgb());
        }
        if (cellStyle.getRightBorderXSSFColor() != null) {
            right = getStyleColor(cellStyle.getRightBorderXSSFColor().getRgb());
        }

        //border
        return style.deriveBorder(
                ExcelReportImporter.getBorderStyle(cellStyle.getBorderTop()), top == null ? style.getBorderTopColor() : top,
                ExcelReportImporter.getBorderStyle(cellStyle.getBorderBottom()), bottom == null ? style.getBorderBottomColor() : bottom,
                ExcelReportImporter.getBorderStyle(cellStyle.getBorderLeft()), left == null ? style.getBorderLeftColor() : left,
                ExcelReportImporter.getBorderStyle(cellStyle.getBorderRight()), right == null ? style.getBorderRightColor() : right
        );
    }

    private Color getStyleColor(byte[] rgb) {
         // A null array gives black. Negative signed bytes are shifted by 256, so -1 becomes 255
         // and -128 becomes 128. Only the first three entries are read.
         if (rgb == null) {
             return Color.BLACK;
         }
        int[] r = new int[rgb.length];
        for (int i = 0; i < rgb.length; i++) {
            if (rgb[i] < 0) {
                r[i] = rgb[i] + 256;
            } else{
                r[i] = rgb[i];
            }
        }
        return new Color(r[0], r[1], r[2]);
    }

    private FRFont getFontColor(XSSFFont font, FRFont frFont) {
        //字体颜色
        XSSFColor c = font.getXSSFColor();
        // Black is applied both when the font has no colour object and when its colour has no RGB
        // bytes.
        if(c != null){
            byte[] rgb = c.getRgb();
            if (rgb != null) {
                Color styleColor = getStyleColor(rgb);
                if (styleColor!=null) {
                    frFont = frFont.applyForeground(styleColor);
                }
            } else {
                //黑色为默认色
                frFont = frFont.applyForeground(new Color(0,0,0));
            }
        } else {
            frFont = frFont.applyForeground(new Color(0,0,0));
        }

        return frFont;
    }
}
