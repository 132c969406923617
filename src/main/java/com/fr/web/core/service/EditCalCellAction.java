/*
 * Handles the "cal_edit_cell" command. It looks up the session and reports a timeout if none
 * exists. Otherwise it applies a cell change from the reportXML parameter when one is given, then
 * runs the inherited calculateCell. saveCellElement returns the analysis cell at the edited
 * position, creating one if needed. The rendering hooks return null or do nothing.
 */
package com.fr.web.core.service;

import com.fr.general.DeclareRecordType;
import com.fr.report.AnalyECReport;
import com.fr.report.Report;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultViewCellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditCalCellAction extends CalculatableAction implements ActionCMD {
    /**
     * action的命令
     *
     * @return 命令
     */
    public String getCMD() {
        return "cal_edit_cell";
    }

    /**
     * action的处理逻辑
     *
     * @param req      请求
     * @param res      响应
     * @param sessionID sessionID
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
    	ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper
                    .getErrorHandler()
                    .error(req, res,
                            new StringBuffer().append("SessionID: \"")
                                    .append(sessionID)
                                    .append("\" time out.")
                                    .toString()
                    );
            return;
        }
        String reportXML = WebUtils.getHTTPRequestParameter(req, "reportXML");
        CellElement cellElement = null;
		// When reportXML is absent or empty, cellElement stays null and calculateCell receives
		// null.
		if (StringUtils.isNotEmpty(reportXML)) {
			cellElement = this.modifyCellElementValue(sessionIDInfor, req, reportXML);
		}
        calculateCell(sessionIDInfor, cellElement,
				req, res);
    }
    
    /**
     * Looks up the cell at the same column and row; if there is none, it adds a new
     * DefaultViewCellElement there and returns it.
     */
    protected CellElement saveCellElement(Report report,
			CellElement cellElement) {
		// The cast requires the report to be an AnalyECReport.
		AnalyECReport analyECReport = (AnalyECReport) report;
		AnalyCellElement newCellElement = analyECReport.getAnalyCellElement(
				cellElement.getColumn(), cellElement.getRow());//得到模版中原来的AnalyCellElement
		if (newCellElement==null) {
			newCellElement = new DefaultViewCellElement(cellElement.getColumn(),
					cellElement.getRow());
			analyECReport.addCellElement(newCellElement, false);
		}
		return newCellElement;
	}
    
	@Override
	protected void miscellaneous(Tag bg, com.fr.stable.web.Repository repository) {
		// Do nothing
	}

	@Override
	protected DeclareRecordType getDeclareRecordType() {
		return null;
	}

	@Override
	protected CellHtmlWriter createCellWriter(Repository repository, int pod,
			Report rpt) {
		return null;
	}

	@Override
	protected void decorateBackgroundTag(Tag bd) {
		// nothing
	}

	@Override
	protected ColumnRow getFrozenColumnRow(Report rpt) {
		return null;
	}
}
