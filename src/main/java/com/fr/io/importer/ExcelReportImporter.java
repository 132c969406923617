/*
 * Reads an Excel 97-2003 workbook through Apache POI into a template workbook, and copies the
 * values of an uploaded workbook into the cells of a fill-in report. generateWorkBookByStream
 * walks every sheet and row. It creates one report per sheet and one cell element per cell or
 * merged region, and createStyle derives each cell's style from the POI style, font, palette
 * colours, alignment and borders. The public static helpers format, getStyle and getBorderStyle do
 * the per-attribute mapping. importExcel2Book matches sheets to reports by index, grows a report's
 * expanding area with appendRows, then sets values and recalculates.
 */
package com.fr.io.importer;

import com.fr.base.ExcelUtils;
import com.fr.base.Margin;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.general.FRFont;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.write.WriteWorkBook;
import com.fr.page.stable.PaperSetting;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.WriteECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.PT;
import com.fr.write.WriteException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.util.CellRangeAddress;

import java.awt.Color;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 把Excel(97-2003, .xls)文件读成模板, 以及把上传的Excel数据填进填报报表.
 * The style helpers are shared with Excel2007ReportImporter.
 */
public class ExcelReportImporter {

	/**
	 * 读入.xls, 每个sheet一张报表, 保留行高列宽, 合并, 页面设置与单元格样式
	 */
	public WorkBook generateWorkBookByStream(InputStream is) throws Exception {
		// POI must be available before the workbook is parsed; the stream is closed after all
		// sheets are read.
		ExcelUtils.checkPOI();
		TemplateBookAdapter adapter = new TemplateBookAdapter();
		HSSFWorkbook book = new HSSFWorkbook(is);
		for (int i = 0, sheetCount = book.getNumberOfSheets(); i < sheetCount; i++) {
			HSSFSheet sheet = book.getSheetAt(i);
			ECReport report = adapter.getChildReportInstance(book.getSheetName(i));
			ReportSettings reportSetting = report.getReportSettings();
			PaperSetting ps = reportSetting.getPaperSetting();
			HSSFPrintSetup setup = sheet.getPrintSetup();
			// Header and footer margins, given in inches, become the report's header and footer
			// heights. Landscape maps to orientation 1 and left-to-right page order to 1,
			// otherwise both are 0.
			reportSetting.setHeaderHeight(new INCH((float) setup.getHeaderMargin()));
			reportSetting.setFooterHeight(new INCH((float) setup.getFooterMargin()));
			ps.setOrientation(setup.getLandscape() ? 1 : 0);
			reportSetting.setPageOrder(setup.getLeftToRight() ? 1 : 0);
			Margin margin = ps.getMargin();
			margin.setTop(new INCH((float) sheet.getMargin(HSSFSheet.TopMargin)));
			margin.setLeft(new INCH((float) sheet.getMargin(HSSFSheet.LeftMargin)));
			margin.setBottom(new INCH((float) sheet.getMargin(HSSFSheet.BottomMargin)));
			margin.setRight(new INCH((float) sheet.getMargin(HSSFSheet.RightMargin)));

			for (int rowNum = sheet.getFirstRowNum(), lastRowNum = sheet.getLastRowNum(); rowNum <= lastRowNum; rowNum++) {
				HSSFRow row = sheet.getRow(rowNum);
				// Rows POI never stored come back null and are skipped, so they keep the report's
				// default height.
				if (row == null) {
					continue;
				}
				// POI row heights are in twentieths of a point, so a height of 300 gives a 15pt
				// row.
				report.setRowHeight(rowNum, new PT(row.getHeight() / 20F));
				// getFirstCellNum is -1 for a row without cells, hence the lower bound of 0;
				// getLastCellNum is one past the last cell. A column's width is set only when some
				// row reaches that column.
				for (int c = Math.max(0, row.getFirstCellNum()); c < row.getLastCellNum(); c++) {
					// 1/256 of a character to old pixels, as the exporter writes them.
					report.setColumnWidth(c, new OLDPIX((int) (sheet.getColumnWidth(c) / 34.742)));
					HSSFCell cell = row.getCell(c);
					if (cell == null) {
						continue;
					}
					// A cell inside a merged region is kept only when it is the region's top-left
					// cell; the others are dropped and the region becomes one element spanning
					// them, e.g. B2:C4 gives colSpan 2 and rowSpan 3.
					CellRangeAddress region = getMergedRegion(sheet, c, rowNum);
					if (region != null && (region.getFirstColumn() != c || region.getFirstRow() != rowNum)) {
						continue;
					}
					int colSpan = region == null ? 1 : region.getLastColumn() - region.getFirstColumn() + 1;
					int rowSpan = region == null ? 1 : region.getLastRow() - region.getFirstRow() + 1;
					CellElement ce = adapter.addNewCellElement(report, c, rowNum, colSpan, rowSpan,
							ExcelUtils.getHSSFCellValue(cell));
					ce.setStyle(createStyle(book, cell));
				}
			}
		}
		is.close();
		return (WorkBook) adapter.getBookInstance();
	}

	/**
	 * Scans all merged regions in order and returns the first that holds the cell, or null when
	 * none does. It runs once per stored cell, so the cost grows with cells times regions.
	 */
	private CellRangeAddress getMergedRegion(HSSFSheet sheet, int column, int row) {
		for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
			CellRangeAddress cr = sheet.getMergedRegion(i);
			if (cr.isInRange(row, column)) {
				return cr;
			}
		}
		return null;
	}

	private Style createStyle(HSSFWorkbook book, HSSFCell cell) {
		HSSFCellStyle cellStyle = cell.getCellStyle();
		// Starts from the default style with the cell's number format, then layers font,
		// alignment, wrap, rotation and borders; each derive call returns a new style that
		// replaces the last.
		Style style = format(cellStyle.getDataFormatString(), Style.DEFAULT_STYLE);

		HSSFFont font = cellStyle.getFont(book);
		// Style flags are added together, so a bold italic font gives PLAIN plus BOLD plus ITALIC.
		int fontStyle = FRFont.PLAIN;
		if (font.getBoldweight() == HSSFFont.BOLDWEIGHT_BOLD) {
			fontStyle += FRFont.BOLD;
		}
		if (font.getItalic()) {
			fontStyle += FRFont.ITALIC;
		}
		FRFont frFont = FRFont.getInstance(font.getFontName(), fontStyle, font.getFontHeightInPoints());
		Color fontColor = getColor(book, font.getColor());
		// An automatic or missing font colour falls back to black.
		frFont = frFont.applyForeground(fontColor == null ? Color.BLACK : fontColor);
		if (font.getStrikeout()) {
			frFont = frFont.applyStrikethrough(true);
		}
		// Single and single-accounting underlines give underline 1, double and double-accounting
		// give 6; any other kind leaves the font without underline.
		if (font.getUnderline() == HSSFFont.U_SINGLE || font.getUnderline() == HSSFFont.U_SINGLE_ACCOUNTING) {
			frFont = frFont.applyUnderline(1);
		} else if (font.getUnderline() == HSSFFont.U_DOUBLE || font.getUnderline() == HSSFFont.U_DOUBLE_ACCOUNTING) {
			frFont = frFont.applyUnderline(6);
		}
		style = style.deriveFRFont(frFont);
		style = getStyle(cellStyle.getAlignment(), cellStyle.getVerticalAlignment(), style);
		// Wrapped text maps to text style 0, unwrapped text to 1.
		style = style.deriveTextStyle(cellStyle.getWrapText() ? 0 : 1);
		style = style.deriveRotation(cellStyle.getRotation());

		// A null border colour keeps the colour the style already had.
		Color top = getColor(book, cellStyle.getTopBorderColor());
		Color bottom = getColor(book, cellStyle.getBottomBorderColor());
		Color left = getColor(book, cellStyle.getLeftBorderColor());
		Color right = getColor(book, cellStyle.getRightBorderColor());
		return style.deriveBorder(
				getBorderStyle(cellStyle.getBorderTop()), top == null ? style.getBorderTopColor() : top,
				getBorderStyle(cellStyle.getBorderBottom()), bottom == null ? style.getBorderBottomColor() : bottom,
				getBorderStyle(cellStyle.getBorderLeft()), left == null ? style.getBorderLeftColor() : left,
				getBorderStyle(cellStyle.getBorderRight()), right == null ? style.getBorderRightColor() : right);
	}

	private Color getColor(HSSFWorkbook book, short index) {
		// Looks the index up in the workbook's palette. The automatic index and unknown indexes
		// give null, so callers keep their own default; otherwise the palette's RGB triplet
		// becomes an AWT colour.
		HSSFPalette palette = book.getCustomPalette();
		HSSFColor color = palette.getColor(index);
		if (color == null || index == HSSFColor.AUTOMATIC.index) {
			return null;
		}
		short[] rgb = color.getTriplet();
		return new Color(rgb[0], rgb[1], rgb[2]);
	}

	/**
	 * 把Excel的数据格式变成单元格的格式. "General" keeps the style as it is, "@" is text; a
	 * pattern with year, day or hour parts is a date format, anything else a number format. Only
	 * the first section of a pattern is used, without colours and conditions, e.g.
	 * "#,##0.00;[Red]-#,##0.00" gives "#,##0.00".
	 *
	 * @param pattern Excel的格式字符串
	 * @param style   原样式
	 * @return 带格式的样式
	 */
	public static Style format(String pattern, Style style) {
		if (pattern == null || pattern.length() == 0 || "General".equalsIgnoreCase(pattern)) {
			return style;
		}
		if ("@".equals(pattern)) {
			return style.deriveFormat(TextFormat.getInstance());
		}
		// first keeps quoted literal text but drops the quotes, bracketed colour or condition
		// tags, backslashes and padding, e.g. 0.00 with the quoted suffix kg becomes 0.00 kg for
		// DecimalFormat.
		String first = pattern.split(";")[0].replaceAll("\\[[^\\]]*\\]", "").replaceAll("\\\\", "").replaceAll("\"", "").replaceAll("_.", "").trim();
		String lower = first.toLowerCase();
		// parts drops quoted literals and escaped characters altogether, so letters in literal
		// text cannot make a number format look like a date; it is used only for that test.
		String parts = pattern.split(";")[0].replaceAll("\"[^\"]*\"", "").replaceAll("\\[[^\\]]*\\]", "").replaceAll("\\\\.", "").replaceAll("_.", "").toLowerCase();
		Format format;
		try {
			// Any y, d, h or s left in parts makes this a date pattern; e.g. yyyy-mm-dd gives a
			// SimpleDateFormat of yyyy-MM-dd.
			if (parts.indexOf('y') != -1 || parts.indexOf('d') != -1 || parts.indexOf('h') != -1 || parts.indexOf('s') != -1) {
				format = new SimpleDateFormat(toJavaDatePattern(lower));
			} else {
				format = new DecimalFormat(first);
			}
		} catch (IllegalArgumentException e) {
			return style;
		}
		return style.deriveFormat(format);
	}

	/**
	 * Excel writes months and minutes both as m: m right after h, or right before s, is minutes.
	 */
	private static String toJavaDatePattern(String excel) {
		// Works on the lower-cased pattern: h becomes H, am/pm becomes a, and each run of m is
		// copied whole as m or M. The letters before and after a run are compared with non-letters
		// removed, so h:mm:ss gives H:mm:ss and yyyy-mm-dd gives yyyy-MM-dd.
		StringBuffer sb = new StringBuffer();
		char[] chars = excel.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (c == 'm') {
				int start = i;
				while (i + 1 < chars.length && chars[i + 1] == 'm') {
					i++;
				}
				String before = excel.substring(0, start).replaceAll("[^a-z]", "");
				String after = excel.substring(i + 1).replaceAll("[^a-z]", "");
				boolean minute = before.endsWith("h") || after.startsWith("s");
				for (int k = start; k <= i; k++) {
					sb.append(minute ? 'm' : 'M');
				}
			} else if (c == 'h') {
				sb.append('H');
			} else if (c == 'a' && excel.startsWith("am/pm", i)) {
				sb.append('a');
				// Skips the rest of am/pm; the loop's own increment passes its last character.
				i += 4;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Excel的对齐方式变成单元格样式的: left 2, center 0, right 4; top 1, middle 0, bottom 3.
	 * General horizontal alignment keeps the style's own.
	 */
	public static Style getStyle(short alignment, short verticalAlignment, Style style) {
		// Any other horizontal code, general, fill and justify included, leaves the horizontal
		// alignment as it was; the same holds for vertical codes not matched below.
		if (alignment == HSSFCellStyle.ALIGN_LEFT) {
			style = style.deriveHorizontalAlignment(2);
		} else if (alignment == HSSFCellStyle.ALIGN_CENTER || alignment == HSSFCellStyle.ALIGN_CENTER_SELECTION) {
			style = style.deriveHorizontalAlignment(0);
		} else if (alignment == HSSFCellStyle.ALIGN_RIGHT) {
			style = style.deriveHorizontalAlignment(4);
		}
		if (verticalAlignment == HSSFCellStyle.VERTICAL_TOP) {
			style = style.deriveVerticalAlignment(1);
		} else if (verticalAlignment == HSSFCellStyle.VERTICAL_CENTER) {
			style = style.deriveVerticalAlignment(0);
		} else if (verticalAlignment == HSSFCellStyle.VERTICAL_BOTTOM) {
			style = style.deriveVerticalAlignment(3);
		}
		return style;
	}

	/**
	 * Excel的边框线型变成单元格的: codes 1 to 13 are the same on both sides, as the exporter writes
	 * them; any other code is no border.
	 */
	public static int getBorderStyle(short border) {
		return border >= 1 && border <= 13 ? border : 0;
	}

	/**
	 * 把上传的Excel数据填进填报报表: sheet i goes into report i, and a value goes into the cell at
	 * the same place when that cell has an editor. Cells without an editor keep their values. A
	 * sheet of more rows than the report appends as many rows to the report's expanding data area,
	 * and the report is calculated again with the values.
	 *
	 * @param reportWorkBook 填报结果
	 * @param contextBook    填报的模板
	 * @param uploadBook     上传的Excel读成的模板
	 * @param parameterMap   填报时的参数
	 * @throws WriteExcelImportException 上传的Excel没有数据, 或者没有一个值能填进可编辑的单元格
	 */
	public static void importExcel2Book(WriteWorkBook reportWorkBook, FineBook contextBook,
										TemplateWorkBook uploadBook, Map parameterMap) throws WriteExcelImportException {
		// A missing or empty upload is rejected before any report is touched.
		if (uploadBook == null || uploadBook.getReportCount() == 0) {
			throw new WriteExcelImportException("The Excel file holds no sheet.");
		}
		int filled = 0;
		// Only sheets that have a report at the same index are used; extra sheets or reports are
		// left alone.
		int count = Math.min(reportWorkBook.getReportCount(), uploadBook.getReportCount());
		for (int i = 0; i < count; i++) {
			WriteECReport writeReport = reportWorkBook.getWriteReport(i);
			Report uploadReport = uploadBook.getReport(i);
			// Missing reports and sheets that are not grid reports are skipped and add nothing to
			// filled.
			if (writeReport == null || !(uploadReport instanceof ECReport)) {
				continue;
			}
			// Rows are appended before values are set, so cells in the appended rows exist when
			// they are looked up; a sheet with no more rows than the report gives a count of 0 or
			// less and appends nothing.
			appendRows(writeReport, ((ECReport) uploadReport).getRowCount() - writeReport.getRowCount());
			for (Iterator it = ((ECReport) uploadReport).cellIterator(); it.hasNext(); ) {
				CellElement uploaded = (CellElement) it.next();
				WriteCellElement target = writeReport.getWriteCellElement(uploaded.getColumn(), uploaded.getRow());
				// Values go only to cells with an editor widget; an uploaded value at a place
				// without one is dropped.
				if (target == null || target.getWidget() == null) {
					continue;
				}
				target.setValue(uploaded.getValue());
				// filled counts across all reports, so the exception below is thrown only when no
				// report took any value.
				filled++;
			}
			// Each report is recalculated once, after all its values are set, with the caller's
			// parameters.
			writeReport.recalculate(null, parameterMap);
		}
		if (filled == 0) {
			throw new WriteExcelImportException("No value of the Excel file fits an editable cell of the report.");
		}
	}

	/**
	 * Appends count rows after the last record of the report's expanding data area;
	 * nothing when count is not positive or the report has no such area.
	 */
	private static void appendRows(WriteECReport report, int count) throws WriteExcelImportException {
		List area = report.findUnCertainWriteExpandRect();
		if (count <= 0 || area == null || area.isEmpty()) {
			return;
		}
		// Only the first cell of the expanding area is used to place the appended rows.
		TemplateCellElement first = (TemplateCellElement) area.get(0);
		int[] rows = report.getRowMappingArray();
		int[] columns = report.getColumnMappingArray();
		// The row mapping array gives the template row of each result row. The search runs from
		// the end, so it finds the last result row made from the first cell's template row, e.g.
		// 0,1,2,2,2,3 with template row 2 gives index 4. Index 0 is used when no row matches.
		int row = rows.length - 1;
		while (row > 0 && rows[row] != first.getRow()) {
			row--;
		}
		int column = 0;
		// The column search runs from the start and stops at the last index when no column
		// matches.
		while (column < columns.length - 1 && columns[column] != first.getColumn()) {
			column++;
		}
		try {
			report.simpleAppendData(ColumnRow.valueOf(column, row), true, count, false);
		} catch (WriteException e) {
			// Write errors are rethrown as import errors with the same message, keeping the cause.
			throw new WriteExcelImportException(e.getMessage(), e);
		}
	}
}
