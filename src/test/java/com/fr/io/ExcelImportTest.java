/*
 * Builds a small workbook with Apache POI in both .xls and .xlsx form and imports each with its
 * importer, checking the sheet name, the values and a merge. It also checks the conversion of
 * Excel number and date formats into Java formats, and that an import into a write report refuses
 * a null upload.
 */
package com.fr.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fr.base.Style;
import com.fr.io.importer.Excel2007ReportImporter;
import com.fr.io.importer.ExcelReportImporter;
import com.fr.io.importer.WriteExcelImportException;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.worksheet.WorkSheet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExcelImportTest {

	/**
	 * The same sheet is written for both formats: A1 "Name", B1 90, and A2 "Total" merged with B2.
	 * CellRangeAddress takes first row, last row, first column and last column (1, 1, 0, 1).
	 */
	private static byte[] write(Workbook wb) throws Exception {
		Sheet sheet = wb.createSheet("Data");
		sheet.createRow(0).createCell(0).setCellValue("Name");
		sheet.getRow(0).createCell(1).setCellValue(90);
		sheet.createRow(1).createCell(0).setCellValue("Total");
		sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, 1));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	private static void assertImported(WorkBook book) {
		assertEquals("Data", book.getReportName(0));
		WorkSheet sheet = book.getTemplateElementCaseReport(0);
		assertEquals("Name", sheet.getCellValue(0, 0));
		// getCellValue takes the column first, so (1, 0) is B1. The value is read as a Number
		// because the imported type of the number is not fixed.
		assertEquals(90, ((Number) sheet.getCellValue(1, 0)).intValue());
		CellElement total = sheet.getCellElement(0, 1);
		// The merge of A2:B2 becomes a column span of 2 on the cell at column 0, row 1.
		assertEquals(2, total.getColumnSpan());
	}

	@Test
	public void xlsBecomesATemplateWithValuesAndMerges() throws Exception {
		assertImported(new ExcelReportImporter().generateWorkBookByStream(new ByteArrayInputStream(write(new HSSFWorkbook()))));
	}

	@Test
	public void xlsxBecomesATemplateWithValuesAndMerges() throws Exception {
		assertImported(new Excel2007ReportImporter().generateWorkBookByStream(new ByteArrayInputStream(write(new XSSFWorkbook()))));
	}

	@Test
	public void excelFormatsBecomeJavaFormats() {
		// Only the positive section of the format is kept; the [Red] negative section after the
		// ';' is dropped.
		assertEquals("#,##0.00", ((DecimalFormat) ExcelReportImporter.format("#,##0.00;[Red]-#,##0.00", Style.DEFAULT_STYLE).getFormat()).toPattern());
		// m after h is minutes, otherwise months
		assertEquals("yyyy-MM-dd HH:mm", ((SimpleDateFormat) ExcelReportImporter.format("yyyy-mm-dd hh:mm", Style.DEFAULT_STYLE).getFormat()).toPattern());
		// "General" gives back the style that was passed in, with no format added.
		assertEquals(Style.DEFAULT_STYLE, ExcelReportImporter.format("General", Style.DEFAULT_STYLE));
	}

	@Test
	public void importIntoAWriteReportRefusesAnEmptyUpload() throws Exception {
		try {
			// Null streams into a WorkBook must throw WriteExcelImportException; fail() is reached
			// only if nothing is thrown.
			ExcelReportImporter.importExcel2Book(null, null, new WorkBook(), new HashMap());
			fail();
		} catch (WriteExcelImportException expected) {
		}
	}
}
