/*
 * Result workbook for write-mode element-case reports. Reports are added by name and read back
 * cast to WriteECReport, and the book always reports itself as an element-case book.
 */
package com.fr.main.write;

import com.fr.main.result.AbstractResWorkBook;
import com.fr.report.WriteECReport;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class WriteRWorkBook extends AbstractResWorkBook implements WriteWorkBook {

	public WriteRWorkBook(Map executeParamMap) {
		super(executeParamMap);
	}

	public void addReport(String name, WriteECReport result) {
		super.addReport(name, result);
	}

	/**
	 * Throws ClassCastException if the report at that index is not a WriteECReport.
	 */
	public WriteECReport getWriteReport(int index) {
		return (WriteECReport) super.getReport(index);
	}

	public boolean isElementCaseBook() {
		return true;
	}

	/**
	 * This method and the three below it always throw UnsupportedOperationException.
	 */
	@Override
	public boolean export(OutputStream os) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void readStream(InputStream in) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public String openTag() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void mainContentWriteXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}
}
