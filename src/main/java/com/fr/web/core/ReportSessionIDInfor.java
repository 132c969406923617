/*
 * Holds one web report session: the template, the execution parameters, the lazily built result
 * workbook, and the page sets used for display and print preview. The constructors merge user
 * parameters into the execution map and apply them to the template. The result workbook is built
 * from the template and policy on first demand, and pagination is then derived from it. Most
 * state-changing methods are synchronized on the session. clearPageSet or release discard the
 * workbook and page sets, so the next read rebuilds them.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.base.parameter.ParameterUI;
import com.fr.cache.AttachmentSource;
import com.fr.cache.list.IntList;
import com.fr.chart.web.ChartWebSource;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.form.ui.Widget;
import com.fr.general.FArray;
import com.fr.general.FRLogManager;
import com.fr.general.Inter;
import com.fr.general.LogDuaration;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.main.write.WriteWorkBook;
import com.fr.page.ReportPage;
import com.fr.page.pageset.PageSet;
import com.fr.page.pageset.PageSetChain;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.ResultReport;
import com.fr.report.WriteECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.module.EngineModuleResolverFactory;
import com.fr.report.web.Printer;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.constants.ShowTypeConstants;
import com.fr.web.utils.WebUtils;
import com.fr.write.DMLReport;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Web端报表会话信息: 保存模板定义, 执行参数, 输出的工作簿及其分页.
 */
public class ReportSessionIDInfor extends WidgetSessionIDInfor implements LogDuaration, ReportSession, ShowTypeConstants {

	private static final long serialVersionUID = 1321560154824930837L;
	// 规定输出界面的显示内容
	private ShowWorkBookPolicy policy = null;

	// 输出的工作簿
	private ResultWorkBook book2Show;

	// 正在执行当中.
	private int EXECUTING = -1;

	// 工作簿的定义.
	private TemplateWorkBook workBookDefine;

	// 页面设置
	private PageSetChain pageSetChain = null;

	// 打印预览的PageSetChain
	private PageSetChain printPageSet = null;

	// 打印时的偏移量
	private float[] offset = new float[2];

	/** Applet 打印是否结束 */
	private boolean isAppletPrintOver = false;

	public ReportSessionIDInfor(String envPath, Map pMap, TemplateWorkBook workBook, String webTitle,
	                            String bookPath, ShowWorkBookPolicy policy) {

		// Used when a template is available, so the result workbook stays null and is built lazily
		// on first request.
		this(envPath, pMap, workBook, null, webTitle, bookPath, policy);
	}

	public ReportSessionIDInfor(String envPath, Map pMap, ResultWorkBook workBook, String webTitle, String bookPath,
	                            ShowWorkBookPolicy policy) {

		// Used when the result is already computed: there is no template, so getContextBook falls
		// back to this workbook.
		this(envPath, pMap, null, workBook, webTitle, bookPath, policy);
	}

	/**
	 * Exactly one of workBookDefine and book2Show is non-null when reached through the public
	 * constructors. The parameters are applied before updateTime, so the session is fully
	 * configured when its time is stamped.
	 */
	private ReportSessionIDInfor(String envPath, Map pMap, TemplateWorkBook workBookDefine, ResultWorkBook book2Show,
	                             String webTitle, String bookPath, ShowWorkBookPolicy policy) {

		this.remoteAddress = envPath;

		// 创建参数表
		this.parameterMap4Execute = CalculatorMap.createEmptyMap();
		this.workBookDefine = workBookDefine; // 报表工作簿

		this.book2Show = book2Show; // 设计器处要用到的工作簿

		this.webTitle = webTitle; // 标题

		this.bookPath = bookPath; // 工作簿路径

		this.policy = policy; // 显示策略

		this.apply4Parameters(pMap);

		this.updateTime();
	}

	private void apply4Parameters(Map userPMap) {

		// User parameters are copied into the execution map first, so the template's own
		// apply4Parameters sees them; the order matters. Sessions built from a ready result
		// workbook have no template, so only the user parameters are applied then.
		parameterMap4Execute.putAll(userPMap);

		if (workBookDefine != null) {
			workBookDefine.apply4Parameters(parameterMap4Execute);
		}
	}

	/**
	 * 将请求中的会话参数加入执行参数表.
	 */
	public void applySessionIDInforParameters(HttpServletRequest req) {

		// Values from the request are added on top of the constructor parameters, so a key present
		// in both ends up with the request's value.
		Map parameters = WebUtils.parameters4SessionIDInfor(req);

		if (parameterMap4Execute == null) {
			parameterMap4Execute = CalculatorMap.createEmptyMap();
		}
		parameterMap4Execute.putAll(parameters);
	}

	/**
	 * 获取工作簿路径
	 * 
	 * @return 工作簿路径
	 */
	public String getBookPath() {
		return bookPath;
	}

	/**
	 * 返回当前工作簿的报表数目.
	 * 
	 * @return 报表的个数.
	 */
	public int getReportCount() {
		// With a template this reads the template's report count; without one it reads the result
		// workbook.
		return getContextBook().getReportCount();
	}

	/**
	 * 返回打印 输出时的pageset.
	 */
	public synchronized PageSet getPrintPreviewPageSet4Traversing() {
		// checkPrintPreviewPageSet rebuilds printPageSet from the current workbook and offset on
		// every call, so the traversal reflects the latest offset.
		this.checkPrintPreviewPageSet();
		return printPageSet.traverse4Export();
	}

	/**
	 * 取得打印输出的Page信息
	 * 
	 * @return 页信息
	 */
	public synchronized IntList getPrintPageSetChainPageInfo() {
		this.checkPrintPreviewPageSet();
		return this.printPageSet.getChainPageInfo();
	}

	/**
	 * 清空打印输出的PageSet
	 */
	public synchronized void clearPrintPreviewPageSet() {
		// Releasing before dropping the reference lets the page set free its resources; a second
		// call is harmless because the field is then null.
		if (this.printPageSet != null) {
			this.printPageSet.release();
			this.printPageSet = null;
		}
	}

	/**
	 * 将模板根据参数固化, 形成WorkBook对象.
	 */
	private synchronized void initBook2Show() {
		// Setting the log session first ties any log output from template search and policy
		// execution to this session.
		Map pMap = this.getParameterMap4Execute();
		FRLogManager.setSession(this);
		int searchType = this.getType();
		TemplateWorkBook tplWB = EngineModuleResolverFactory.searchTemplateWorkBook(this.workBookDefine, pMap,
				searchType);
		this.showDirect(tplWB, pMap);
	}

	private int getType() {
		// Maps the policy subtype to the search type passed to searchTemplateWorkBook: page gives
		// 1, write gives 0, view gives 2, and any other policy gives -1.
		if (this.policy instanceof ShowWorkBookPolicy.Policy4Page) {
			return 1;
		}
		if (this.policy instanceof ShowWorkBookPolicy.Policy4Write) {
			return 0;
		}
		if (this.policy instanceof ShowWorkBookPolicy.Policy4View) {
			return 2;
		}
		return -1;
	}

	/**
	 * 按照policy直接显示.
	 */
	private void showDirect(TemplateWorkBook tplWB, Map parapMap) {
		// The policy decides what kind of result workbook the template becomes.
		this.book2Show = getPolicy().show(tplWB, parapMap);
	}

	/**
	 * 获取显示的工作簿
	 * 
	 * @return 获取显示的工作簿
	 */
	public synchronized ResultWorkBook getWorkBook2Show() {
		// EXECUTING acts as a re-entry guard. Synchronized methods are reentrant, so if building
		// the workbook calls back into this method on the same thread, it sees EXECUTING as 0 and
		// returns the still-null book instead of starting a second build.
		if (book2Show == null && this.EXECUTING == -1) {
			this.EXECUTING = 0;
			this.initBook2Show();
			this.EXECUTING = -1;
		}
		return book2Show;
	}

	/**
	 * 返回表间对象
	 */
	public synchronized TableDataSource getTableDataSource() {
		return workBookDefine;
	}

	/**
	 * 获取表单的模板工作簿
	 * 
	 * @return 模板工作簿
	 */
	public synchronized TemplateWorkBook getWorkBookDefine() {
		return workBookDefine;
	}

	/**
	 * 返回上下文工作簿: 有模板定义时返回模板定义, 否则返回显示的工作簿.
	 */
	public FineBook getContextBook() {

		// The template is preferred because it carries the definitions. Without one, this call can
		// trigger the lazy build of the result workbook.
		if (this.getWorkBookDefine() != null) {
			return this.getWorkBookDefine();
		}
		return getWorkBook2Show();

	}

	/**
	 * 按属性"sheetNum"取得填报报表, 以DMLReport.class存入计算器;
	 * 并以TemplateWorkBook.class存入模板定义.
	 * 
	 * @param c
	 *            计算器
	 */
	public void setUpAttribute4dbCommit(Calculator c) {
		// The attributes are only set when the result is a write workbook; for any other result
		// the calculator is left untouched.
		ResultWorkBook resultWB = this.getWorkBook2Show();
		if (resultWB instanceof WriteWorkBook) {
			WriteWorkBook writeWB = (WriteWorkBook) resultWB;
			TemplateWorkBook workBoodDefine = getWorkBookDefine();
			// sheetNum是字符型,转换为int型
			int sheetNum = 0;
			try {
				// A missing attribute (parseInt of null), a non-String value, or non-numeric text
				// all throw. The throw is caught and the first sheet is used, so "2" selects sheet
				// 2 while "abc" selects sheet 0.
				sheetNum = Integer.parseInt((String) c.getAttribute("sheetNum"));
			} catch (Exception e) {
				// 解析失败时使用第0个sheet
			}
			WriteECReport dmlReport = writeWB.getWriteReport(sheetNum);
			// 存储当前dmlReport对象
			c.setAttribute(DMLReport.class, dmlReport);
			// 存储公式中再次需要的模板信息
			c.setAttribute(TemplateWorkBook.class, workBoodDefine);
		}
	}

	/**
	 * 返回标题名称
	 * 
	 * @return 标题名称.
	 */
	public String getWebTitle() {
		// A cached webTitle wins. Otherwise the sources are tried in this order: the context
		// book's own title, rendered with the execution parameters; the global title, used as is;
		// the file name from bookPath; and finally the localized default. Only the default is
		// stored back into webTitle.
		if (webTitle == null) {
			// 从ReportWebAttr的getTitle中取值
			String title = this.titleFromReportWebAttr();
			if (StringUtils.isNotBlank(title)) {
				Calculator c = Calculator.createCalculator();
				c.pushNameSpace(ParameterMapNameSpace.create(this.parameterMap4Execute));
				return TemplateUtils.renderTpl(c, title);
			}

			// 从全局的ReportWebAttr取标题
			ReportWebAttr globa = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
			if (globa != null) {
				title = globa.getTitle();
				if (StringUtils.isNotBlank(title)) {
					return title;
				}
			}

			// 从报表名称取值
			if (StringUtils.isNotBlank(bookPath)) {
				String dirName = new File(bookPath).getName();
				// 去掉dirName的后缀名
				int point = -1;
				// lastIndexOf strips only the final extension, so "demo/a.b.cpt" gives "a.b".
				if ((point = dirName.lastIndexOf('.')) != -1) {
					dirName = dirName.substring(0, point);
				}
				return dirName;
			}

			// return a default title if not found.
			webTitle = Inter.getLocText("Reportlet");
		}
		return webTitle;
	}

	/**
	 * 从ReportWebAttr的getTitle中取值
	 * 
	 * @return 对应的题目
	 */
	private String titleFromReportWebAttr() {
		// Uses the template when present, otherwise the result workbook.
		FineBook wb = this.getContextBook();
		String title = null;
		if (wb.getReportWebAttr() != null) {
			title = wb.getReportWebAttr().getTitle();
		}
		return title;
	}

	/**
	 * 返回指定报表的名称
	 * 
	 * @param idx
	 *            报表索引
	 * @return 名称
	 */
	public String getReportName(int idx) {
		return this.getContextBook().getReportName(idx);
	}

	/**
	 * 返回Link标签
	 * 
	 * @return Link标签组成的字符串
	 */
	public String getCssLinks(Map pMap) {
		// Each imported stylesheet path is rendered with the given parameters. A path whose
		// rendering throws is skipped, so the result holds one link tag per line for the paths
		// that rendered.
		String[] links = ReportUtils.getImportedCssFromWorkBook(this.getContextBook());
		StringBuffer buf = new StringBuffer("");
		for (int i = 0; i < links.length; i++) {
			try {
				String href = TemplateUtils.renderParameter4Tpl(links[i], pMap);
				buf.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"")
						.append(href).append("\"></link>").append('\n');
			} catch (Exception e) {
				continue;
			}
		}
		return buf.toString();
	}

	/**
	 * 返回JS标签
	 * 
	 * @return JS标签组成的字符串
	 */
	public String getJsLinks(Map pMap) {
		// Same rendering and skip-on-failure rule as getCssLinks, producing one script tag per
		// line.
		String[] array = ReportUtils.getImportedJsFromWorkBook(this.getContextBook());
		StringBuffer buf = new StringBuffer("");
		for (int i = 0; i < array.length; i++) {
			try {
				String src = TemplateUtils.renderParameter4Tpl(array[i], pMap);
				buf.append("<script type=\"text/javascript\" src=\"").append(
						src).append("\"></script>").append('\n');
			} catch (Exception e) {
				continue;
			}
		}

		return buf.toString();
	}

	/**
	 * 指定报表索引的报表, 取得之后可以输出到client看了.
	 * 
	 * @param idx
	 *            报表索引
	 * @return 报表
	 */
	public ResultReport getReport2Show(int idx) {
		// Forces the lazy build of the result workbook if it does not exist yet.
		return getWorkBook2Show().getResultReport(idx);
	}

	/**
	 * 返回Printer对象.
	 * 
	 * @return 打印机对象
	 */
	public Printer getPrinter() {
		return ReportUtils.getPrinterFromWorkBook(getContextBook());
	}

	/**
	 * 设置applet打印过程结束
	 * 
	 * @param over
	 *            如果true,applet打印已经结束
	 */
	public void setAppletPrintOver(boolean over) {
		isAppletPrintOver = over;
	}

	/**
	 * 返回applet打印过程是否完成
	 * 
	 * @return 如果打印过程完成返回TRUE
	 */
	public boolean isAppletPrintOver() {
		return isAppletPrintOver;
	}

	/**
	 * 返回打印机名称数组
	 * 
	 * @return 数组
	 */
	public String[] getServerPrinterNames() {
		String[] printers = null;
		// Fallback chain: the workbook's printer, then the global web attribute's printer, then
		// the system printer names if the list is still null or empty.
		Printer sprinter = getPrinter();
		ConfigManager config = ConfigManager.getInstance();
		if (sprinter == null) {
			ReportWebAttr globalWebAttr = (ReportWebAttr) config.getGlobalAttribute(ReportWebAttr.class);
			if (globalWebAttr != null) {
				sprinter = globalWebAttr.getPrinter();
			}
		}
		if (sprinter != null) {
			printers = sprinter.getPrinters();
		}
		if (ArrayUtils.isEmpty(printers)) {
			printers = BaseUtils.getSystemPrinterNameArray();
		}
		return printers;
	}

	public ShowWorkBookPolicy getPolicy() {
		return this.policy;
	}

	/**
	 * 产生PageSetChain 对象.
	 * 
	 * @return 返回PageSetChain对象
	 */
	private synchronized PageSetChain createPageSetChain() {
		// The chain is built once and reused by the page-reading methods until clearPageSetChain
		// discards it.
		if (this.pageSetChain == null) {
			if (this.getWorkBook2Show() == null) {
				this.initBook2Show();
			}
			this.pageSetChain = this.getPolicy().getPageSet(getWorkBook2Show());
		}
		return this.pageSetChain;
	}

	/**
	 * 清空PageSetChain
	 */
	public synchronized void clearPageSet() {
		// Drops both the pagination and the result workbook. Resetting EXECUTING reopens the lazy
		// build, so the next read recomputes from the template.
		this.clearPageSetChain();
		book2Show = null;

		EXECUTING = -1;
	}

	/**
	 * 清空PageSetChain, 保留工作簿: 下次读页时按工作簿现在的样子(如排序后)重新分页
	 */
	public synchronized void clearPageSetChain() {
		// Also removes the image attachments and charts produced for the pages being discarded.
		this.clearImagesAndChartMap();
		if (this.pageSetChain != null) {
			this.pageSetChain.release();
			this.pageSetChain = null;
		}
	}

	public synchronized int getPageCount() {
		this.createPageSetChain();
		// Returns -1 when the chain cannot know its size in advance, so callers must treat -1 as
		// an unknown count rather than as zero pages.
		return this.pageSetChain.isSizePredictable() ? this.pageSetChain.size() : -1;
	}

	public synchronized int getPrintPageCount() {
		this.checkPrintPreviewPageSet();
		return this.printPageSet.isSizePredictable() ? this.printPageSet.size() : -1;
	}

	/**
	 * 检查和生成打印输出的PageSetChain
	 */
	private synchronized void checkPrintPreviewPageSet() {
		// The local variable shadows the field and comes from getWorkBook2Show, so the workbook is
		// built first if needed. The offset array set by setoffset feeds the paper settings.
		ResultWorkBook book2Show = this.getWorkBook2Show();
		this.printPageSet = book2Show.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book2Show, offset));
	}

	/**
	 * 获取指定页的打印预览显示内容
	 * 
	 * @param pageNumber
	 *            页号
	 * @return 指定页的报表
	 */
	public synchronized ReportPage getPrintPreviewReportPage(int pageNumber) {
		// Page numbers are 1-based; zero or negative returns null before any print page set is
		// built.
		if (pageNumber < 1) {
			return null;
		}
		// 无论如何先初始化一次
		this.checkPrintPreviewPageSet();
		// When the requested page yields null and the size is known, the last page is returned
		// instead. For example, with 5 pages, a request for page 9 gets getPage(8) as null and
		// then returns getPage(4).
		ReportPage ret = this.printPageSet.getPage(pageNumber - 1);
		if (ret == null && this.printPageSet.isSizePredictable()) {
			// 拖动滚动条到底部跳转直接定位到最后一页
			ret = this.printPageSet.getPage(this.printPageSet.size() - 1);
		}
		return ret;
	}

	/**
	 * 获取指定页的报表页
	 * 
	 * @param pageNumber
	 *            页号, 从1开始
	 * @return 报表页, 超出范围且页数可知时返回最后一页
	 */
	public synchronized ReportPage getReportPage(int pageNumber) {
		if (pageNumber < 1) {
			return null;
		}
		this.createPageSetChain();
		// pageNumber is 1-based while getPage is 0-based. The same last-page fallback applies as
		// in print preview when the set size is predictable.
		ReportPage ret = this.pageSetChain.getPage(pageNumber - 1);
		if (ret == null && this.pageSetChain.isSizePredictable()) {
			// 拖动滚动条到底部跳转直接定位到最后一页
			ret = this.pageSetChain.getPage(this.pageSetChain.size() - 1);
		}
		return ret;
	}

	public synchronized ReportPage getReportPage(int reportIndex, int pageNumber) {
		if (reportIndex < 0 || pageNumber < 1) {
			return null;
		}
		this.createPageSetChain();

		// A null page set for the index ends the lookup with null. Otherwise the same 1-based
		// lookup and last-page fallback is applied within that single report.
		PageSet ps = this.pageSetChain.getReportPageSet(reportIndex);
		if (ps == null) {
			return null;
		}
		ReportPage rp = ps.getPage(pageNumber - 1);
		if (rp == null && ps.isSizePredictable()) {
			rp = ps.getPage(ps.size() - 1);
		}
		return rp;
	}

	/**
	 * 清空图片列表和图表列表
	 */
	public void clearImagesAndChartMap() {
		// Each recorded attachment id is removed from AttachmentSource before the list is emptied,
		// so the attachments do not outlive the pages that referenced them.
		int size = this.imageList.size();
		for (int i = 0; i < size; i++) {
			// 单独的文件使用完要删除,重要!!
			AttachmentSource.removeAttachment((String) this.imageList.get(i));
		}
		this.imageList.clear();

		// 图表清除.
		ChartWebSource.clear(this.getSessionID());
	}

	public void release() {
		// The thread-bound log session and saved name space are cleared before the page sets and
		// template are dropped. This keeps the thread from carrying this session's state into
		// later work.
		FRLogManager.setSession(null);

		Calculator.putThreadSavedNameSpace(null);
		clearPageSet();
		this.clearPrintPreviewPageSet();
		this.workBookDefine = null;
	}

	public Widget inspectWidget(HttpServletRequest req,
			HttpServletResponse res) throws Exception {

		// A null location means the request targets the parameter form: the "paramsheet" attribute
		// is converted to a Form and the widget is looked up by "widgetname".
		String location = WebUtils
				.getHTTPRequestParameter(req, "location");
		if (location == null) {
			// 认为是参数界面
			String widgetName = WebUtils.getHTTPRequestParameter(req,
					"widgetname");
			return ((Form) ((ParameterUI) this
					.getAttribute("paramsheet")).convert())
					.getWidgetByName(widgetName);
		}

		String ftype = WebUtils.getHTTPRequestParameter(req, "ftype");

		// location is a JSON object such as {"reportIndex":0,"column":2,"row":5}. getInt throws
		// JSONException when a key is missing, and that exception propagates out of this method.
		JSONObject reportIndexComponent = new JSONObject(location);
		int reportIndex = reportIndexComponent.getInt("reportIndex");

		int cell_c = reportIndexComponent.getInt("column");
		int cell_r = reportIndexComponent.getInt("row");
		ECReport report = (ECReport) this.inspectCurrentReport(ftype, reportIndex, cell_c, cell_r);
		if (report == null) {
			return null;
		}

		CellElement cellElement = report.getCellElement(cell_c, cell_r);
		if (cellElement == null) {
			return null;
		}

		// Only cells that carry widget attributes yield a widget; plain cells give null.
		if (cellElement instanceof WidgetAttrElem) {
			return ((WidgetAttrElem) cellElement).getWidget();
		}

		return null;
	}

	public Calculator createSessionCalculator(HttpServletRequest req,
			HttpServletResponse res) {
		
		// The base calculator is always returned. The report and the cell-value name space are
		// added only when location parses, and a parse failure is logged without failing the
		// request.
		String path = WebUtils.getHTTPRequestParameter(req, "location");
		Calculator c = super.createSessionCalculator(req, res);
		if (path != null) {
			String ftype = WebUtils.getHTTPRequestParameter(req, "ftype");
			try {
				JSONObject reportIndexComponent = new JSONObject(path);
				int reportIndex = reportIndexComponent.getInt("reportIndex");

				int cell_c = reportIndexComponent.getInt("column");
				int cell_r = reportIndexComponent.getInt("row");

				Report report = this.inspectCurrentReport(ftype, reportIndex, cell_c, cell_r);
				c.setAttribute(Report.class, report);
				SimpleCellValueNameSpace sns = SimpleCellValueNameSpace
						.getInstance();
				c.pushNameSpace(sns);
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}

		// The context book is set as the table data source whether or not a location was given.
		c.setAttribute(TableDataSource.class, getContextBook());
		return c;
	}

	private Report inspectCurrentReport(String ftype, int reportIndex, int cell_c, int cell_r) {
		Report report = null;
		// A null ftype targets the result workbook after a bounds check; "parameter" targets the
		// parameter sheet; any other ftype gives null.
		if (ftype == null) {
			ResultWorkBook wb = getWorkBook2Show();
			if (this.invalidReport(wb, reportIndex, cell_c, cell_r)) {
				return null;
			}
			report = wb.getResultReport(reportIndex);
		} else if ("parameter".equals(ftype)) {
			// 参数界面
			report = (Report) this.getAttribute("paramsheet");
		}
		return report;
	}

	private boolean invalidReport(ResultWorkBook wb, int reportIndex, int cell_c, int cell_r) {
		// Rejects negative indexes and indexes at or past the report count. For example, with 3
		// reports, index 3 is invalid while index 2 passes.
		return reportIndex < 0 || wb.getReportCount() <= reportIndex || cell_c < 0 || cell_r < 0;
	}
	
	public void setoffset(float[] fs) {
		offset = fs;
	}

	protected Object resolveVariable(Object outerResult, CalculatorProvider outerProvider) {
		// Column-row ranges are resolved only against the first element case of the first result
		// report. Any other value, or a report with no element cases, gives null.
		if (outerResult instanceof ColumnRowRange) {
			ResultWorkBook wb = this.getWorkBook2Show();
			ResultReport report = wb.getResultReport(0);
			
			Iterator ite = report.iteratorOfElementCase();
			if (ite.hasNext()) {
				ElementCase ec = (ElementCase)ite.next();
				return SimpleColumnRowNameSpace.resolveColumnRowRange((ColumnRowRange)outerResult, ec);
			}
			
		}
		
		return null;
	}

	public String getDuarationPrefix() {
		String key = null;

		if (this.getBookPath() != null) {
			// Keeps only the last path segment with its extension, so "demo/sales.cpt" gives
			// "sales.cpt", unlike getWebTitle, which strips the extension.
			String[] ss = this.getBookPath().split("/");

			key = ss[ss.length - 1];
		} else {
			key = this.getWebTitle();
		}

		return key;
	}

	public Map duarationParameters() {
		return super.duarationParameters();
	}

	private String getUserRoleString() {
		// A null fr_authority gives the undefined role; a plain value is cast to String.
		if (this.getParameterValue("fr_authority") == null) {
			return PrivilegeConstants.ROLE_UNDEFINED;
		}
		if (this.getParameterValue("fr_authority") instanceof FArray) {
			FArray authority = (FArray) this
					.getParameterValue("fr_authority");
			// For an array, its first element is the role. An empty array falls back to the first
			// fr_userposition entry, concatenating its departments and jobTitle. A missing key
			// there gives the undefined role.
			if (authority.length() > 0) {
				return (String) authority.elementAt(0);
			}
			FArray userPostion = (FArray) this
					.getParameterValue("fr_userposition");
			if (userPostion.length() > 0) {
				JSONObject jo = (JSONObject) userPostion.elementAt(0);
				try {
					return jo.getString("departments") + jo.getString("jobTitle");
				} catch (JSONException e) {
					return PrivilegeConstants.ROLE_UNDEFINED;
				}
			} else {
				return PrivilegeConstants.ROLE_UNDEFINED;
			}
		} else {
			return (String) this.getParameterValue("fr_authority");

		}
	}

}
