/*
 * Decides how a template workbook is executed and shown on the web, mostly by the request's "op"
 * parameter. Each policy subclass ties a TemplateWorkBook execute method to a panel type, a
 * page-by-page flag, toolbar managers, panel configuration JSON and a license check. The first
 * getInstance tries the shared op values in getCommonPolicy, then write, form and sheet, and then
 * chooses a paged or non-paged policy from "__bypagesize__". The second getInstance picks from the
 * type of an already-built ResultWorkBook. Toolbars and listeners are taken from the session's
 * context book first, then from the global ReportWebAttr in ConfigManager, and toolbars finally
 * from a built-in default.
 */
package com.fr.web.core;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.FRCoreContext;
import com.fr.general.VT4FR;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.analysis.AnalyWorkBook;
import com.fr.main.page.PageWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.page.pageset.PageSetChain;
import com.fr.report.core.ReportUtils;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebView;
import com.fr.report.web.WebWrite;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.utils.WebUtils;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * None of the policies shown keeps fields; each getInstance call constructs a new one.
 */
public abstract class ShowWorkBookPolicy implements Serializable, Cloneable {

    /**
     * 页面
     */
    public static final String PANEL_TYPE_PAGE = "page";

    /**
     * 查看
     */
    public static final String PANEL_TYPE_VIEW = "view";
    /**
     * Policy4Form returns this panel type, and getInstance picks Policy4Form for op "form" as well
     * as op "sheet".
     */
    public static final String PANEL_TYPE_FORM = "form";
    public static final String PANEL_TYPE_SHEET = "sheet";
    /**
     * 填报
     */
    public static final String PANEL_TYPE_WRITE = "write";

    /**
     * 编辑
     */
    public static final String PANEL_TYPE_EDIT = "edit";

    /**
     * 预览
     */
    public static final String PANEL_TYPE_PREVIEW = "preview";
    /**
     * 数据分析
     */
    public static final String PANEL_TYPE_ANALYSIS = "analysis";

    /**
     * BI
     */
    public static final String PANEL_TYPE_BI = "bi";


    /**
     * 产生结果工作簿
     *
     * @param wb 模板
     * @param m  参数map
     * @return 返回结果
     */
    public abstract ResultWorkBook show(TemplateWorkBook wb, Map m);


    /**
     * 展示类型
     *
     * @return 页面类型
     */
    public abstract String panelType();

    /**
     * 是否是分页展示
     *
     * @return 是否分页
     */
    public abstract boolean isPageByPage();

    /**
     * Page, Form and Edit return true unconditionally; Write and View, with View's subclasses
     * Analysis and BI, need both an available license and the matching feature.
     */
    public abstract boolean isLicSupported();

    /**
     * return page page set of the work book.
     * May be subclass overrides it
     *
     * @param workBook 结果工作簿
     * @return 生成分页集合
     */
    public PageSetChain getPageSet(ResultWorkBook workBook) {
        // The default page set is built from paper settings read from the workbook;
        // Policy4PageNoPBP, Policy4BI and Policy4Edit pass null instead. A null workbook yields
        // null.
        return workBook == null ? null : workBook.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(workBook));
    }

    /**
     * 返回配置的面板信息
     */
    public JSONObject panelConfig(Repository ctx) throws JSONException {
        // The base gives an empty object, which subclass overrides take from super and add keys
        // to.
        return new JSONObject();
    }


    /**
     * Return toolbar managers depends on panel type.
     */
    public abstract ToolBarManager[] toolbarManagers(Repository ctx);


    /**
     * Precedence example: op "view" is settled by getCommonPolicy; op "write" falls past it to
     * Policy4Write; no op with "__bypagesize__" of "FALSE" (case ignored) gives Policy4PageNoPBP;
     * any other value, or none, gives Policy4Page.
     */
    public static ShowWorkBookPolicy getInstance(HttpServletRequest req, Reportlet reportlet) {
        String op = req.getParameter("op");
        ShowWorkBookPolicy pol = getCommonPolicy(op);

        if (pol == null) {
            if ("write".equals(op)) {
                pol = new Policy4Write();
            } else if ("form".equals(op)
                    || "sheet".equals(op)) {
                pol = new Policy4Form();
            } else {
                String byPage = WebUtils.getHTTPRequestParameter(req, "__bypagesize__");
                if ("false".equalsIgnoreCase(byPage)) {
                    pol = new Policy4PageNoPBP();
                } else {
                    pol = new Policy4Page();
                }
            }
        }

        return pol;
    }

    /**
     * Chooses by result type. For a PageWorkBook only "__bypagesize__" matters; for an
     * AnalyWorkBook only op matters ("edit" gives Policy4Edit, anything else Policy4View); every
     * other type, null included, gives Policy4Page.
     */
    public static ShowWorkBookPolicy getInstance(HttpServletRequest req, ResultWorkBook result, Resultlet resultlet) {
        ShowWorkBookPolicy pol;
        if (result instanceof PageWorkBook) {
            String byPage = WebUtils.getHTTPRequestParameter(req, "__bypagesize__");
            if ("false".equalsIgnoreCase(byPage)) {
                pol = new Policy4PageNoPBP();
            } else {
                pol = new Policy4Page();
            }
        } else if (result instanceof AnalyWorkBook) {
            // 分析操作
            String op = req.getParameter("op");
            if ("edit".equals(op)) {
                pol = new Policy4Edit();
            } else {
                pol = new Policy4View();
            }
        } else {
            pol = new Policy4Page();
        }
        return pol;
    }

    /**
     * Returns null for any other op, null included, so the caller goes on to its own checks.
     */
    private static ShowWorkBookPolicy getCommonPolicy(String op) {
        ShowWorkBookPolicy pol = null;


        if ("view".equals(op)) {
            pol = new Policy4View();
        } else if ("edit".equals(op)) {
            pol = new Policy4Edit();
        } else if ("simplesheet".equals(op)) {
            pol = new Policy4SimpleSheet();
        } else if ("analysis".equals(op)) {
            pol = new Policy4Analysis();
        } else if ("bi".equals(op)) {
            pol = new Policy4BI();
        }

        return pol;
    }


    // 分页执行策略

    public static class Policy4Page extends ShowWorkBookPolicy {

        public ResultWorkBook show(TemplateWorkBook wb, Map m) {
            // Paged display uses the plain execute, unlike the write, form and analysis variants.
            return wb.execute(m);
        }

        public ToolBarManager[] toolbarManagers(Repository ctx) {
            // Three-level fallback: the template's own toolbars (index 0), then the global WebPage
            // toolbars, then one default toolbar, so the result is never null.
            ToolBarManager[] toolBars = getDefineToolBars(ctx);

            if (toolBars == null) {
                ReportWebAttr wAttr = (ReportWebAttr) ConfigManager.getInstance()
                        .getGlobalAttribute(ReportWebAttr.class);

                if (wAttr != null) {
                    WebPage webPage = wAttr.getWebPage();
                    if (webPage != null) {
                        toolBars = webPage.getToolBarManagers();
                    }
                }
            }

            if (toolBars == null) {
                toolBars = new ToolBarManager[] {ToolBarManager.createDefaultToolBar()};
            }

            return toolBars;
        }

        protected ToolBarManager[] getDefineToolBars(Repository ctx) {
            // Casts the repository's session to ReportSessionIDInfor, so it needs that kind of
            // session; subclasses can override this to supply other toolbars.
            return ReportUtils.getToolBarFromWorkBook(((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(ctx)).getContextBook(), 0);
        }

        public String panelType() {
            return PANEL_TYPE_PAGE;
        }

        public boolean isPageByPage() {
            return true;
        }

        public JSONObject panelConfig(Repository ctx) throws JSONException {
            JSONObject jo = null;
            try {
                jo = super.panelConfig(ctx);
            } catch (JSONException exp) {
                FRContext.getLogger().error(exp.getMessage());
            }

            ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(ctx);

            // The template's own attributes win only when they include a WebPage; otherwise the
            // global ReportWebAttr is used.
            ReportWebAttr wAttr = sessionIDInfor.getContextBook().getReportWebAttr();
            if (wAttr == null || wAttr.getWebPage() == null) {
                wAttr = (ReportWebAttr) ConfigManager.getInstance()
                        .getGlobalAttribute(ReportWebAttr.class);
            }

            if (wAttr != null && wAttr.getWebPage() != null) {
                WebPage webPage = wAttr.getWebPage();
                // "autoScale" is written only when enabled, so a client sees the key missing
                // rather than false.
                if (webPage.isAutoScaleWhenEmbeddedInIframe()) {
                    jo.put("autoScale", true);
                }
                JSONArray listener = webPage.createJSONListener(ctx);

                if (listener != null) {
                    // A failure to store listeners is logged and the object is still returned,
                    // unlike the "autoScale" put, which can throw to the caller.
                    try {
                        jo.put("listeners", listener);
                    } catch (JSONException exp) {
                        FRContext.getLogger().error(exp.getMessage());
                    }
                }
            }

            return jo;
        }

        public String toString() {
            // The toString strings name the execute mode of each policy.
            return "execute";
        }

        @Override
        public boolean isLicSupported() {
            return true;
        }
    }

    /**
     * Reuses Policy4Page's execution, toolbars and panel config, and changes only the page set (no
     * paper settings) and the page-by-page flag; it is chosen when "__bypagesize__" is "false".
     */
    public static final class Policy4PageNoPBP extends ShowWorkBookPolicy.Policy4Page {

        public PageSetChain getPageSet(ResultWorkBook workBook) {
            return workBook == null ? null : workBook.generateReportPageSet(null);
        }

        public boolean isPageByPage() {
            return false;
        }
    }

    public static class Policy4Form extends ShowWorkBookPolicy {

        public ResultWorkBook show(TemplateWorkBook wb, Map m) {
            // Form and sheet requests run through execute4Form.
            return wb.execute4Form(m);
        }

        public ToolBarManager[] toolbarManagers(Repository ctx) {
            // An empty array, not null, so form panels get no toolbars.
            return new ToolBarManager[0];
        }

        public String panelType() {
            return PANEL_TYPE_FORM;
        }

        public String toString() {
            return "execute4form";
        }

        public boolean isPageByPage() {
            return true;
        }

        @Override
        public boolean isLicSupported() {
            return true;
        }
    }

    /**
     * Shares form execution and empty toolbars and only reports "simplesheet", a literal with no
     * matching constant.
     */
    public static final class Policy4SimpleSheet extends Policy4Form {

        @Override
        public String panelType() {
            return "simplesheet";
        }

        public String toString() {
            return "execute4simplesheet";
        }
    }

    // 普通填报 op="write"

    public static final class Policy4Write extends ShowWorkBookPolicy {

        public ResultWorkBook show(TemplateWorkBook wb, Map m) {
            return wb.execute4Write(m);
        }

        public ToolBarManager[] toolbarManagers(Repository ctx) {
            // Write uses toolbar index 1 (page uses 0, view 2), then the global WebWrite toolbars,
            // then the default write toolbar.
            ToolBarManager[] toolBars = ReportUtils.getToolBarFromWorkBook(((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(ctx)).getContextBook(), 1);

            if (toolBars == null) {
                ReportWebAttr wAttr = (ReportWebAttr) ConfigManager.getInstance()
                        .getGlobalAttribute(ReportWebAttr.class);

                if (wAttr != null) {
                    WebWrite write = wAttr.getWebWrite();
                    if (write != null) {
                        toolBars = write.getToolBarManagers();
                    }
                }
            }

            if (toolBars == null) {
                toolBars = new ToolBarManager[] {ToolBarManager.createDefaultWriteToolBar()};
            }
            return toolBars;
        }

        public String panelType() {
            return PANEL_TYPE_WRITE;
        }

        public String toString() {
            return "execute4write";
        }


        public boolean isPageByPage() {
            return true;
        }


        public JSONObject panelConfig(Repository ctx) throws JSONException {
            // JSONException from here or from put propagates to the caller instead of being logged
            // as in Policy4Page.
            JSONObject jo = super.panelConfig(ctx);
            ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(ctx);
            ReportWebAttr wAttr = sessionIDInfor.getContextBook().getReportWebAttr();
            // The template's attributes are used only when they include a WebWrite; otherwise the
            // global ones are read.
            if (wAttr == null || wAttr.getWebWrite() == null) {
                wAttr = (ReportWebAttr) ConfigManager.getInstance()
                        .getGlobalAttribute(ReportWebAttr.class);
            }

            if (wAttr != null && wAttr.getWebWrite() != null) {
                WebWrite write = wAttr.getWebWrite();
                JSONArray listener = write.createJSONListener(ctx);
                if (listener != null) {
                    jo.put("listeners", listener);
                }
                if (write.getSelectedColor() != null) {
                    jo.put("selectedColor", write.getColor());
                }
            }

            return jo;
        }

        @Override
        public boolean isLicSupported() {
            // Both conditions must hold: license bytes that VT4FR accepts and support for the
            // online write feature.
            return VT4FR.isLicAvailable(FRCoreContext.getBytes()) && VT4FR.ONLINE_WRITE.support();
        }

    }


    public static class Policy4View extends ShowWorkBookPolicy {

        public String panelType() {
            return PANEL_TYPE_VIEW;
        }

        public ResultWorkBook show(TemplateWorkBook wb, Map m) {
            // View, like Edit, runs through execute4Analysis.
            return wb.execute4Analysis(m);
        }

        public JSONObject panelConfig(Repository ctx) throws JSONException {
            JSONObject jo = super.panelConfig(ctx);
            ReportSession sessionIDInfor = (ReportSession) RepositoryHelper.getSessionIDInfor(ctx);
            ReportWebAttr wAttr = sessionIDInfor.getContextBook().getReportWebAttr();
            // The template's attributes are used only when they include a WebView; otherwise the
            // global ones are read.
            if (wAttr == null || wAttr.getWebView() == null) {
                wAttr = (ReportWebAttr) ConfigManager.getInstance()
                        .getGlobalAttribute(ReportWebAttr.class);
            }
            if (wAttr != null && wAttr.getWebView() != null) {
                JSONArray listener = wAttr.getWebView().createJSONListener(ctx);

                if (listener != null) {
                    jo.put("listeners", listener);
                }
            }
            return jo;
        }


        public ToolBarManager[] toolbarManagers(Repository ctx) {
            // Toolbar index 2, then the global WebView toolbars, then the default view toolbar.
            ToolBarManager[] toolBars = ReportUtils.getToolBarFromWorkBook(((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(ctx)).getContextBook(), 2);

            if (toolBars == null) {
                ReportWebAttr wAttr = (ReportWebAttr) ConfigManager.getInstance()
                        .getGlobalAttribute(ReportWebAttr.class);

                if (wAttr != null) {
                    WebView view = wAttr.getWebView();
                    if (view != null) {
                        toolBars = view.getToolBarManagers();
                    }
                }
            }

            if (toolBars == null) {
                toolBars = new ToolBarManager[] {ToolBarManager.createDefaultViewToolBar()};
            }

            return toolBars;
        }

        public String toString() {
            return "execute4view";
        }


        public boolean isPageByPage() {
            return true;
        }

        @Override
        public boolean isLicSupported() {
            // Needs the data analysis feature; Policy4Analysis and Policy4BI inherit this check.
            return VT4FR.isLicAvailable(FRCoreContext.getBytes()) && VT4FR.DATA_ANALYSIS.support();
        }
    }

    // 分析操作 op="analysis"

    public static final class Policy4Analysis extends Policy4View {

        /**
         * Only the panel type changes; execution, toolbars, page set and license check come from
         * Policy4View.
         */
        public String panelType() {
            return PANEL_TYPE_ANALYSIS;
        }
    }

    public static final class Policy4BI extends Policy4View {
        @Override
        public String panelType() {
            return PANEL_TYPE_BI;
        }

        @Override
        public PageSetChain getPageSet(ResultWorkBook workBook) {
            // BI also drops the paper settings when building the page set.
            return workBook == null ? null : workBook.generateReportPageSet(null);
        }
    }

    // Form Edit 操作 op="edit"

    public static final class Policy4Edit extends ShowWorkBookPolicy {

        public String panelType() {
            return PANEL_TYPE_EDIT;
        }

        public PageSetChain getPageSet(ResultWorkBook workBook) {
            // Edit builds its page set without paper settings, like Policy4PageNoPBP.
            return workBook == null ? null : workBook.generateReportPageSet(null);
        }


        public String toString() {
            return "execute4edit";
        }


        public boolean isPageByPage() {
            return true;
        }


        public ResultWorkBook show(TemplateWorkBook wb, Map m) {
            return wb.execute4Analysis(m);
        }


        public ToolBarManager[] toolbarManagers(Repository ctx) {
            // Returns null rather than an empty array, unlike Policy4Form.
            return null;
        }

        @Override
        public boolean isLicSupported() {
            return true;
        }
    }
}
