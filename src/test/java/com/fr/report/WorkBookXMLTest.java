/*
 * Builds one sheet with a bold merged title, an expanding data column, a formula and a taller row.
 * It exports the workbook to bytes, reads them into a new WorkBook, and checks each part and then
 * the whole cell case. The second test reads a hand-written template whose submitter names a class
 * that does not exist, and expects the report to load without that submitter.
 */
package com.fr.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.general.FRFont;
import com.fr.general.data.TableDataColumn;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import org.junit.Test;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * A template with a styled title, a data column, a formula and a merged cell is written as a
 * .cpt and read back into an equal sheet.
 */
public class WorkBookXMLTest {

	@Test
	public void templateReadsBackEqual() throws Exception {
		// The report writer finder goes into a static field before export and stays there for the
		// rest of the run.
		BaseXMLUtils.Object_XML_Writer_Finder = new ReportXMLUtils.ReportObjectXMLWriterFinder();

		WorkSheet sheet = new WorkSheet();
		Style bold = Style.getInstance(FRFont.getInstance("SimSun", Font.BOLD, 12));
		DefaultTemplateCellElement title = new DefaultTemplateCellElement(0, 0, 2, 1, "Name");
		title.setStyle(bold);
		sheet.addCellElement(title);

		DSColumn column = new DSColumn();
		column.setDSName("ds1");
		// The data column is read from a small XML element that names the column NAME.
		column.setColumn(TableDataColumn.readXML(XMLableReader.createXMLableReader("<A columnName=\"NAME\"/>")));
		DefaultTemplateCellElement data = new DefaultTemplateCellElement(0, 1, column);
		CellExpandAttr expand = new CellExpandAttr();
		// Direction is set to 0 explicitly so that it can be checked again after reading.
		expand.setDirection((byte) 0);
		data.setCellExpandAttr(expand);
		sheet.addCellElement(data);

		sheet.addCellElement(new DefaultTemplateCellElement(1, 1, new Formula("=LEN(A2)")));
		// Row 1 gets height 1440000, which is compared again after reading.
		sheet.setRowHeight(1, FU.getInstance(1440000));

		WorkBook book = new WorkBook();
		book.addReport("sheet1", sheet);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.export(out);

		WorkBook read = new WorkBook();
		read.readStream(new ByteArrayInputStream(out.toByteArray()));

		assertEquals(1, read.getReportCount());
		assertEquals("sheet1", read.getReportName(0));
		WorkSheet readSheet = (WorkSheet) read.getTemplateReport(0);
		// Column 1 of row 0 lies inside the title's two-column span, so the lookup there must
		// return the merged title.
		TemplateCellElement readTitle = readSheet.getTemplateCellElement(1, 0);
		assertEquals(2, readTitle.getColumnSpan());
		assertEquals(bold, readTitle.getStyle());
		assertEquals(column, readSheet.getCellValue(0, 1));
		assertEquals((byte) 0, readSheet.getTemplateCellElement(0, 1).getCellExpandAttr().getDirection());
		assertEquals(new Formula("=LEN(A2)"), readSheet.getCellValue(1, 1));
		assertEquals(1440000, readSheet.getRowHeight(1).toFU());
		assertTrue(readSheet.getCellCase().equals(sheet.getCellCase()));
	}

	@Test
	public void submitterOfAClassThatCannotBeLoadedIsLeftOut() throws Exception {
		WorkBook read = new WorkBook();
		read.readStream(new ByteArrayInputStream(("<WorkBook xmlVersion=\"7.0\"><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\">"
				+ "<ReportWriteAttr><Submiter class=\"no.such.Submiter\" name=\"a\"/></ReportWriteAttr></Report></WorkBook>").getBytes("UTF-8")));

		assertEquals(1, read.getReportCount());
		// The report itself still loads; only its submitter list comes back empty.
		assertEquals(0, ((WorkSheet) read.getTemplateReport(0)).getReportWriteAttr().getSubmiterCount());
	}
}
