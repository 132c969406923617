/*
 * Keeps one user's BI design session: the widgets parsed into a BIReport, the workbooks rendered
 * from them, and the user's row-level access rules. The constructor loads the packages the user
 * may use and turns their filter settings into a map from column key to UserRightFilter via
 * parseUserRightMap. createUserRightFilterColumnKey then builds column keys carrying those filters
 * as indexes, and caches them per target key. writeSheetContent renders every widget to HTML
 * through createTagByWorkBook, which also stores each executed workbook by widget name for later
 * export lookup. A lazily built display workbook answers the report-session queries, and parsing
 * new report JSON drops it so it is rebuilt on next access.
 */
package com.fr.bi.design.session;

import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.calculator.filter.NumberTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.StringTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.TimeDeltraTargetFilter;
import com.fr.bi.cube.engine.calculator.filter.TimeTargetFilter;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITimeDeltraColumnKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.UserRightColumnKey;
import com.fr.bi.cube.engine.store.UserRightDateDeltraColumnKey;
import com.fr.bi.cube.engine.store.filter.UserRightFilter;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.BITimeDeltraColumn;
import com.fr.bi.report.BIReport;
import com.fr.bi.report.cell.BICellWriter;
import com.fr.data.TableDataSource;
import com.fr.fs.control.UserControl;
import com.fr.general.LogDuaration;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.analysis.AnalyRWorkBook;
import com.fr.main.bianalysis.BIAnalyResultWorkBook;
import com.fr.main.impl.BIWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultReport;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.html.Tag;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSession;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serializable session state; the two transient fields are caches that are restored or recomputed
 * after deserialization.
 */
public class BIDesignSessionIDInfo extends SessionIDInfor implements
        ReportSession, LogDuaration {
    private static final long serialVersionUID = 2123121513421L;
    private ShowWorkBookPolicy policy = new ShowWorkBookPolicy.Policy4BI();
    /**
     * Display workbook, created lazily by initBook2Show and set to null whenever the report JSON
     * changes.
     */
    private ResultWorkBook book2Show;
    
    private BIWeblet let;
    // 同时放上widget和对应的workbook，workbook可以考虑用作缓存
    private BIReport report = new BIReport();
    // 记录下控件名对应的绑定设置
    private Map bindSettingMap = new Hashtable();

    private boolean showAllValue = true;// 权限管理时点击叹号显示的当前字段的值

    // 权限管理,存储在内存中
    private long userId;
    /**
     * Column key to the combined filter for that column; only filters that do not show every value
     * are kept here (see parseUserRightMap).
     */
    private Map currentUserRightFilterMap = new HashMap();
    /**
     * Cache from target key to the column keys built for it; transient, so readObject recreates it
     * empty.
     */
    private transient Map userRightCKIndexMap = new ConcurrentHashMap();
    /**
     * Cached hash of the filter map, where 0 means not yet computed.
     */
    private transient int filterHashCode = 0;
    /**
     * Names of the data packages this user may design with, loaded in the constructor.
     */
    private Set allAvailablePacks = new HashSet();

    /**
     * Default deserialization leaves the transient cache null, so it is replaced with an empty map
     * here; filterHashCode comes back as 0 and is recomputed on first use.
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        in.defaultReadObject();
        userRightCKIndexMap = new ConcurrentHashMap();
    }

    /**
     * @param showAllValue
     *            the showAllValue to set
     */
    public void setShowAllValue(boolean showAllValue) {
        this.showAllValue = showAllValue;
    }

    /**
     * @return the showAllValue
     */
    public boolean isShowAllValue() {
        return showAllValue;
    }

    /**
     * The super manager passes for every name; other users pass only for packages loaded at
     * construction.
     */
    public boolean isPackAvailableForDesign(String name) {
        // 超级管理员获取所有的数据包
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        return allAvailablePacks.contains(name);
    }

    /**
     * Returns, from the cache when possible, one user-right column key per filtered column that
     * relates to the target's table. For each filtered column, CubeUtils gives the relation paths
     * to the target, and columns with no path (null) are skipped. With several paths, the filter's
     * indexes over all paths are ORed, so a row allowed through any path is allowed. Time filters
     * also carry their start and end.
     */
    public ColumnKey[] createUserRightFilterColumnKey(BITargetKey tk) {
        ColumnKey[] columnKeys = (ColumnKey[]) userRightCKIndexMap.get(tk);
        if (columnKeys == null) {
            List<ColumnKey> ck = new ArrayList<ColumnKey>();
            for (
                    Iterator iter = currentUserRightFilterMap.entrySet()
                            .iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                ColumnKey columnKey = (ColumnKey) entry.getKey();
                BITableRelation[][] relationList = CubeUtils
                        .createNewRelationList(columnKey, tk.createKey());
                if (relationList == null) {
                    continue;
                }
                UserRightFilter filter = (UserRightFilter) entry.getValue();
                GroupValueIndex userRightIndex = null;
                for (BITableRelation[] relations : relationList) {
                    // The relation list is set on the key object held in the filter map, so after
                    // the loop that key holds the last path.
                    columnKey.setRelationList(relations);
                    GroupValueIndex temp = filter.createIndex(columnKey, tk);
                    if (userRightIndex == null) {
                        userRightIndex = temp;
                        continue;
                    } else {
                        userRightIndex = userRightIndex.OR(temp);
                    }
                }
                if (filter instanceof TimeTargetFilter) {
                    TimeTargetFilter filter2 = (TimeTargetFilter) filter;
                    UserRightColumnKey userRightColumnKey = new UserRightDateDeltraColumnKey(
                            columnKey, getFilterHashCode(), userRightIndex,
                            filter2.getStart(), filter2.getEnd());
                    ck.add(userRightColumnKey);
                } else {
                    UserRightColumnKey userRightColumnKey = new UserRightColumnKey(
                            columnKey, getFilterHashCode(), userRightIndex);
                    ck.add(userRightColumnKey);
                }
            }
            columnKeys = ck.toArray(new ColumnKey[ck.size()]);
            // The cached result, an empty array included when no filter applies, stays until
            // parseUserRightMap clears the cache.
            userRightCKIndexMap.put(tk, columnKeys);
        }
        return columnKeys;
    }

    /**
     * Lazily hashes the filter map. If the hash really is 0, as for an empty HashMap, it is
     * recomputed on each call and gives the same value.
     */
    private int getFilterHashCode() {
        if (this.filterHashCode == 0) {
            filterHashCode = currentUserRightFilterMap.hashCode();
        }
        return this.filterHashCode;
    }

    @SuppressWarnings("rawtypes")
    public void parseUserRightMap(Iterator<JSONObject> it) throws Exception {
        Map<ColumnKey, UserRightFilter> tempMap = new HashMap<ColumnKey, UserRightFilter>();
        while (it.hasNext()) {
            JSONObject jo = it.next();
            // Entries whose statistics_element is not a JSON object get no column key and are
            // ignored.
            Object obj = jo.get("statistics_element");
            ColumnKey ckField = null;
            if (obj instanceof JSONObject) {
                // The labelled block lets the time-delta branch skip the plain-column parsing
                // below it.
                es: {
                    JSONObject jsonObject = (JSONObject) obj;
                    // A first_field_name marks a time-delta column; its unit, if given, is read
                    // from the outer entry, not from the column object.
                    if (jsonObject.has("first_field_name")) {
                        BITimeDeltraColumn dateDeltraColumn = new BITimeDeltraColumn();
                        dateDeltraColumn.parseJSON(jsonObject);
                        BITimeDeltraColumnKey columnKey = (BITimeDeltraColumnKey) dateDeltraColumn
                                .createColumnKey();
                        if (jo.has("unit")) {
                            columnKey.setUnit(jo.getInt("unit"));
                        }
                        ckField = columnKey;
                        break es;
                    }
                    BIDataColumn column = new BIDataColumn();
                    column.parseJSON(jsonObject);
                    ckField = column.createColumnKey();
                }
            }
            UserRightFilter filter = null;
            // The shape of the range picks the filter type: an array gives a string filter, an
            // object with start or end gives a time filter, and an object with smallSide gives a
            // time-delta or number filter depending on the column key. Any other shape leaves
            // filter null and the entry is dropped.
            if (ckField != null && jo.has("range")) {
                Object range = jo.get("range");
                if (range instanceof JSONArray) {
                    filter = new StringTargetFilter();
                } else if (range instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) range;
                    if (jsonObject.has("start") || jsonObject.has("end")) {
                        filter = new TimeTargetFilter();
                    } else if (jsonObject.has("smallSide")) {
                        if (ckField instanceof BITimeDeltraColumnKey) {
                            filter = new TimeDeltraTargetFilter();
                        } else {
                            filter = new NumberTargetFilter();
                        }
                    }
                }
                if (filter != null) {
                    // The filter is parsed with this session's userId.
                    filter.parseJSON(jo, userId);
                }
            }
            if (ckField != null && filter != null) {
                // The new filter is ANDed with the one already stored for this column, which is
                // null for the first entry. Two entries on one column therefore both have to be
                // met.
                tempMap.put(ckField,
                        filter.AND(tempMap.get(ckField)));
            }
        }
        // A new map is assigned rather than the old one cleared.
        currentUserRightFilterMap = new HashMap();
        for (Iterator iterator = tempMap.entrySet()
                .iterator(); iterator.hasNext();) {
            Map.Entry<ColumnKey, UserRightFilter> entry = (Map.Entry<ColumnKey, UserRightFilter>) iterator
                    .next();
            ColumnKey key = entry.getKey();
            UserRightFilter filter = entry.getValue();
            // Filters that show every value restrict nothing and are left out.
            if (!filter.isAllShow()) {
                currentUserRightFilterMap.put(key, filter);
            }
        }
        // .....................摘要目前总是要更新的~
        userRightCKIndexMap.clear();
        // Reset together with the cache so the next key build rehashes the new filter map.
        filterHashCode = 0;

    }

    /**
     * Loads the user's packages and filters before the session is used. Any failure is rethrown as
     * a RuntimeException, so construction fails instead of returning a session without rights.
     * updateTime runs last.
     */
    public BIDesignSessionIDInfo(String remoteAddress, BIWeblet let, long userID) {
        this.remoteAddress = remoteAddress;
        this.parameterMap4Execute = com.fr.script.CalculatorMap
                .createEmptyMap();
        this.let = let;
        this.userId = userID;
        try {
            allAvailablePacks = BIBusiPackManager.getInstance()
                    .loadAllAvailablePackages(userID);
            parseUserRightMap(BIBusiPackManager.getInstance()
                    .getUserFilterValuesIterator(userID, allAvailablePacks));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        updateTime();
    }

    public BIWeblet getBIWeblet() {
        return this.let;
    }

    public String getWebTitle() {
        return "FBI-NEW";
    }

    /**
     * Clears the calculator's thread-saved name space, frees the display workbook and drops all
     * cached export workbooks.
     */
    public void release() {
        com.fr.script.Calculator.putThreadSavedNameSpace(null);
        releaseShowBook();
        allBooks.clear();
    }

    /**
     * This session supplies no table data source and no template definition, so both getters
     * return null.
     */
    public TableDataSource getTableDataSource() {
        return null;
    }

    public TemplateWorkBook getWorkBookDefine() {
        return null;
    }

    /**
     * Only ColumnRowRange objects are resolved, against the first element case of the first report
     * in the display workbook. Anything else, or a report with no element case, yields null.
     */
    protected Object resolveVariable(Object obj, CalculatorProvider calcuator) {
        if (obj instanceof ColumnRowRange) {
            // 展开区域默认第一个sheet
            ResultWorkBook book = getWorkBook2Show();
            Iterator iterator = book.getResultReport(0).iteratorOfElementCase();
            if (iterator.hasNext()) {
                ElementCase elementCase = (ElementCase) iterator.next();
                return SimpleColumnRowNameSpace.resolveColumnRowRange(
                        (ColumnRowRange) obj, elementCase);
            }
        }
        return null;
    }

    public void setBindWidgeValue(String widgetName, Map bindSetting) {
        synchronized (this.bindSettingMap) {
            this.bindSettingMap.put(widgetName, bindSetting);
        }
    }

    public Map getBindWidgetValue(String name) {
        synchronized (this.bindSettingMap) {
            return (Map) this.bindSettingMap.get(name);
        }
    }

    public void removeBindWidgetValue(String name) {
        synchronized (this.bindSettingMap) {
            this.bindSettingMap.remove(name);
        }
    }

    /**
     * Builds a workbook with the session's execution parameters and one empty poly sheet named
     * "bi". The null check runs under the lock, so two concurrent callers cannot both build one.
     */
    private synchronized void initBook2Show() {
        if (this.book2Show == null) {
            AnalyRWorkBook wb = new AnalyRWorkBook(
                    this.getParameterMap4Execute());
            wb.addReport("bi", new AnalyPolySheet());
            book2Show = wb;
        }
    }

    /**
     * Reads reportIndex from the request; Integer.parseInt throws NumberFormatException when it is
     * missing or not a number. Renders every widget into one sheet-container div, writes it to the
     * response and closes the writer.
     */
    public void writeSheetContent(HttpServletRequest req,
            HttpServletResponse res) throws Exception {
        // 写出当前的report
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(
                req, "reportIndex"));
        ReportRepositoryDeal blobDeal = new ReportRepositoryDeal(req, this,
                96);

        Tag divTag = new Tag("div");
        divTag.cls("sheet-container");
        // Each widget gets a new workbook from report.createWorkBook, built with this session's
        // ID.
        int size = report.getWidgetsCount();
        for (int i = 0; i < size; i++) {
            divTag.sub(createTagByWorkBook(report.getWidgetName(i),
                    report.createWorkBook(i, sessionID),
                    blobDeal, reportIndex));
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(divTag.toString());
        writer.flush();
        writer.close();

    }

    /**
     * Executes the BI workbook with the session parameters and caches the result under reportName
     * for getExportBookByName. It then renders the first block of the report at reportIndex as an
     * HTML tag, with cell-writing settings taken from report 0 of the result. The casts need a
     * BIWorkBook whose execution yields a BIAnalyResultWorkBook, otherwise a ClassCastException is
     * thrown.
     */
    public Tag createTagByWorkBook(String reportName, TemplateWorkBook workbook,
            Repository repo, int reportIndex) {
        BIWorkBook wb = (BIWorkBook) workbook;
		ResultWorkBook creator = wb.execute4BI(getParameterMap4Execute());
        BICellWriter cellwriter = new BICellWriter(repo, reportIndex,
                ReportUtils.getReportSettings(creator.getReport(0)));
        BIAnalyResultWorkBook biAnalyResultWorkBook  = (BIAnalyResultWorkBook)creator;
        AnalyPolyBlock aBlock = (AnalyPolyBlock) biAnalyResultWorkBook.getBIAnalyReport(reportIndex).getBlock(0);
        allBooks.put(reportName, creator);
        return aBlock.getTag(HTMLWriter.getInstance(), cellwriter,
                reportIndex, repo);
    }

    /**
     * Rebuilds the display workbook when it was never built, has been released, or holds no
     * reports.
     */
    public synchronized com.fr.main.result.ResultWorkBook getWorkBook2Show() {
        if (this.book2Show == null || book2Show.getReportCount() == 0) {
            initBook2Show();
        }
        return book2Show;
    }

    public com.fr.main.FineBook getContextBook() {
        return getWorkBook2Show();
    }

    public String getCssLinks(Map attr) {
        return null;
    }

    public String getJsLinks(Map attr) {
        return null;
    }

    public ShowWorkBookPolicy getPolicy() {
        return policy;
    }

    public ResultReport getReport2Show(int index) {
        return getWorkBook2Show().getResultReport(index);
    }

    /**
     * Goes through getContextBook, so asking for the count or a name may build the display
     * workbook.
     */
    public int getReportCount() {
        return getContextBook().getReportCount();
    }

    public String getReportName(int i) {
        return getContextBook().getReportName(i);
    }

    /**
     * Only this overload locks on the report. Both overloads pass userId and set the display
     * workbook to null, so the next access rebuilds it.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        synchronized (this.report) {
            report.parseJSON(jo, false, userId);
        }
        book2Show = null;
    }

    /**
     * isTemplateWidget is passed to BIReport unchanged.
     */
    public void parseJSON(JSONObject jo, boolean isTemplateWidget)
            throws Exception {
        report.parseJSON(jo, isTemplateWidget, userId);
        book2Show = null;
    }

    public BIReport getBIReport() {
        return this.report;
    }

    // 简单的直接置空的时候没有清空reportlet中的所有数据,添加上释放的代码
    public void releaseShowBook() {
        // Table data is cleared before the reports are removed and the reference is dropped.
        if (book2Show != null) {
            book2Show.clearAllTableData();
            int count = book2Show.getReportCount();
            for (int i = 0; i < count; i++) {
                book2Show.removeReport(i);
            }
            book2Show = null;
        }
    }

    /**
     * Executed workbooks keyed by widget name, filled by createTagByWorkBook and read for export;
     * a plain HashMap with no locking.
     */
    private Map allBooks = new HashMap();

    public void clearAllBooks() {
        allBooks.clear();
    }

    public void removeBookByName(String name) {
        allBooks.remove(name);
    }

    public ResultWorkBook getExportBookByName(String name) {
        return (ResultWorkBook) allBooks.get(name);
    }

    /**
     * Duration log entries use the web title as their prefix.
     */
    public String getDuarationPrefix() {
        return getWebTitle();
    }

    public Map duarationParameters() {
        return super.duarationParameters();
    }

}
