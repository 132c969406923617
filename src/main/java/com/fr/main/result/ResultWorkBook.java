/*
 * Computed workbook whose reports are reached by index and paged as a chain, and which exposes its
 * run parameters and common XML output.
 */
package com.fr.main.result;

import com.fr.main.FineBook;
import com.fr.page.pageset.PageSetChain;
import com.fr.report.ResultReport;
import com.fr.stable.xml.XMLPrintWriter;

import java.util.List;
import java.util.Map;

public interface ResultWorkBook extends FineBook {

	public ResultReport getResultReport(int index);

	public PageSetChain generateReportPageSet(List paramList);

	public Map getExecuteParameters();


	public void writeCommonXML(XMLPrintWriter xmlPrintWriter);

}
