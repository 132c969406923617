/*
 * Builds the variable maps that page templates are rendered with for a report session, and lists
 * the current environment's template files as a JSON tree. context4CommonPaneTpl supplies charset,
 * session id, title, first-sheet paper size and CSS/JS links. context4EditTpl adds sheet titles,
 * the parameter panel and the background. context4PolicyPaneTpl adds the panel config, loading
 * markup and toolbar JSON from policyMap4Tpl, then renders a script template from the finished
 * map. The request parameters __showtoolbar__, __pi__, __cutpage__, op and cmd switch these parts
 * on or off, and the static reportClass field is loaded once and shared by all callers.
 */
package com.fr.web.core;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.file.filetree.FileNode;
import com.fr.file.filetree.FileNodeFilter;
import com.fr.file.filetree.IOFileNodeFilter;
import com.fr.form.ui.ToolBar;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.button.page.First;
import com.fr.report.web.button.page.Last;
import com.fr.report.web.button.page.Next;
import com.fr.report.web.button.page.PageNavi;
import com.fr.report.web.button.page.Previous;
import com.fr.report.web.button.write.Submit;
import com.fr.report.web.button.write.SubmitForcibly;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.service.RTypeService;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ReportWebUtils {

	/**
	 * Accepts only names ending in .cpt; FRMFILTER below accepts .frm or .form, and needToAddNode
	 * applies either one according to the requested type.
	 */
	private final static FileNodeFilter CPTFILTER = new IOFileNodeFilter(new String[] { ".cpt" });
	private final static FileNodeFilter FRMFILTER = new IOFileNodeFilter(new String[] { ".frm", ".form" });

	private ReportWebUtils() {

	}

	/**
	 * 根据不同编辑状态的ReportSession或ReportEditSession，获取对应所能得获取到的模板参数map
	 * 
	 */
	public static Map context4PageTpl(HttpServletRequest request, ReportSession reportSession) {

		// A null policy makes context4PolicyPaneTpl fall back to the session's own policy.
		return context4PolicyPaneTpl(request, reportSession, null);

	}

	/**
	 * 获取编辑页面模板显示数据
	 * 
	 */
	public static Map context4EditTpl(HttpServletRequest request, ReportSessionIDInfor reportSession) {
		// common
		Map context = context4CommonPaneTpl(request, reportSession);
		ReportRepositoryDeal reportDeal = new ReportRepositoryDeal(request, reportSession, 96);

		// Any exception while listing sheets is only logged, so 'sheets' stays absent and the
		// other keys are still returned.
		try {
			int reportCount = reportSession.getReportCount();
			JSONArray sheets = new JSONArray();
			for (int i = 0; i < reportCount; i++) {
				// Each report becomes a {title: name} object in report order; two reports give a
				// two-element array.
				JSONObject sheet = new JSONObject().put("title", reportSession.getReportName(i));
				sheets.put(sheet);
			}
			context.put("sheets", sheets);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		// The parameter panel honours __pi__=false through isShowParameterPanel; a JSONException
		// is logged and leaves 'param' unset.
		try {
			// 动态加载参数面板
			context.put("param", RTypeService.config4ParameterPanel(reportDeal, isShowParameterPanel(reportDeal)));

		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		// 自定义的reportbackground
		context.put("browserbg", BaseHTMLWriterUtils
				.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(reportSession.getContextBook()), reportDeal));

		return context;
	}

	/**
	 * common模板变量
	 * 
	 */
	public static Map context4CommonPaneTpl(HttpServletRequest request, ReportSession reportSession) {
		// Without a session the shared immutable empty map is returned instead of a new HashMap.
		if (reportSession == null) {
			return Collections.EMPTY_MAP;
		}

		Map context = new HashMap();
		context.put("charset", ConfigManager.getInstance().getServerCharset());
		context.put("sessionID", reportSession.getSessionID());
		context.put("reportlet_title", reportSession.getWebTitle());
		// Concatenating the double with an empty string gives text such as "800.0" for the
		// template.
		context.put("reportlet_paperwidth", getReportWidthPixI(reportSession) + "");
		context.put("reportlet_paperheight", getReportHeightPixI(reportSession) + "");
		// The links are computed after the earlier keys are stored, because the session methods
		// receive this same map.
		context.put("csslink", reportSession.getCssLinks(context));
		context.put("jslink", reportSession.getJsLinks(context));
		return context;
	}

	/**
	 * A workbook with no reports gives 0 instead of reading report 0; otherwise only the first
	 * report's paper height counts.
	 */
	private static double getReportHeightPixI(ReportSession reportSession) {
		if (reportSession.getContextBook().getReportCount() == 0) {
			return 0D;
		}

		return reportSession.getContextBook().getReport(0).getReportSettings().getPaperSetting().getPaperSize().getHeight()
				.toPixI(96);
	}

	/**
	 * Same rule as the height: 0 for an empty workbook, else the first report's paper width.
	 */
	private static double getReportWidthPixI(ReportSession reportSession) {
		if (reportSession.getContextBook().getReportCount() == 0) {
			return 0D;
		}

		return reportSession.getContextBook().getReport(0).getReportSettings().getPaperSetting().getPaperSize().getWidth()
				.toPixI(96);
	}

	/**
	 * 一个版面模板的所有数据全部当成TPL可用的变量，得到这个Map
	 * 
	 */
	public static Map context4PolicyPaneTpl(HttpServletRequest request, ReportSession reportSession, ShowWorkBookPolicy sp) {
		return context4PolicyPaneTpl(request, reportSession, sp, null);
	}

	/**
	 * 一个版面模板的所有数据全部当成TPL可用的变量，得到这个Map
	 * 
	 */
	public static Map context4PolicyPaneTpl(HttpServletRequest request, ReportSession reportSession, ShowWorkBookPolicy sp, Map ext) {
		// Common keys go in first, so the policy keys and then ext can overwrite any of them with
		// the same name.
		Map context = context4CommonPaneTpl(request, reportSession);
		Calculator calculator = Calculator.createCalculator();

		// Resolves the Report class on first use and caches it in the static field; classForName
		// turns a missing class into NoClassDefFoundError.
		if (reportClass == null) {
			reportClass = classForName("com.fr.report.Report");
		}

		// The workbook is registered in the calculator under that class; the calculator then
		// travels through policyMap4Tpl into each toolbar's toJSONConfig.
		calculator.setAttribute(reportClass, reportSession.getContextBook());
		ShowWorkBookPolicy policy = (sp == null ? reportSession.getPolicy() : sp);
		try {
			ReportRepositoryDeal reportDeal = new ReportRepositoryDeal(request, (SessionIDInfor) reportSession, 96);
			context.putAll(policyMap4Tpl(reportDeal, policy, calculator, request));

			// Extra entries are added last, so they win over same-named common and policy keys.
			if (ext != null) {
				context.putAll(ext);
			}
			//移动端根据不同panelType按照不同的 模板输出
			if(WebUtils.isMobileBrowser(request)) {
					// For a mobile write panel with the toolbar shown, has_msubmit starts false so
					// the template always sees the flag, and the first submit widget found
					// supplies msubmit_fun.
					if(policy != null && policy.panelType() == "write" && isNeedToolbar(reportDeal)){
					ToolBarManager[] availableTm = policy.toolbarManagers(reportDeal);
					context.put("has_msubmit", new Boolean(false));
					// The labeled break leaves both loops at the first Submit or SubmitForcibly,
					// so a later submit button in another manager never replaces it.
					loop:
					for (int i = 0; availableTm != null && i < availableTm.length; i++) {
						ToolBar toolBar = availableTm[i].getToolBar();
						for (int j = 0; j < toolBar.getWidgetSize(); j++) {
							if (toolBar.getWidget(j) instanceof Submit) {
								Submit submit = (Submit)toolBar.getWidget(j);
								context.put("has_msubmit", new Boolean(true));
								context.put("msubmit_fun", submit.clickAction(reportDeal).getContent());
								break loop;
							} else if (toolBar.getWidget(j) instanceof SubmitForcibly) {
								SubmitForcibly submitForcibly = (SubmitForcibly)toolBar.getWidget(j);
								context.put("has_msubmit", new Boolean(true));
								context.put("msubmit_fun", submitForcibly.clickAction(reportDeal).getContent());
								break loop;
							}
						}
					}
				}
				// The render reads the completed context, so every key has to be in the map before
				// this call; mobile always uses the script without toolbar.
				context.put("script", TemplateUtils.renderTemplate("/com/fr/web/mobile/core/js/tpl_script_mobile_without_toolbar.js", context));
			}else {
				// On desktop the toolbar script is chosen unless __showtoolbar__ is false.
				if(isNeedToolbar(reportDeal)){
					context.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/js/tpl_script.js", context));
				}else {
					context.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/js/tpl_script_without_toolbar.js", context));
				}
			}
		} catch (IOException e) {
			// Only IOException is caught here; 'script' is then missing but the rest of the map is
			// still returned.
			FRContext.getLogger().error(e.getMessage(), e);
		}

		return context;
	}

	private static boolean isNeedToolbar(Repository reportDeal) {
		String showToolbar = WebUtils.getHTTPRequestParameter(reportDeal.getHttpServletReques(), "__showtoolbar__");
		// The toolbar shows when the parameter is absent or anything other than "false" in any
		// letter case.
		return !"false".equalsIgnoreCase(showToolbar);
	}

	/**
	 * 由当前版面得到相应的TPL
	 * 
	 */
	public static Map policyMap4Tpl(Repository reportDeal, ShowWorkBookPolicy policy, Calculator calculator, HttpServletRequest request) {
		Map ret = new HashMap();
		SessionIDInfor session = RepositoryHelper.getSessionIDInfor(reportDeal);
		// Any value at all for __isdebug__ turns debug on, which makes the JSON outputs indented
		// by 4 spaces.
		boolean isDebug = (session.getParameterValue("__isdebug__")) != null;
		// __cutpage__ is stored before the null-policy return, so callers get this key in every
		// case.
		ret.put("__cutpage__", Utils.objectToString(session.getParameterValue("__cutpage__")));
		if (policy == null) {
			return ret;
		}

		// 把面板配置JSON化
		JSONObject jo = null;
		try {
			jo = policy.panelConfig(reportDeal);
			// The panel type is stored inside the config under "type".
			jo.put("type", policy.panelType());
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage());
		}
		String s = null;
		try {
			s = isDebug ? jo.toString(4) : jo.toString();
		} catch (JSONException e) {
			// If indented output throws, the compact form is used instead.
			s = jo.toString();
		}

		ret.put("panel_config", s);

		// Stored as the string "true" or "false" for the template.
		ret.put("__pi__", String.valueOf(isShowParameterPanel(reportDeal)));

		// dealWithLoading writes placeholder markup into this buffer, which becomes 'loading';
		// after an error whatever was written before the failure is kept.
		StringWriter writer = new StringWriter();
		try {
			// 占位初始化
			RTypeService.dealWithLoading(reportDeal, new PrintWriter(writer), policy.panelType(), isShowParameterPanel(reportDeal));
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);

		}
		ret.put("loading", writer.getBuffer().toString());

		// 把所有的工具栏json化
		dealWithToolbar(reportDeal, policy, request, calculator, ret, isDebug);

		return ret;
	}

	/**
	 * toolbar_conf is added only when the toolbar is not hidden; otherwise the key is absent from
	 * the map.
	 */
	private static void dealWithToolbar(Repository reportDeal, ShowWorkBookPolicy policy, HttpServletRequest request, Calculator calculator,
			Map ret, boolean isDebug) {
		// 把所有的工具栏json化
		if(isNeedToolbar(reportDeal)){
			ToolBarManager[] availableTm = policy.toolbarManagers(reportDeal);

			// Read once from the raw request and applied to every manager in the loop.
			boolean isWriteByPage = isWriteByPage(request);

			JSONArray ja = new JSONArray();

			// A null managers array yields an empty JSON array "[]".
			for (int i = 0; availableTm != null && i < availableTm.length; i++) {
				if (isWriteByPage) {
					try {
						// In write-by-page mode, each manager is cloned so the shared toolbar
						// is not altered. Page navigation buttons are then added at the front.
						ToolBarManager clone = (ToolBarManager) availableTm[i].clone();
						ToolBar tb = clone.getToolBar();
						// Added in reverse so that, with each insert going to the front, the bar
						// reads First, Previous, PageNavi, Next, Last.
						tb.addWidgetAhead(new Last());// 尾页
						tb.addWidgetAhead(new Next());// 下页
						tb.addWidgetAhead(new PageNavi());// 分页
						tb.addWidgetAhead(new Previous());// 上页
						tb.addWidgetAhead(new First());// 首页

						ja.put(clone.toJSONConfig(reportDeal, calculator));

					} catch (Exception e) {
						// A clone or conversion failure is logged and drops only that manager from
						// the array.
						FRContext.getLogger().error(e.getMessage());
					}
				} else {
					ja.put(availableTm[i].toJSONConfig(reportDeal, calculator));
				}
			}

			String sca = null;
			try {
				sca = isDebug ? ja.toString(4) : ja.toString();
			} catch (JSONException e) {
				sca = ja.toString();
			}

			ret.put("toolbar_conf", sca);
		}

	}

	/**
	 * Requires __cutpage__ to be present; since && binds tighter than ||, the result is true for
	 * op=write, or for op=fs_main together with cmd=entry_report and a cutpage of v or w.
	 */
	private static boolean isWriteByPage(HttpServletRequest request) {
		String cutPage = WebUtils.getHTTPRequestParameter(request, "__cutpage__");
		if (cutPage == null) {
			return false;
		}

		String op = WebUtils.getHTTPRequestParameter(request, "op");
		return ComparatorUtils.equals(op, "write") || ComparatorUtils.equals(op, "fs_main")
				&& ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(request, "cmd"), "entry_report")
				&& (ComparatorUtils.equals(Utils.objectToString(cutPage), "v") || ComparatorUtils.equals(Utils.objectToString(cutPage), "w"));
	}

	/**
	 * TPL参数处理方法
	 * 
	 */
	public static Map dealWithReportParameters(TemplateWorkBook contextBook, Map map) {
		// A null workbook is treated like one without parameters.
		Parameter[] parameters = contextBook == null ? null : contextBook.getParameters();
		Map ret = null;

		// With no map and no parameters the shared empty map is returned; otherwise a
		// CalculatorMap built from the parameters, or an empty one, gets the map's entries added
		// afterwards.
		if (map == null) {
			if (parameters == null || parameters.length == 0) {
				return Collections.EMPTY_MAP;
			}
			ret = CalculatorMap.create(parameters);
		} else {
			if (parameters != null && parameters.length != 0) {
				ret = CalculatorMap.create(parameters);
			} else {
				ret = new CalculatorMap();
			}
			ret.putAll(map);
		}

		return ret;
	}

	/**
	 * 是否显示参数面板
	 */
	private static boolean isShowParameterPanel(Repository reportDeal) {
		// The panel shows unless __pi__ equals "false"; an absent parameter means shown.
		return !ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(reportDeal.getHttpServletReques(), "__pi__"),
				"false");
	}

	/**
	 * 文件过滤
	 * 
	 */
	private static FileNode[] filterAndSortFile(FileNode[] files, String type) {
		List tempList = new ArrayList();
		// The type is matched by substring, so a value containing both "cpt" and "frm" enables
		// both filters; directories pass either way.
		boolean isFrm = type.indexOf("frm") > -1;
		boolean isCpt = type.indexOf("cpt") > -1;
		for (int i = 0; i < files.length; i++) {
			if (needToAddNode(isCpt, isFrm, files, i)) {
				tempList.add(files[i]);
			}
		}
		// Copies the kept nodes into an array of exactly that size for sorting.
		FileNode[] ret = new FileNode[tempList.size()];
		int index = 0;
		for (Iterator iter = tempList.iterator(); iter.hasNext();) {
			ret[index++] = (FileNode) iter.next();
		}

		// Directories sort before files and each group by lower-cased name, e.g. [b.cpt, Dir,
		// a.cpt] becomes [Dir, a.cpt, b.cpt].
		Arrays.sort(ret, new Comparator() {
			public int compare(Object o1, Object o2) {
				if (!(o1 instanceof FileNode) || !(o1 instanceof FileNode)) {
					return -1;
				}
				FileNode f1 = (FileNode) o1;
				FileNode f2 = (FileNode) o2;

				int result;
				if (f1.isDirectory()) {
					result = f2.isDirectory() ? f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase()) : -1;
				} else {
					result = f2.isDirectory() ? 1 : f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
				}
				return result;
			}
		});

		return ret;
	}

	/**
	 * 判断是否需要添加节点
	 * 
	 */
	private static boolean needToAddNode(boolean isCpt, boolean isFrm, FileNode[] files, int i) {
		return files[i].isDirectory() || (isCpt && CPTFILTER.accept(files[i])) || (isFrm && FRMFILTER.accept(files[i]));
	}

	/**
	 * Delegates unchanged to getReportletsOfCurrentEnv with the same arguments.
	 */
	public static JSONArray getAllReportletsOfCurrentEnv(String subPath, IdGenerator idGenerator, String type) {
		return getReportletsOfCurrentEnv(subPath, idGenerator, type);
	}

	/**
	 * Builds the tree by recursing into each directory; a listing failure is logged and gives an
	 * empty array.
	 */
	public static JSONArray getReportletsOfCurrentEnv(String subPath, IdGenerator idGenerator, String type) {
		JSONArray ja = new JSONArray();

		FileNode[] files = null;
		try {
			files = FRContext.getCurrentEnv().listFile(subPath);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		if (files == null || files.length == 0) {
			return ja;
		}

		files = filterAndSortFile(files, type);

		for (int i = 0; i < files.length; i++) {
			FileNode fn = files[i];
			// Strips "reportlets" and the following separator, 11 characters, so
			// "reportlets/demo/a.cpt" becomes "demo/a.cpt".
			String path = fn.getEnvPath().substring("reportlets".length() + 1);
			JSONObject jo4file = new JSONObject();
			// The object is appended before it is filled, so a JSONException still leaves a
			// partial entry in the array.
			ja.put(jo4file);
			try {
				// Ids come from one shared generator depth-first, so a directory's children get
				// ids before its later siblings.
				jo4file.put("id", idGenerator.generateId());
				jo4file.put("text", fn.getName());
				jo4file.put("path", path);
				jo4file.put("complete", true);
				jo4file.put("isexpand", false);
				if (fn.isDirectory()) {
					jo4file.put("hasChildren", true);

					// The recursion is given the full env path, not the stripped one stored in
					// "path".
					jo4file.put("ChildNodes", getReportletsOfCurrentEnv(fn.getEnvPath(), idGenerator, type));
				}
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}

		return ja;
	}

	// 延迟加载的com.fr.report.Report类
	static Class reportClass;

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause, so
	 * callers need no checked handling.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
		}
	}
}
