package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.main.FineBook;
import com.fr.page.stable.PaperSetting;
import com.fr.data.TableDataSource;
import com.fr.general.Background;
import com.fr.main.TemplateWorkBook;
import com.fr.main.write.WriteWorkBook;
import com.fr.report.Report;
import com.fr.report.WriteECReport;
import com.fr.report.web.Printer;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebContent;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.web.attr.ReportWebAttr;
import com.fr.write.WriteException;

import java.util.HashMap;
import java.util.Map;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.MM;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表的设置与纸张的工具方法.
 */
public class ReportUtils {

	private ReportUtils() {
	}

	/**
	 * The page settings of a report: its own, or the defaults when it has none (or there is no
	 * report).
	 */
	public static ReportSettings getReportSettings(Report report) {
		ReportSettings settings = report == null ? null : report.getReportSettings();
		return settings == null ? ReportSettings.DEFAULTSETTINGS : settings;
	}

	/**
	 * 工作簿中每张报表的纸张设置, 顺序与报表相同.
	 */
	public static List getPaperSettingListFromWorkBook(FineBook book) {
		List list = new ArrayList();
		// A null book gives an empty list, never null.
		if (book == null) {
			return list;
		}
		for (int i = 0, len = book.getReportCount(); i < len; i++) {
			list.add(getReportSettings(book.getReport(i)).getPaperSetting());
		}
		return list;
	}

	/**
	 * Like getPaperSettingListFromWorkBook(book), with the printer offset {x, y} in millimetres
	 * added to the left and top margins of a copy of each paper setting.
	 */
	public static List getPaperSettingListFromWorkBook(FineBook book, float[] offset) {
		List list = getPaperSettingListFromWorkBook(book);
		// Fewer than two values or a zero offset returns the unshifted list.
		if (offset == null || offset.length < 2 || (offset[0] == 0 && offset[1] == 0)) {
			return list;
		}
		for (int i = 0, len = list.size(); i < len; i++) {
			PaperSetting ps = (PaperSetting) list.get(i);
			if (ps == null) {
				continue;
			}
			try {
				// Each entry is replaced by a shifted clone: left 10 mm with offset {2.5, -1}
				// gives left 12.5 mm and a top 1 mm smaller. A failed clone is logged and that
				// entry stays unshifted.
				PaperSetting shifted = (PaperSetting) ps.clone();
				Margin margin = shifted.getMargin();
				margin.setLeft(addMM(margin.getLeft(), offset[0]));
				margin.setTop(addMM(margin.getTop(), offset[1]));
				list.set(i, shifted);
			} catch (CloneNotSupportedException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		return list;
	}

	/**
	 * The width of the paper as it lies: its height when landscape (orientation 1).
	 */
	public static UNIT getPaperWidth(PaperSetting ps) {
		if (ps == null) {
			// Null falls back to a new PaperSetting's defaults.
			ps = new PaperSetting();
		}
		return ps.getOrientation() == PaperSetting.LANDSCAPE ? ps.getPaperSize().getHeight() : ps.getPaperSize().getWidth();
	}

	/**
	 * The height of the paper as it lies: its width when landscape (orientation 1).
	 */
	public static UNIT getPaperHeight(PaperSetting ps) {
		if (ps == null) {
			ps = new PaperSetting();
		}
		return ps.getOrientation() == PaperSetting.LANDSCAPE ? ps.getPaperSize().getWidth() : ps.getPaperSize().getHeight();
	}

	/**
	 * 工作簿设置的浏览器背景, 没有时为null
	 */
	public static Background getBrowserBackgroundFromWorkBook(FineBook book) {
		ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
		return attr == null ? null : attr.getBackground();
	}

	/**
	 * 工作簿引用的css文件
	 */
	public static String[] getImportedCssFromWorkBook(FineBook book) {
		ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
		if (attr == null) {
			// An empty array, never null, when the workbook has no web attributes.
			return new String[0];
		}
		String[] links = new String[attr.getCSSImportCount()];
		for (int i = 0; i < links.length; i++) {
			links[i] = attr.getCSSImport(i);
		}
		return links;
	}

	/**
	 * 工作簿引用的js文件
	 */
	public static String[] getImportedJsFromWorkBook(FineBook book) {
		ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
		if (attr == null) {
			return new String[0];
		}
		String[] links = new String[attr.getJSImportCount()];
		for (int i = 0; i < links.length; i++) {
			links[i] = attr.getJSImport(i);
		}
		return links;
	}

	/**
	 * Whether the page view writes each cell as a table cell of its own; false when not set.
	 */
	public static boolean isWebPageTDHeavy(ReportWebAttr attr) {
		return attr != null && attr.getWebPage() != null && attr.getWebPage().isTDHeavy();
	}

	/**
	 * Whether the page view is shown in the middle of the browser; false when not set.
	 */
	public static boolean isWebPageViewAtCenter(ReportWebAttr attr) {
		return attr != null && attr.getWebPage() != null && attr.getWebPage().isViewAtCenter();
	}

	/**
	 * Whether the page view paints the paper page; false when not set.
	 */
	public static boolean isWebPagePaintModel(ReportWebAttr attr) {
		return attr != null && attr.getWebPage() != null && attr.getWebPage().isPaintModel();
	}

	/**
	 * 工作簿设置的打印机, 没有时为null
	 */
	public static Printer getPrinterFromWorkBook(FineBook book) {
		ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
		return attr == null ? null : attr.getPrinter();
	}

	/**
	 * The toolbars the workbook sets for a view: 0 the page view, 1 the fill-in view, 2 the
	 * data analysis view; null when the workbook sets none, so the caller falls back to the
	 * global setting.
	 */
	public static ToolBarManager[] getToolBarFromWorkBook(FineBook book, int type) {
		ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
		if (attr == null) {
			return null;
		}
		// Any type other than 0 or 1 selects the data analysis view.
		WebContent content = type == 0 ? (WebContent) attr.getWebPage() : type == 1 ? (WebContent) attr.getWebWrite() : (WebContent) attr.getWebView();
		return content == null ? null : content.getToolBarManagers();
	}

	/**
	 * 模板中是否有设置了层式报表的sheet
	 */
	public static boolean hasLayerReport4Template(FineBook book) {
		if (book == null) {
			return false;
		}
		for (int i = 0, len = book.getReportCount(); i < len; i++) {
			Report report = book.getReport(i);
			if (report instanceof WorkSheet && ((WorkSheet) report).getLayerReportAttr() != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 提交填报的全部sheet, 各sheet用模板中对应sheet的提交设置, 各自提交自己的连接.
	 */
	public static void submit(WriteWorkBook result, TemplateWorkBook define, Map parameters) throws WriteException {
		for (int i = 0, len = result.getReportCount(); i < len; i++) {
			// Each sheet submits alone, with shareConnection false and a fresh connection map. A
			// WriteException stops the sheets after it.
			submitReport(result, define, parameters, i, false, new HashMap());
		}
	}

	/**
	 * 提交填报的第reportIndex个sheet
	 *
	 * @param shareConnection whether the sheet's submitters share connections that the caller
	 * commits; false lets the submit commit and close its own
	 */
	public static void submit(WriteWorkBook result, TemplateWorkBook define, Map parameters, int reportIndex, boolean shareConnection) throws WriteException {
		submitReport(result, define, parameters, reportIndex, shareConnection, new HashMap());
	}

	private static void submitReport(WriteWorkBook result, TemplateWorkBook define, Map parameters, int reportIndex,
			boolean shareConnection, Map sharedConnections) throws WriteException {
		Report template = define.getTemplateReport(reportIndex);
		// Sheets whose template is not a WorkSheet, or has no write settings, submit nothing.
		if (!(template instanceof WorkSheet)) {
			return;
		}
		ReportWriteAttr writeAttr = ((WorkSheet) template).getReportWriteAttr();
		if (writeAttr == null) {
			return;
		}
		WriteECReport report = result.getWriteReport(reportIndex);
		// define must also be a TableDataSource, or this cast throws ClassCastException.
		writeAttr.submit(report, (TableDataSource) define, parameters, shareConnection, sharedConnections);
	}

	/**
	 * A preview of the table data for the web grid: "colModel" has one entry per column (its name
	 * shown and used as key), "content" the first rowCount rows as an HTML table.
	 */
	public static JSONObject tableDataToFlexgridObject4WebPreview(TableData td, int rowCount) throws Exception {
		DataModel model = td.createDataModel(Calculator.createCalculator(), rowCount);
		try {
			JSONArray colModel = new JSONArray();
			int columnCount = model.getColumnCount();
			for (int i = 0; i < columnCount; i++) {
				colModel.put(createFlexgridColumn(model.getColumnName(i)));
			}
			StringBuffer content = new StringBuffer("<table>");
			// Stops at rowCount or at the first row the model lacks, whichever comes first.
			for (int r = 0; r < rowCount && model.hasRow(r); r++) {
				content.append("<tr>");
				for (int c = 0; c < columnCount; c++) {
					Object value = model.getValueAt(r, c);
					// Values are HTML-encoded; null shows as an empty cell.
					content.append("<td>").append(value == null ? "" : CodeUtils.htmlEncode(value.toString())).append("</td>");
				}
				content.append("</tr>");
			}
			content.append("</table>");
			return new JSONObject().put("colModel", colModel).put("content", content.toString());
		} finally {
			// Released even when building the preview throws.
			model.release();
		}
	}

	/**
	 * The column model of the web grid when the preview fails: one error column.
	 */
	public static JSONArray getFlexgridPreviewErrorTitle() throws Exception {
		return new JSONArray().put(createFlexgridColumn("Error"));
	}

	private static JSONObject createFlexgridColumn(String name) throws Exception {
		// Every column is 100 wide and left-aligned, its name doubling as the key.
		return new JSONObject().put("display", name).put("name", name).put("width", 100).put("align", "left");
	}

	private static UNIT addMM(UNIT unit, float mm) {
		return unit.add(new MM(mm));
	}
}
