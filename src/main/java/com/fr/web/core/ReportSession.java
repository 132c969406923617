package com.fr.web.core;

import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultReport;

import java.util.Map;

/**
 * The session of a shown report book: the template it was made from, the book it shows, its
 * policy, and what the page templates fill in from it.
 */
public interface ReportSession {

	public String getSessionID();

	public String getWebTitle();

	/**
	 * The template when there is one, else the shown book.
	 */
	public FineBook getContextBook();

	public TemplateWorkBook getWorkBookDefine();

	public ResultWorkBook getWorkBook2Show();

	public ResultReport getReport2Show(int index);

	public int getReportCount();

	public String getReportName(int index);

	public ShowWorkBookPolicy getPolicy();

	public String getCssLinks(Map attr);

	public String getJsLinks(Map attr);
}
