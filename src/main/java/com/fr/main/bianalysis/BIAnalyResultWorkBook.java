/*
 * Result workbook for BI analysis: BIAnalyReport sheets are added by name and read back by
 * casting, the XML it writes is only the common result content under its own tag, and readStream
 * throws UnsupportedOperationException.
 */
package com.fr.main.bianalysis;

import com.fr.main.analysis.AnalyWorkBook;
import com.fr.main.result.AbstractResWorkBook;
import com.fr.report.AnalyReport;
import com.fr.report.BIAnalyReport;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.InputStream;
import java.util.Map;

/**
 * BI分析的结果工作簿, 只在内存中使用.
 */
public class BIAnalyResultWorkBook extends AbstractResWorkBook implements AnalyWorkBook {

	public BIAnalyResultWorkBook(Map parameterMap) {
		super(parameterMap);
	}

	public void addReport(String name, BIAnalyReport report) {
		super.addReport(name, report);
	}

	public BIAnalyReport getBIAnalyReport(int index) {
		return (BIAnalyReport) super.getReport(index);
	}

	/**
	 * Returns the same sheet as getBIAnalyReport, cast instead to the AnalyReport type that
	 * AnalyWorkBook requires.
	 */
	public AnalyReport getAnalyReport(int index) {
		return (AnalyReport) super.getReport(index);
	}

	public String openTag() {
		return "BIAnalyResultWorkBook";
	}

	public void mainContentWriteXML(XMLPrintWriter writer) {
		writeCommonXML(writer);
	}

	public void readStream(InputStream in) throws Exception {
		throw new UnsupportedOperationException();
	}
}
