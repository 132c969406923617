package com.fr.main.result;

import com.fr.report.Report;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * 工作簿写出每张报表的方式.
 */
public interface ReportWriter {

	/**
	 * @param oldName 报表在工作簿里的名字
	 */
	public void writeReport(XMLPrintWriter writer, Report report, String oldName);
}
