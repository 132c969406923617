/*
 * Result workbook for data analysis and editing, built on the paged result workbook: it adds
 * AnalyReport sheets, reads them back by casting, and writes only the common result XML under the
 * AnalyRWorkBook tag; readStream throws UnsupportedOperationException.
 */
package com.fr.main.analysis;

import com.fr.main.page.PageRWorkBook;
import com.fr.report.AnalyReport;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.InputStream;
import java.util.Map;

/**
 * 数据分析和编辑的结果工作簿, 保存时写成结果文件.
 */
public class AnalyRWorkBook extends PageRWorkBook implements AnalyWorkBook {

	public AnalyRWorkBook(Map parameterMap) {
		super(parameterMap);
	}

	public void addReport(String name, AnalyReport report) {
		super.addReport(name, report);
	}

	public AnalyReport getAnalyReport(int index) {
		return (AnalyReport) super.getReport(index);
	}

	public String openTag() {
		return "AnalyRWorkBook";
	}

	public void mainContentWriteXML(XMLPrintWriter writer) {
		writeCommonXML(writer);
	}

	public void readStream(InputStream in) throws Exception {
		throw new UnsupportedOperationException();
	}
}
