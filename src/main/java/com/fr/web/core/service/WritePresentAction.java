/*
 * Answers the write_present command by running a cell's present on a value sent by the client and
 * returning the result as JSON. actionCMD resolves the session, report and cell, then builds a
 * Calculator bound to that report, its cell values, the context book and the cell position.
 * dealWithPresent decodes the request value and calls the present. dealWithImageObject turns an
 * image or painter result into an attachment sized to the cell. The presented value is stored on
 * the cell before any image conversion.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.Painter;
import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.data.TableDataSource;
import com.fr.json.JSONArray;
import com.fr.main.write.WriteWorkBook;
import com.fr.report.Report;
import com.fr.report.WriteECReport;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WritePresentAction implements ActionCMD {

	@Override
	public String getCMD() {
		return "write_present";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {

		// A null lookup means the session has expired, so the error handler writes the response
		// and nothing else runs.
		ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (infor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}

		WriteWorkBook book = (WriteWorkBook) infor.getWorkBook2Show();
		// rptIdx picks the report and col/row pick the cell; for example rptIdx=0, col=2, row=5
		// addresses column 2, row 5 of the first report.
		int index = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "rptIdx")).intValue();
		int col = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "col")).intValue();
		int row = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "row")).intValue();
		// An invalid index ends the request with an empty body and no error message.
		if(needToReturn(index, col, row, book)){
			return;
		}
		
		WriteECReport report = book.getWriteReport(index);
		
		// 获取所选择的单元格.
		WriteCellElement writeCellElement = report.getWriteCellElement(col, row);
		// A missing cell or a cell with no present also ends the request silently.
		if(writeCellElement == null){
			return;
		}
		
		Present prst = writeCellElement.getPresent();
		if (prst == null) {
			return;
		}

		// These attributes let formulas inside the present reach the current report, plain cell
		// values, the data sources of the context book and the cell being edited.
		Calculator cal = Calculator.createCalculator();

		cal.setAttribute(Report.class, report);
		cal.pushNameSpace(SimpleCellValueNameSpace.getInstance());
		cal.setAttribute(TableDataSource.class, infor.getContextBook());
		cal.setAttribute(ColumnRow.class, ColumnRow.valueOf(col, row));

		// The raw presented value is stored on the cell first, so the cell keeps the object
		// itself, not the attachment config that may replace it below.
		Object value = dealWithPresent(prst, req, cal);
		writeCellElement.setPresentValue(value);
		
		value = dealWithImageObject(writeCellElement, report, value);

		// The result is null when the request had no value parameter or the present returned null;
		// then the response body stays empty.
		if (value != null) {
			PrintWriter writer = WebUtils.createPrintWriter(res);
			writer.print(BaseUtils.jsonEncode(value));
			writer.flush();
			writer.close();
		}
	}

	// 如果是图片, 则按单元格大小转换成图片并作为附件返回其配置.
	private Object dealWithImageObject(WriteCellElement writeCellElement, WriteECReport report, Object value) {

		// The size covers the whole merged area: a cell at column 3 with column span 2 adds the
		// widths of columns 3 and 4, and rows are summed the same way.
		if (value instanceof Image || value instanceof Painter) {
			long colWidth = 0;

			int c, i;
			for (c = writeCellElement.getColumn(), i = writeCellElement.getColumnSpan() + writeCellElement.getColumn(); c < i; c++) {
				colWidth += report.getColumnWidth(c).toFU();
			}

			long rowHeight = 0;
			for (c = writeCellElement.getRow(), i = writeCellElement.getRowSpan() + writeCellElement.getRow(); c < i; c++) {
				rowHeight += report.getRowHeight(c).toFU();
			}

			// The FU totals are converted to pixels with the same factor passed to value2Image;
			// the image is then added as an attachment and its config replaces the value, so the
			// client receives the config instead of image data.
			Image imge = CellUtils.value2Image(value,
					96, writeCellElement.getStyle(), FU.getInstance(colWidth).toPixI(
					96), FU.getInstance(rowHeight).toPixI(
					96));
			
			// 上传到服务器.
			value = AttachmentService.getInstance().addAttachment(imge).toConfig();
		}
		return value;
	}

	private boolean needToReturn(int index, int col, int row, WriteWorkBook book) {
		// 索引不对或行列不对, 则返回.
		if((index < 0 || book.getReportCount() <= index) || (col < 0 || row < 0)){
			return true;
		}
		return false;
	}

	private Object dealWithPresent(Present present, HttpServletRequest req,
			Calculator calculator) throws Exception {
		String readValue = WebUtils.getHTTPRequestParameter(req, "value");
		// With no value parameter nothing is presented and null is returned.
		if (readValue == null) {
			return null;
		}

		Object presentValue;
		// Both brackets anywhere in the string select the array path: "[1,2]" is decoded as JSON
		// and converted to an array, while "12" is passed on as a plain string.
		if (readValue.indexOf('[') != -1 && readValue.indexOf(']') != -1) {
			presentValue = present.present(BaseUtils.JSONArrayToFArray((JSONArray) BaseUtils.jsonDecode(readValue)), calculator);
		} else {
			presentValue = present.present(readValue, calculator);
		}

		return presentValue;
	}
}
