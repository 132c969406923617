/*
 * Calculates a worksheet once in the constructor, keeps the result as packee, and forwards its
 * report calls to that one object. Getters, setters, paging and XML reading and writing all act on
 * the packee, so a change made through this wrapper is a change to the result. Subclasses can
 * override calculate or single calls such as paging.
 */
package com.fr.report.core.calc.layer;

import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.headerfooter.ReportHF;
import com.fr.main.result.ResultWorkBook;
import com.fr.page.pageset.PageSet;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.Report;
import com.fr.report.ResultReport;
import com.fr.report.core.PackedReport;
import com.fr.report.core.calc.result.CalcDataReport;
import com.fr.report.core.calc.result.CalcReport;
import com.fr.report.core.calc.result.CalcTemplateReport;
import com.fr.report.core.calc.result.ElementCalcReport;
import com.fr.report.core.element.ReportElementContext;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.Map;

/**
 * 层式报表: 按页输出的大数据量报表. It calculates the sheet once and hands out the result sheet
 * (its packee) for paging and export; everything a report answers is the packee's.
 */
public class LayerReport implements ResultReport, PackedReport, CalcReport, ElementCalcReport, CalcTemplateReport, CalcDataReport,
		NestedLayerReport, FloatLayerReport, ChartLayerReport {

	/**
	 * The calculated result that every forwarding method calls; it is protected so subclasses such
	 * as PagedReport can read it.
	 */
	protected ResultReport packee;

	public LayerReport(WorkSheet sheet, Map parameters) {
		// calculate runs here, before any subclass constructor body, so an override must not rely
		// on fields that the subclass sets in its own constructor.
		this.packee = calculate(sheet, parameters);
	}

	/**
	 * The page result of the sheet, calculated with its own data source.
	 */
	protected ResultReport calculate(WorkSheet sheet, Map parameters) {
		return new ReportElementContext(sheet, parameters, null, sheet.getTableDataSource()).execute(0);
	}

	public ResultReport getPackee() {
		return packee;
	}

	public boolean isElementCaseReport() {
		return packee.isElementCaseReport();
	}

	public Iterator iteratorOfElementCase() {
		return packee.iteratorOfElementCase();
	}

	public FineBook getBook() {
		return packee.getBook();
	}

	public TableDataSource getTableDataSource() {
		return packee.getTableDataSource();
	}

	public ReportSettings getReportSettings() {
		return packee.getReportSettings();
	}

	public void setReportSettings(ReportSettings reportSettings) {
		// Setters write through to the packee, so a changed setting is seen by the paging and
		// export of the result.
		packee.setReportSettings(reportSettings);
	}

	public ReportHF getHeader(int reportPageType) {
		return packee.getHeader(reportPageType);
	}

	public void setHeader(int reportPageType, ReportHF header) {
		packee.setHeader(reportPageType, header);
	}

	public ReportHF getFooter(int reportPageType) {
		return packee.getFooter(reportPageType);
	}

	public void setFooter(int reportPageType, ReportHF footer) {
		packee.setFooter(reportPageType, footer);
	}

	public ResultWorkBook getResultWorkBook() {
		return packee.getResultWorkBook();
	}

	public void setResultWorkBook(ResultWorkBook resultWorkBook) {
		packee.setResultWorkBook(resultWorkBook);
	}

	public void recalculate(Report contextReport, Map parameterMap) {
		packee.recalculate(contextReport, parameterMap);
	}

	public PageSet generateReportPageSet(PaperSetting paperSetting) {
		// Paging here is the packee's own, by paper size; PagedReport overrides this to page by
		// row count.
		return packee.generateReportPageSet(paperSetting);
	}

	public ReportPageAttr getReportPageAttr() {
		return packee.getReportPageAttr();
	}

	public void writeCommonXML(XMLPrintWriter writer) {
		packee.writeCommonXML(writer);
	}

	public void readXML(XMLableReader reader) {
		// XML is read into and written from the packee, so this wrapper adds nothing of its own to
		// the stored form.
		packee.readXML(reader);
	}

	public void writeXML(XMLPrintWriter writer) {
		packee.writeXML(writer);
	}

	public Object clone() throws CloneNotSupportedException {
		LayerReport cloned = (LayerReport) super.clone();
		// super.clone would share the packee, so it is cloned too; otherwise both reports would
		// change the same result.
		cloned.packee = (ResultReport) packee.clone();
		return cloned;
	}
}
