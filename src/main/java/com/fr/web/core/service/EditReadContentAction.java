/*
 * Handles the "read_e_content" command by delegating to the inherited readContent, and fills in
 * the hooks for edit mode. Those hooks give the edit record type, the freeze position from the
 * report's page attributes, an EditCellWriter and a CSS class for the background tag.
 * saveCellElement returns null, and miscellaneous adds nothing.
 */
package com.fr.web.core.service;

import com.fr.general.DeclareRecordType;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.cell.CellElement;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.EditCellWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditReadContentAction extends CalculatableAction implements ActionCMD {

    /**
     * action的命令
     *
     * @return 名字
     */
    public String getCMD() {
        return "read_e_content";
    }

    /**
     * action的处理逻辑
     *
     * @param req       请求
     * @param res       响应
     * @param sessionID sessionID
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        readContent(req, res, sessionID);
    }

	/**
	 * 保存格子元素
	 * @param rpt 报表
	 * @param cellElement 格子元素
	 * @return 格子元素
	 */
	@Override
	protected CellElement saveCellElement(Report rpt, CellElement cellElement) {
		return null;
	}

	@Override
	protected DeclareRecordType getDeclareRecordType() {
		return DeclareRecordType.WEB_WRITE_TYPE_EDIT;
	}

	@Override
	protected ColumnRow getFrozenColumnRow(Report rpt) {
		// A report that is not an ECReport, or has no page attributes, yields null, so no frozen
		// pane is drawn.
		if(!(rpt instanceof ECReport)) return null;
		return ((ECReport)rpt).getReportPageAttr() == null ? null : ((ECReport)rpt).getReportPageAttr().getFreezeColumnRow();
	}

	@Override
	protected CellHtmlWriter createCellWriter(Repository repository, int pod,
			Report rpt) {
		// The cast requires the report to be a CalculatableReport.
		return new EditCellWriter(repository, pod, (CalculatableReport) rpt);
	}

	@Override
	protected void decorateBackgroundTag(Tag bd) {
		bd.cls("fr-edit-sheetcontent-container");
	}

	@Override
	protected void miscellaneous(Tag bd, Repository repository) {
		// nothing
	}

}
