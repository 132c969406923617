/*
 * Runs report templates and exporters, wrapping each run in FRLogManager start and end
 * declarations, timing it, and recording it when the log configuration allows. Five ERAdapter
 * constants each pair a TemplateWorkBook execute variant with a record type and a config-gated
 * recorder; each public execute method picks one and casts the shared result. Exports follow the
 * same start, work, end pattern but choose their inputs by exporter type. Recording failures are
 * caught and logged as warnings, so they never stop an execution or export, while failures in the
 * work itself are wrapped and rethrown after the end declaration.
 */
package com.fr.log;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.LogDuaration;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CPTExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.analysis.AnalyWorkBook;
import com.fr.main.form.FormWorkBook;
import com.fr.main.page.PageWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.main.write.WriteWorkBook;
import com.fr.page.pageset.PageSet;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;

import java.io.OutputStream;
import java.util.Map;
import java.util.logging.Level;

public class LogUtils {
	// 各执行类型的适配器
	private static ERAdapter PAGEADAPTER = new ERAdapter() {
		public ResultWorkBook exe(TemplateWorkBook book, Map parameterMap) {
			return book.execute(parameterMap);
		}

		public DeclareRecordType getRecordType() {
			return DeclareRecordType.EXECUTE_TYPE_PAGE;
		}

		// Each adapter sends its timing to its own recorder, so each execution type is gated by
		// its own LogConfig flag.
		public void recordExecuteInfo(String filePath, String executeParams,
				long time) {
			recordExecuteInfo4page(filePath, DeclareRecordType.EXECUTE_TYPE_PAGE,
					executeParams, time);
		}
	};

	/**
	 * Analysis runs are declared and recorded under the VIEW record type rather than a separate
	 * analysis type.
	 */
	private static ERAdapter ANALYADAPTER = new ERAdapter() {
		public ResultWorkBook exe(TemplateWorkBook book, Map parameterMap) {
			return book.execute4Analysis(parameterMap);
		}

		public DeclareRecordType getRecordType() {
			return DeclareRecordType.EXECUTE_TYPE_VIEW;
		}

		public void recordExecuteInfo(String filePath, String executeParams,
				long time) {
			recordExecuteInfo4view(filePath, DeclareRecordType.EXECUTE_TYPE_VIEW, executeParams,
					time);
		}
	};
	
	/**
	 * Editing runs use execute4Edit, and the caller casts the result to AnalyWorkBook.
	 */
	private static ERAdapter EDITADAPTER = new ERAdapter() {
		public ResultWorkBook exe(TemplateWorkBook book, Map parameterMap) {
			return book.execute4Edit(parameterMap);
		}

		public DeclareRecordType getRecordType() {
			return DeclareRecordType.EXECUTE_TYPE_EDIT;
		}

		public void recordExecuteInfo(String filePath, String executeParams,
				long time) {
			recordExecuteInfo4edit(filePath, DeclareRecordType.EXECUTE_TYPE_EDIT,
			        executeParams, time);
		}
	};

	private static ERAdapter FORMADAPTER = new ERAdapter() {
		public ResultWorkBook exe(TemplateWorkBook book, Map parameterMap) {
			return book.execute4Form(parameterMap);
		}

		public DeclareRecordType getRecordType() {
			return DeclareRecordType.EXECUTE_TYPE_FORM;
		}

		public void recordExecuteInfo(String filePath, String executeParams,
				long time) {
			recordExecuteInfo4form(filePath, DeclareRecordType.EXECUTE_TYPE_FORM,
					executeParams, time);
		}
	};
	
	private static ERAdapter WRITEADAPTER = new ERAdapter() {
		public ResultWorkBook exe(TemplateWorkBook book, Map parameterMap) {
			return book.execute4Write(parameterMap);
		}

		public DeclareRecordType getRecordType() {
			return DeclareRecordType.EXECUTE_TYPE_WRITE;
		}

		public void recordExecuteInfo(String filePath, String executeParams,
				long time) {
			recordExecuteInfo4write(filePath, DeclareRecordType.EXECUTE_TYPE_WRITE,
					executeParams, time);
		}
	};
	

	/**
	 * Shared path for all execute variants; a null book returns null before anything is declared,
	 * so no start is left without an end.
	 */
	private static ResultWorkBook executeAndLogAndRecord(ERAdapter adapter,
			TemplateWorkBook book, String filePath, Map parameterMap) {
		if (book == null) {
			return null;
		}

		// Built once and reused for both the start declaration and the record, so both carry the
		// same parameter text.
		String executeParams = FRLogger.createParamString(parameterMap);

		// Declared before the try, so the declareExecuteEnd in the finally always matches a start
		// that really happened.
		FRLogManager.declareExecuteStart(filePath, executeParams, adapter
				.getRecordType());
		try {

			// Only the adapter's execution is timed; a start of 1000 ms and an end of 1250 ms
			// records 250. Recording comes after the end time is taken, so its cost is not
			// counted.
			long start = System.currentTimeMillis();

			ResultWorkBook wbTmp = adapter.exe(book, parameterMap);
			long end = System.currentTimeMillis();
			long time = end - start;


			// 统计模版,参数及计算时间
			adapter.recordExecuteInfo(filePath, executeParams, time);
			return wbTmp;

		} catch (Exception e) {
			// Any exception from execution is wrapped by FRLogManager and rethrown, with the
			// finally declaring the end on the way out.
			throw FRLogManager.createLogPackedException(e);

		} finally {
			FRLogManager.declareExecuteEnd();
		}

	}

	public static PageWorkBook executeAndLogRecord(TemplateWorkBook book,
			String filePath, Map parameterMap) {
		// The cast requires the page execute variant to return a PageWorkBook; any other result
		// type fails here, after the end has already been declared.
		return (PageWorkBook) executeAndLogAndRecord(PAGEADAPTER, book,
				filePath, parameterMap);
	}

	public static AnalyWorkBook execute4AnalysisAndLogRecord(
			TemplateWorkBook book, String filePath, Map parameterMap) {

		return (AnalyWorkBook) executeAndLogAndRecord(ANALYADAPTER, book,
				filePath, parameterMap);
	}

	public static AnalyWorkBook execute4EditAndLogRecord(
			TemplateWorkBook book, String filePath, Map parameterMap) {

		// Edit results must be AnalyWorkBook instances for this cast to succeed.
		return (AnalyWorkBook) executeAndLogAndRecord(EDITADAPTER, book,
				filePath, parameterMap);
	}

	public static FormWorkBook execute4FormAndLogRecord(
			TemplateWorkBook book, String filePath, Map parameterMap) {

		return (FormWorkBook) executeAndLogAndRecord(FORMADAPTER, book,
				filePath, parameterMap);
	}
	
	public static WriteWorkBook execute4WriteAndLogRecord(
			TemplateWorkBook book, String filePath, Map parameterMap) {

		return (WriteWorkBook) executeAndLogAndRecord(WRITEADAPTER, book,
				filePath, parameterMap);
	}

	/**
	 * Lets one execute path serve every mode: getRecordType feeds declareExecuteStart, exe runs
	 * the template, and recordExecuteInfo stores the timing.
	 */
	private static interface ERAdapter {
		public DeclareRecordType getRecordType();

		public ResultWorkBook exe(TemplateWorkBook book, Map parameterMap);

		public void recordExecuteInfo(String filePath, String executeParams,
				long time);
	}

	public static void exportAndLogRecord(AppExporter exporter, OutputStream out,
			ReportRepositoryDeal deal, DeclareRecordType type) throws Exception {

		// The session comes from the deal; a null exporter, session or stream returns quietly
		// without declaring any export.
		ReportSessionIDInfor reportSession = (ReportSessionIDInfor) RepositoryHelper
				.getSessionIDInfor(deal);
		if (exporter == null || reportSession == null || out == null) {
			return;
		}
		// The session doubles as the log duration, and its book path, workbook to show and
		// print-preview page set supply the export inputs.
		exportAndLogRecord(exporter, out, deal, type, reportSession,
				reportSession.getBookPath(), reportSession.getWorkBook2Show(),
				reportSession.getPrintPreviewPageSet4Traversing());

	}

	public static void exportAndLogRecord(AppExporter exporter, OutputStream out,
			ReportRepositoryDeal deal, DeclareRecordType type, LogDuaration duaration,
			String filePath, ResultWorkBook result, PageSet pageSet)
			throws Exception {
		// The session is set before the parameter string is built and the start is declared.
		// duaration must also be a SessionIDInfor, and because that cast happens before the try, a
		// mismatch fails with neither start nor end declared.
		FRLogManager.setSession(duaration);

		String executeParams = FRLogger
				.createParamString(((SessionIDInfor) duaration)
						.getParameterMap4Execute4Consisent());
		FRLogManager.declareExportStart(filePath, executeParams, type);
		try {

			long start = System.currentTimeMillis();
			// Excel exports the result with an extra true argument, HTML exports from the deal,
			// and CPT from the result. PDF uses the page set when printing and the result
			// otherwise, and any other exporter uses the page set.
			if (exporter instanceof ExcelExporter) {
				((ExcelExporter) exporter).export(out, result, true);
			} else if (exporter instanceof HTMLExporter) {
				((HTMLExporter) exporter).export(out, deal);
			} else if (exporter instanceof CPTExporter) {
				exporter.export(out, result);
			} else if (exporter instanceof  PDFExporter){
				boolean isPrint = ((PDFExporter)exporter).isPrint();
				if(isPrint){
					exporter.export(out, pageSet);
				}else{
					exporter.export(out, result);
				}
			}else {
				exporter.export(out, pageSet);
			}
			long end = System.currentTimeMillis();
			long time = end - start;
			// time and end minus start hold the same value; this info line reports it in
			// milliseconds with localized labels.
			FRContext.getLogger().info(
					Inter.getLocText("Finish_Export") + "\t"
							+ Inter.getLocText("INFO-Time_Taken") + ":"
							+ (end - start)
							+ Inter.getLocText("Milliseconds"));

			// 对于是否要统计导出记录 要看个性化配置的情况
			if (ConfigManager.getInstance().getLogConfig().isRecordExp()) {
				// Export records are written only when LogConfig allows them, because
				// recordExportInfo does no check of its own.
				recordExportInfo(filePath, executeParams, type, time);
			}

		} catch (Exception e) {
			throw FRLogManager.createLogPackedException(e);

		} finally {
			// Runs after success or failure, closing the export declared above.
			FRLogManager.declareExportEnd();
		}
	}

	/**
	 * 记录报表执行时间
	 * 
	 * @param filePath
	 *            执行的模版路径
	 * @param type
	 *            该顺序所属类型
	 * @param executeParams
	 *            参数集合
	 * @param time
	 *            计算时间
	 */
	public static void recordExecuteInfo4page(String filePath, 
			DeclareRecordType type, String executeParams, long time) {

		// 当个性化中设置为不记录时。则不记录查询报。分析重算等历史记录。
		if (!ConfigManager.getInstance().getLogConfig().isRecordExe4page()) {
			// Returning here skips only the history record; the execution itself has already
			// finished.
			return;
		}
		recordExecuteInfo(filePath, type, executeParams, time);
	}

	/**
	 * 记录报表执行时间
	 * 
	 * @param filePath
	 *            执行的模版路径
	 * @param type
	 *            该顺序所属类型
	 * @param executeParams
	 *            参数集合
	 * @param time
	 *            计算时间
	 */
	public static void recordExecuteInfo4view(String filePath,
			DeclareRecordType type, String executeParams, long time) {

		// 当个性化中设置为不记录时。则不记录查询报。分析重算等历史记录。
		if (!ConfigManager.getInstance().getLogConfig().isRecordExe4view()) {
			// This is the view flag, which the analysis adapter reaches.
			return;
		}
		recordExecuteInfo(filePath, type, executeParams, time);
	}

	/**
	 * 记录报表执行时间
	 * 
	 * @param filePath
	 *            执行的模版路径
	 * @param type
	 *            该顺序所属类型
	 * @param executeParams
	 *            参数集合
	 * @param time
	 *            计算时间
	 */
	public static void recordExecuteInfo4edit(String filePath,
			DeclareRecordType type, String executeParams, long time) {

		// 当个性化中设置为不记录时。则不记录查询报。分析重算等历史记录。
		if (!ConfigManager.getInstance().getLogConfig().isRecordExe4edit()) {
			// This is the edit flag, which the editing adapter reaches.
			return;
		}
		recordExecuteInfo(filePath, type, executeParams, time);
	}

	/**
	 * 记录报表执行时间
	 * 
	 * @param filePath
	 *            执行的模版路径
	 * @param type
	 *            该顺序所属类型
	 * @param executeParams
	 *            参数集合
	 * @param time
	 *            计算时间
	 */
	public static void recordExecuteInfo4form(String filePath,
			DeclareRecordType type, String executeParams, long time) {

		// 当个性化中设置为不记录时。则不记录查询报。分析重算等历史记录。
		if (!ConfigManager.getInstance().getLogConfig().isRecordExe4form()) {
			return;
		}
		recordExecuteInfo(filePath, type, executeParams, time);
	}

	/**
	 * 记录填报执行时间
	 * 
	 * @param filePath
	 *            执行的模版路径
	 * @param type
	 *            该顺序所属类型
	 * @param executeParams
	 *            参数集合
	 * @param time
	 *            计算时间
	 */
	public static void recordExecuteInfo4write(String filePath,
			DeclareRecordType type, String executeParams, long time) {
		// 当个性化中设置为不记录时。则不记录查询报。分析重算等历史记录。
		if (!ConfigManager.getInstance().getLogConfig().isRecordExe4write()) {
			return;
		}
		recordExecuteInfo(filePath, type, executeParams, time);
	}

	/**
	 * Common sink for the five gated recorders. Because it catches Throwable, even errors from the
	 * record manager are only logged as two warnings, so an execution never fails because
	 * recording did.
	 */
	private static void recordExecuteInfo(String filePath, 
			DeclareRecordType type, String executeParams, long time) {
		try {
			FRContext.getLogger().getRecordManager().recordExecuteInfo(
					filePath, type, executeParams, time);
		} catch (Throwable e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			FRContext.getLogger().log(Level.WARNING,
					"RecordManager error. Record is close.");
		}
	}

	/**
	 * 记录历史报表被查询
	 * 
	 * @param filePath
	 *            执行的模版路径
	 * @param type
	 *            该顺序所属类型
	 * @param executeParams
	 *            参数集合
	 */
	public static void recordAccessNoExecuteInfo(String filePath, DeclareRecordType type, String executeParams) {
		// 当个性化中设置为不记录时。则不记录查询报。分析重算等历史记录。
		if (!ConfigManager.getInstance().getLogConfig().isRecordExe4page()) {
			// Gated by the page execution flag whatever type is passed, so turning off page
			// records also stops these access records.
			return;
		}
		try {
			FRContext.getLogger().getRecordManager().recordAccessNoExecuteInfo(filePath, type, executeParams);
		} catch (Throwable e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			FRContext.getLogger().log(Level.WARNING,
					"RecordManager error. Record is close.");
		}
	}

	/**
	 * 记录报表导出的日志
	 * 
	 * @param filePath
	 * @param executeParams 参数
	 * @param type
	 * @param time
	 */
	public static void recordExportInfo(String filePath, String executeParams, DeclareRecordType type,
			long time) {

		try {
			// No LogConfig check happens here, so direct callers record exports regardless of
			// isRecordExp.
			FRContext.getLogger().getRecordManager().recordExportInfo(filePath, executeParams, type, time);
		} catch (Throwable e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			FRContext.getLogger().log(Level.WARNING,
					"RecordManager error. Record is close.");
		}
	}

	/**
	 * 记录打印次数
	 */
	public static void recordPrintInfo(String filePath, Map executeParams,
			DeclareRecordType type, ReportSessionIDInfor reportSession) {

		// 当个性化中设置为不记录时。则不记录打印次数。
		if (!ConfigManager.getInstance().getLogConfig().isRecordPrt()) {
			// Print records have their own flag, independent of the export and execution flags.
			return;
		}
		try {
			// Setting the session inside the same try means a failure there is also only logged.
			// The parameter map is turned into the same string form that the execute path uses.
			FRLogManager.setSession(reportSession);
			FRContext.getLogger().getRecordManager().recordPrintInfo(filePath,
					FRLogger.createParamString(executeParams), type);
		} catch (Throwable e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			FRContext.getLogger().log(Level.WARNING,
					"RecordManager error. Record is close.");
		}

	}

}
