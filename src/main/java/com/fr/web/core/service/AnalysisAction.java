/*
 * Base for analysis actions that render one sheet of a session report as HTML. readAnalysisContent
 * picks the sheet by the reportIndex parameter, may recalculate it, and passes it to
 * writeReportPane. writeReportPane fills a sheet-container div with either a frozen-pane layout
 * plus float elements or the report's own HTML. Subclasses shape the output through
 * getHtmlWriterInstance, createCellWriter, doElse and miscellaneous. The static supportAnalysis
 * flag is set once at class load from the DEADLINE value in the decoded control bytes.
 */
package com.fr.web.core.service;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRCoreContext;
import com.fr.json.JSONObject;
import com.fr.report.AnalyReport;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.ReportHelper;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.analysis.core.AnalyUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSession;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.TreeHTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.ViewCellWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * abstract analysis
 *
 */

public abstract class AnalysisAction extends DataAction {
	/**
	 * Defaults to true and stays true if decoding or parsing fails. It becomes false only when
	 * DEADLINE is read and is not later than the current time.
	 */
	protected static boolean supportAnalysis = true;

	static{
		byte[] controlByteArray = FRCoreContext.getBytes() ;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
	    try {
			// A decode failure is swallowed, which may leave out empty or partial; any failure in
			// the parse below also keeps the default.
			FRCoreContext.decode(controlByteArray, out);
		} catch (Exception ignore) {
		}
        try {
        	JSONObject  controlJSON= new JSONObject(new String(out.toByteArray(), "UTF-8"));
			// DEADLINE is compared against Calendar's epoch milliseconds, and support holds only
			// while the deadline is strictly later than now.
			supportAnalysis = controlJSON.getLong("DEADLINE") > Calendar.getInstance().getTimeInMillis();
		} catch (Exception ignore) {
		}    	
	}

	protected void readAnalysisContent(HttpServletRequest req, HttpServletResponse res, ReportSession reportIDInfor) throws IOException {
		//得到编辑的Index
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
		AnalyReport report = (AnalyReport)reportIDInfor.getReport2Show(reportIndex);
		//刷新直接刷新
		if ("true".equals(req.getParameter("recal"))) {
			// Recalculation runs before rendering, so the pane shows fresh values. It uses the
			// session's execution parameters, which requires the session to actually be a
			// SessionIDInfor.
			report.recalculate(null, ((SessionIDInfor)reportIDInfor).getParameterMap4Execute());
		}
		
		
		PrintWriter writer = WebUtils.createPrintWriter(res);
		
		Repository rep = new ReportRepositoryDeal(req, (SessionIDInfor)reportIDInfor, 96);
		writeReportPane(writer, report, reportIndex, rep);
		
		writer.flush();
		writer.close();
	}
	
	protected void writeReportPane(PrintWriter writer, AnalyReport report, int reportIndex, Repository rep){

		// The calculator carries the report as its Report attribute and is used only by doElse,
		// after the cells have been written.
		Calculator cal = Calculator.createCalculator();
		cal.setAttribute(Report.class, report);
		Tag settingsCaseDiv = new Tag("div");
		settingsCaseDiv.cls("sheet-container");
		HTMLWriter htmlWriter = getHtmlWriterInstance();
		ColumnRow frozenCR = getFrozenColumnRow(report);
		CellHtmlWriter cellHtmlWriter = createCellWriter(rep, reportIndex, report);
		// A freeze position switches to the frozen layout, and in that branch float elements are
		// written here. Otherwise the report writes its own HTML into the div.
		if (frozenCR != null) {
			WebElementReportCase elementCase = new WebElementReportCase((ElementCase)report, rep);
			htmlWriter.writeFrozenContent(settingsCaseDiv, elementCase, frozenCR, reportIndex, cellHtmlWriter, rep);
			writeFloatElement(elementCase, rep, settingsCaseDiv);
		} else{
			report.writeHtml(settingsCaseDiv, htmlWriter, cellHtmlWriter, reportIndex, rep);
		}
		
		// Order matters: cells are written first, then doElse runs, then miscellaneous adds its
		// content, and only then is the div written to the response.
		doElse(cellHtmlWriter, cal);
		
		miscellaneous(settingsCaseDiv, rep);

		settingsCaseDiv.writeHtml(writer);
	}

	private void writeFloatElement(WebReportCase elementCase, Repository rep, Tag backgroundTag) {
		Iterator floIt = elementCase.floatIterator();
		DynamicUnitList colDUL = ReportHelper.createColumnWidthList(elementCase);
		DynamicUnitList rowDUL = ReportHelper.createRowHeightList(elementCase);
		// The float area is the total pixel width of all columns and total pixel height of all
		// rows at the repository's resolution. Each is floored at 1, so an empty sheet still gets
		// a 1 by 1 area, and elements are placed from offset 0,0.
		AnalyUtils.writeFloatElement(floIt, Math.max(colDUL.getRangeValueFromZero(elementCase.getColumnCount()).toPixI(rep.getResolution()),1), 
				Math.max(rowDUL.getRangeValueFromZero(elementCase.getRowCount()).toPixI(rep.getResolution()), 1), 
				backgroundTag, 0, 0, rep);
	}

	/**
	 * Only ECReport sheets can freeze. Any other report, or one without page attributes, returns
	 * null and so gets the plain layout.
	 */
	protected ColumnRow getFrozenColumnRow(Report report){
		if (report instanceof ECReport == false) {
			return null;
		}
		return ((ECReport)report).getReportPageAttr() == null ? null : ((ECReport)report).getReportPageAttr().getFreezeColumnRow();
	}
	
	protected CellHtmlWriter createCellWriter(Repository _global_repository, int _global_reportIndex, Report _global_rs){
		// The last argument tells the cell writer whether the report is an AnalysisRWorkSheet.
		return new ViewCellWriter(_global_repository, _global_reportIndex, _global_rs.getReportSettings(), _global_rs instanceof AnalysisRWorkSheet);
	}
	
	protected void decorateBackgroundTag(Tag backgroundTag)  { }
	
	/**
	 * The default casts to ViewCellWriter, which matches what createCellWriter builds. A subclass
	 * that returns another writer type from createCellWriter must also override this method.
	 */
	protected void doElse(CellHtmlWriter cellHtmlWriter, Calculator cal) {
		((ViewCellWriter)cellHtmlWriter).dealWithAllTreeNodeRelation(cal);
	}
	
	/**
	 * 得到HTMLWRITER Instance
	 * @return
	 */
	protected HTMLWriter getHtmlWriterInstance() {
		return TreeHTMLWriter.getInstance();
	}
}
