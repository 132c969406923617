/*
 * Answers "cal_write_cell" for fill-in reports. It optionally applies an edited cell value from
 * the "reportXML" parameter, then runs calculateCell to recalculate. The overridden hooks supply
 * what that recalculation uses: saving into write cells, a calculator for present values, and the
 * "pv" and "hy" JSON fields. The HTML-writing hooks return null or do nothing.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.data.TableDataSource;
import com.fr.general.DeclareRecordType;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.report.Report;
import com.fr.report.WriteECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultWriteCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.element.RelationEntry;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteCalCellAction extends CalculatableAction implements ActionCMD {
    public String getCMD() {
        return "cal_write_cell";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // 取Session数据
        ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An expired session is reported through the error handler, and no recalculation runs.
        if (reportSessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req,
                    res,
                    new StringBuffer().append("Reportlet SessionID: \"").append(sessionID).append("\" time out.").toString());
            return;
        }
        String xml = WebUtils.getHTTPRequestParameter(req, "reportXML");
        CellElement ce = null;
        // When "reportXML" is absent or empty, ce stays null and calculateCell is called with no
        // modified cell.
        if (StringUtils.isNotEmpty(xml)) {
            ce = modifyCellElementValue(reportSessionIDInfor, req, xml);
        }

        calculateCell(reportSessionIDInfor, ce, req, res);
    }

    /**
     * Returns the write cell at the same column and row as ce, creating and adding a
     * DefaultWriteCellElement there if none exists.
     */
    protected CellElement saveCellElement(Report report, CellElement ce) {
        WriteECReport writeReport = (WriteECReport) report;
        WriteCellElement cellElement = writeReport.getWriteCellElement(ce.getColumn(), ce.getRow());
        if (cellElement == null) {
            cellElement = new DefaultWriteCellElement(ce.getColumn(), ce.getRow());
            writeReport.addCellElement(cellElement, false);
        }
        // INIT_NULL, compared by identity, marks an original value not yet recorded. Only the
        // first save copies the current value into the original, and later saves leave it alone.
        if (cellElement.getOriValue() == Constants.INIT_NULL) {
            cellElement.setOriValue(cellElement.getValue());
        }
        return cellElement;
    }

    protected Calculator prepareCalPresent4Recal(ReportSessionIDInfor reportSessionIDInfor) {
        // The calculator sees the session's context book as its TableDataSource and resolves cell
        // values through SimpleCellValueNameSpace.
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.class, reportSessionIDInfor.getContextBook());
        calculator.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        return calculator;
    }

    protected void doPresent4Recal(JSONObject jo, Calculator calculator, FineBook book, RelationEntry relationEntry, CellElement ce, Object value) throws Exception {
        WriteCellElement wce = (WriteCellElement) ce;
        // Cells without a present leave jo unchanged. Otherwise the report of the entry's sheet
        // and the cell position are set on the calculator before the new value is presented into
        // "pv".
        if (wce.getPresent() != null) {
            calculator.setAttribute(Report.class, book.getReport(relationEntry.getSheetIndex()));
            calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(wce.getColumn(), wce.getRow()));
            Object pvalue = wce.getPresent().present(value, calculator);
            jo.put("pv", WebUtils.object2JSONable(pvalue));
        }
    }

    protected void doHyperlink4Recal(JSONObject jo, FineBook book, RelationEntry relationEntry, CellElement ce, ReportRepositoryDeal reportRepositoryDeal) throws Exception {
        // Cells without a hyperlink group add no "hy" field.
        if (ce.getNameHyperlinkGroup() == null) {
            return;
        }
        // "hy" holds a script call of the form FR.doHyperlink(event||window.event, <link content>,
        // true).
        jo.put("hy", new StringBuffer().append("FR.doHyperlink(event||window.event, ")
                     .append(BaseUtils.writeJSLinkContent(ce.getNameHyperlinkGroup(), reportRepositoryDeal))
                     .append(", true)").toString());
    }

    /**
     * No declare-record type is supplied for this action.
     */
    protected DeclareRecordType getDeclareRecordType() {
        return null;
    }


    /**
     * No cell writer is built here. The background, frozen-position and miscellaneous hooks below
     * likewise return null or do nothing.
     */
    protected CellHtmlWriter createCellWriter(Repository repository, int index, Report report) {
        return null;
    }

    protected void decorateBackgroundTag(Tag tag) {
    }

    protected ColumnRow getFrozenColumnRow(Report report) {
        return null;
    }

    protected void miscellaneous(Tag elementCaseTag, Repository repository) {
    }
}
