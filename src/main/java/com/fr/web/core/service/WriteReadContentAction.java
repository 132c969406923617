/*
 * Answers the read_w_content command by running the inherited readContent flow of
 * CalculatableAction with write-mode hooks. Those hooks supply the write frozen cell from the
 * report settings, a WriteCellWriter for rendering cells, the web-write declare record type and
 * the extra editor markup.
 */
package com.fr.web.core.service;

import com.fr.general.DeclareRecordType;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.WriteECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.WriteCellWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteReadContentAction extends CalculatableAction implements ActionCMD {

	@Override
	public String getCMD() {
		return "read_w_content";
	}
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) throws Exception {
		// All the work is done by the inherited readContent, which calls the overridden hooks
		// below.
		readContent(req, res, sessionIDInfor);
	}

	//frozen column row
	@Override
	protected ColumnRow getFrozenColumnRow(Report report) {
		// Only an ECReport carries report settings here; any other report has no frozen cell.
		if (!(report instanceof ECReport)) {
			return null;
		}
		  ReportSettings tempSettings = null;
		  // A new ColumnRow with the same column and row is returned, not the instance held by the
		  // settings.
		  if((tempSettings = ((ECReport) report).getReportSettings()) != null){
			  ColumnRow cr = tempSettings.getWriteFrozenColumnRow();
			  if(cr != null)
				return  ColumnRow.valueOf(cr.column, cr.row);
		  }
		  return null;
	}

	@Override
	protected CellHtmlWriter createCellWriter(Repository repo, int rptIndex, Report report) {
		// The cast requires the report to be a WriteECReport; any other type throws
		// ClassCastException.
		return new WriteCellWriter(repo, rptIndex, (WriteECReport)report);
	}

	@Override
	protected DeclareRecordType getDeclareRecordType() {
		return DeclareRecordType.WEB_WRITE_TYPE_WRITE;
	}

	@Override
	protected void decorateBackgroundTag(Tag div) {}

	@Override
	protected CellElement saveCellElement(Report report, CellElement cellElement) {
		// 返回空对象就好了.
		return null;
	}

	@Override
	protected void miscellaneous(Tag tag, Repository repo) {
		// The inherited helper adds the write editor components to the tag.
		__write_editor__with_EditComp(tag, repo);
	}
}
