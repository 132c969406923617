package com.fr.web.core.service;

import com.fr.base.ResultFormula;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.page.PageRWorkBook;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.cell.CellElement;
import com.fr.report.core.element.RelationEntry;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.Repository;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The actions on the sheets that are calculated again in the browser's session (write and edit):
 * reading the content of a sheet, changing the values of cells, and sending back the cells that
 * changed with them.
 */
public abstract class CalculatableAction extends DataAction {

	/**
	 * Writes the sheet "reportIndex" (default 0) of the session, the page "pn" (default 1) when
	 * "__cutpage__" pages it.
	 */
	protected void readContent(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
		int pageNumber = Math.max(WebUtils.getHTTPRequestIntParameter(req, "pn", 1), 1);
		DeclareRecordType type = getDeclareRecordType();
		if (type != null) {
			FRLogManager.setSession(sessionIDInfor);
			FRLogManager.declareWebWriteStart(sessionIDInfor.getBookPath(), sessionIDInfor.getParameterMap4Execute4Consisent(), type);
		}
		try {
			Report report = sessionIDInfor.getReport2Show(reportIndex);
			PrintWriter writer = WebUtils.createPrintWriter(res);
			Repository repository = new ReportRepositoryDeal(req, sessionIDInfor, 96);
			writeECPane(req, writer, (ECReport) report, reportIndex, WebUtils.getHTTPRequestParameter(req, "__cutpage__"), pageNumber, repository);
			writer.flush();
			writer.close();
		} finally {
			if (type != null) {
				FRLogManager.declareWebWriteEnd();
			}
		}
	}

	/**
	 * Puts the values of the cells of reportXML (a result book whose sheets are named by the index
	 * of the session's sheet they change) into the session's cells, calculating again the cells
	 * that depend on them. Returns the last cell changed; null when there is none.
	 */
	public CellElement modifyCellElementValue(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, String reportXML) throws Exception {
		PageRWorkBook changes = new PageRWorkBook();
		changes.readStream(new ByteArrayInputStream(reportXML.getBytes("UTF-8")));
		CellElement changed = null;
		for (int i = 0; i < changes.getReportCount(); i++) {
			int reportIndex = Integer.parseInt(changes.getReportName(i));
			Report report = sessionIDInfor.getReport2Show(reportIndex);
			Iterator it = ((ECReport) changes.getReport(i)).cellIterator();
			while (it.hasNext()) {
				CellElement cell = (CellElement) it.next();
				CellElement target = saveCellElement(report, cell);
				if (target == null) {
					continue;
				}
				if (report instanceof CalculatableReport) {
					((CalculatableReport) report).recalculateCertainCell(ColumnRow.valueOf(target.getColumn(), target.getRow()),
							cell.getValue(), sessionIDInfor.getParameterMap4Execute());
				} else {
					target.setValue(cell.getValue());
				}
				changed = target;
			}
		}
		return changed;
	}

	/**
	 * Sends back, as a JSON array, the cell and the cells calculated again with it, each with its
	 * "reportIndex", "col", "row" and "value" and what the subclass adds.
	 */
	protected void calculateCell(ReportSessionIDInfor sessionIDInfor, CellElement cellElement,
								 HttpServletRequest req, HttpServletResponse res) throws Exception {
		JSONArray ja = new JSONArray();
		int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
		Report report = sessionIDInfor.getReport2Show(reportIndex);
		if (cellElement != null && report instanceof CalculatableReport) {
			List relations = ((CalculatableReport) report).recalculateCertainCell(
					ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow()), cellElement.getValue(),
					sessionIDInfor.getParameterMap4Execute());
			FineBook book = sessionIDInfor.getWorkBook2Show();
			Calculator calculator = prepareCalPresent4Recal(sessionIDInfor);
			ReportRepositoryDeal repository = new ReportRepositoryDeal(req, sessionIDInfor, 96);
			for (int i = 0; relations != null && i < relations.size(); i++) {
				RelationEntry relationEntry = (RelationEntry) relations.get(i);
				CellElement ce = relationEntry.getCellElement();
				Object value = ce.getValue();
				if (value instanceof ResultFormula) {
					value = ((ResultFormula) value).getResult();
				}
				JSONObject jo = new JSONObject();
				jo.put("reportIndex", relationEntry.getSheetIndex());
				jo.put("col", ce.getColumn());
				jo.put("row", ce.getRow());
				jo.put("value", WebUtils.object2JSONable(value));
				doPresent4Recal(jo, calculator, book, relationEntry, ce, value);
				doHyperlink4Recal(jo, book, relationEntry, ce, repository);
				ja.put(jo);
			}
		}
		WebUtils.printAsJSON(res, ja);
	}

	/**
	 * The calculator of the presents of the cells sent back.
	 */
	protected Calculator prepareCalPresent4Recal(ReportSessionIDInfor sessionIDInfor) {
		return Calculator.createCalculator();
	}

	/**
	 * Adds to the JSON of a cell sent back how it is presented; nothing by default.
	 */
	protected void doPresent4Recal(JSONObject jo, Calculator calculator, FineBook book, RelationEntry relationEntry, CellElement ce, Object value) throws Exception {
	}

	/**
	 * Adds to the JSON of a cell sent back its hyperlink; nothing by default.
	 */
	protected void doHyperlink4Recal(JSONObject jo, FineBook book, RelationEntry relationEntry, CellElement ce, ReportRepositoryDeal reportRepositoryDeal) throws Exception {
	}

	/**
	 * The cell of the session's report that takes the value of the cell of reportXML; null to leave
	 * it.
	 */
	protected abstract CellElement saveCellElement(Report report, CellElement cellElement);

	/**
	 * The type of the log of reading the content; null for none.
	 */
	protected abstract DeclareRecordType getDeclareRecordType();
}
