/*
 * Exports a small calculated book from ExportTestBooks with each exporter and reads the output
 * back with a reader for that format (POI, PdfReader, ImageIO, zip or plain text). The sheet
 * "Scores" holds a header row Name, Score, Double, one data row of a name with 90 and 180, and a
 * Total row merged over A3:C3. Some tests change a fresh template and execute it with a parameter
 * map instead of using the shared result.
 */
package com.fr.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.io.exporter.CPTExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.io.exporter.LargeDataPageExcelExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.PDFExporter2;
import com.fr.io.exporter.PageExcelExporter;
import com.fr.io.exporter.SVGExporter;
import com.fr.io.exporter.TextExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.main.impl.WorkBook;
import com.fr.main.page.PageRWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.unit.FU;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.Test;

/**
 * A small calculated report exported to each format opens in that format and holds its cells.
 */
public class ExportFormatsTest {

	/**
	 * Created again for each test instance, so each test exports its own calculated book.
	 */
	private ResultWorkBook result = ExportTestBooks.calculated();

	/**
	 * Rows and cells are 0-based, so row 1 holds the data row (90 in B2, 180 in C2); numbers are
	 * compared with a delta of 0.
	 */
	private static void assertScoreSheet(Sheet sheet) {
		assertEquals("Name", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("Tom", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals(90, sheet.getRow(1).getCell(1).getNumericCellValue(), 0);
		assertEquals(180, sheet.getRow(1).getCell(2).getNumericCellValue(), 0);
	}

	@Test
	public void excelHoldsTheCalculatedCellsAndTheMerge() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ExcelExporter().export(out, result);

		// WorkbookFactory picks the Excel format from the bytes themselves.
		Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray()));
		Sheet sheet = wb.getSheet("Scores");
		assertScoreSheet(sheet);
		CellRangeAddress merged = sheet.getMergedRegion(0);
		// The Total cell spans all three columns, so the first merged region is A3:C3.
		assertEquals("A3:C3", merged.formatAsString());
	}

	@Test
	public void excelLeavesOutHiddenRowsAndMovesTheRestUp() throws Exception {
		WorkBook template = ExportTestBooks.template();
		// A row height of zero hides the data row, and the export leaves it out, so Total moves up
		// from row index 2 to 1.
		template.getTemplateElementCaseReport(0).setRowHeight(1, FU.getInstance(0));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ExcelExporter().export(out, template.execute(new HashMap()));

		Sheet sheet = WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
		assertEquals("Total", sheet.getRow(1).getCell(0).getStringCellValue());
	}

	@Test
	public void pagedExcelPutsThePageOnOneSheet() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PageExcelExporter(null).export(out, result);

		Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray()));
		assertScoreSheet(wb.getSheetAt(0));
	}

	@Test
	public void largeDataExcelIsAZipOfXlsFiles() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The output is a zip; its first entry is named after the sheet with .xls, and POI reads
		// that entry straight from the zip stream.
		new LargeDataPageExcelExporter(null, true).export(out, result);

		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
		ZipEntry entry = zip.getNextEntry();
		assertEquals("Scores.xls", entry.getName());
		assertScoreSheet(WorkbookFactory.create(zip).getSheetAt(0));
	}

	@Test
	public void pdfHoldsTheCellTexts() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PDFExporter().export(out, result);

		PdfReader reader = new PdfReader(out.toByteArray());
		assertEquals(1, reader.getNumberOfPages());
		String text = new PdfTextExtractor(reader).getTextFromPage(1);
		// The extracted text is the assertion message, so a failure shows what the page held.
		assertTrue(text, text.indexOf("Tom") != -1 && text.indexOf("180") != -1);
	}

	@Test
	public void pdfWithTextCellsWritesThemAsPdfText() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new PDFExporter2(false).export(out, result);

		String text = new PdfTextExtractor(new PdfReader(out.toByteArray())).getTextFromPage(1);
		assertTrue(text, text.indexOf("Score") != -1 && text.indexOf("180") != -1);
	}

	@Test
	public void wordIsRtfWithTheCells() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new WordExporter().export(out, result);

		// ISO-8859-1 maps each byte to one char, so the RTF bytes can be searched whatever their
		// encoding.
		String rtf = new String(out.toByteArray(), "ISO-8859-1");
		assertTrue(rtf.startsWith("{\\rtf"));
		assertTrue(rtf.indexOf("Tom") != -1 && rtf.indexOf("180") != -1);
	}

	@Test
	public void wordWritesAnEmptyReport() throws Exception {
		// A book with one empty sheet still exports to a document that starts with the RTF header.
		WorkBook empty = new WorkBook();
		empty.addReport("Empty", new WorkSheet());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new WordExporter().export(out, empty.execute(new HashMap()));

		assertTrue(new String(out.toByteArray(), "ISO-8859-1").startsWith("{\\rtf"));
	}

	@Test
	public void svgHoldsTheCellTexts() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new SVGExporter().export(out, result);

		String svg = new String(out.toByteArray(), "UTF-8");
		assertTrue(svg.indexOf("<svg") != -1);
		assertTrue(svg.indexOf("Tom") != -1 && svg.indexOf("180") != -1);
	}

	@Test
	public void csvWritesOneLinePerRow() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new CSVExporter().export(out, result);

		// The split accepts both \n and \r\n line ends; the bytes are read in the platform's
		// default charset.
		String[] lines = new String(out.toByteArray()).split("\r?\n");
		assertEquals("Name,Score,Double", lines[0]);
		assertEquals("Tom,90,180", lines[1]);
	}

	@Test
	public void csvQuotesATextWithACommaAndQuotes() throws Exception {
		WorkBook template = ExportTestBooks.template();
		// Replaces A2 (column 0, row 1) with text holding quotes and a comma.
		template.getTemplateElementCaseReport(0).addCellElement(new DefaultTemplateCellElement(0, 1, "Tom \"T\", Jr."));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new CSVExporter().export(out, template.execute(new HashMap()));

		String[] lines = new String(out.toByteArray()).split("\r?\n");
		// The field is wrapped in quotes and each inner quote is doubled, so "T" becomes ""T"".
		assertEquals("\"Tom \"\"T\"\", Jr.\",90,180", lines[1]);
	}

	@Test
	public void textSeparatesCellsByTabs() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TextExporter().export(out, result);

		String[] lines = new String(out.toByteArray()).split("\r?\n");
		assertEquals("Name\tScore\tDouble", lines[0]);
		assertEquals("Tom\t90\t180", lines[1]);
		// The Total row has one cell, and its line has no tabs for the merged columns.
		assertEquals("Total", lines[2]);
	}

	@Test
	public void imageIsAPng() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ImageExporter("png", 96).export(out, result);

		BufferedImage image = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		// ImageIO.read returns null for bytes it cannot read, so a positive width and height show
		// a readable image.
		assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
	}

	@Test
	public void cptReadsBackAsAResultBook() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new CPTExporter().export(out, result);

		PageRWorkBook back = new PageRWorkBook();
		back.readStream(new ByteArrayInputStream(out.toByteArray()));
		// getCellValue takes the column first, so (0, 1) is A2, the name in the data row.
		assertEquals("Tom", ((ElementCase) back.getReport(0)).getCellValue(0, 1));
	}

	@Test
	public void cptReadsBackEveryExecuteParameter() throws Exception {
		HashMap parameters = new HashMap();
		parameters.put("area", "East");
		parameters.put("year", "2014");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new CPTExporter().export(out, ExportTestBooks.template().execute(parameters));

		PageRWorkBook back = new PageRWorkBook();
		back.readStream(new ByteArrayInputStream(out.toByteArray()));
		// HashMap equality compares the entries regardless of order, so every parameter given to
		// execute must come back with its value.
		assertEquals(parameters, back.getExecuteParameters());
	}
}
