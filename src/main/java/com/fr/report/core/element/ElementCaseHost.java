package com.fr.report.core.element;

import com.fr.base.FRContext;
import com.fr.base.FRCoreContext;
import com.fr.base.Formula;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.cache.list.IntList;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.data.TableDataSource;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Group;
import com.fr.data.impl.GroupColumnMap;
import com.fr.data.impl.GroupList;
import com.fr.data.impl.Grouper;
import com.fr.data.impl.RowsDataModel;
import com.fr.data.util.function.CurrentContextDataSetFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.VT4FR;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.data.TableDataException;
import com.fr.report.Report;
import com.fr.report.ReportHelper;
import com.fr.report.ResultECReport;
import com.fr.report.TemplateReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.element.ReportElementContext.AbstractExpander;
import com.fr.report.core.element.ReportElementContext.CellGrid;
import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.core.expand.WorkBookFactory;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.page.PageRWorkSheet;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.report.core.expand.ExpandScheduler;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import com.fr.base.Parameter;
import com.fr.base.TemplateUtils;
import com.fr.base.core.KV;
import com.fr.general.FArray;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.painter.BiasTextPainter;
import com.fr.script.CalculatorMap;
import com.fr.script.PageCalObj;
import com.fr.stable.ArrayUtils;
import com.fr.stable.UtilEvalError;

/**
 * 单元格元素群
 * Expands one element case into a result grid. The instance serves one run only: finish and
 * release set the element case, calculator, grids and helpers to null, so any later call that uses
 * them fails with a NullPointerException.
 */
public abstract class ElementCaseHost extends DataSourceCalculator {
    /**
     * 报表模板
     */
    TemplateReport templateReport;
    /**
     * 要处理的ElementCase
     */
    TemplateElementCase elementCase;
    /**
     * 过渡单元格矩阵的行数
     */
    int rowCount;
    /**
     * 过渡单元格矩阵的列数
     */
    int columnCount;
    /**
     * 包含浮动元素在内的行数
     */
    int elementIndex;
    /**
     * 包含浮动元素在内的列数
     */
    int currentIndex;
    
    /**
     * 过渡单元格元素
     */
    ElementNode[][] cellElements;
    
    /**
     * 过渡单元格对应的BEB对象
     */
    CellBox[][] bebGrid;
    
    /**
     * 各单元格的执行状态
     */
    boolean[][] cellFlags;
    
    /**
     * 最终计算结果会放入单元格
     */
    CellGrid cellCase;

    List pendingCells = new ArrayList();

    /**
     * 是否可使用高级公式功能
     */
    static boolean advancedFormulaSupported;

    Map cacheMap = new HashMap();

    static final String NAME_SEPARATOR = "_$_";

    /**
     * 扩展策略
     */
    ElementFactory bebFactory;
    /**
     * 扩展辅助对象
     */
    WorkBookFactory workBookFactory;
    /**
     * 聚合块的单元格处理
     */
    PolySheetExecuter cellAttrHelper;
    
    // 单元格Map
    Map cellMap = new HashMap();
    
    
    // 表达式工具
    ExTool exTool = new RangeExpressionTool(this);

    /**
     * Fresh identity objects used as calculator attribute keys, so they cannot equal any class or
     * string key.
     */
    static final Object owningGraphKey;
    static final Object cellStackKey;
    static final Object calcKey;
    static final Object mapKey;

    static {
        advancedFormulaSupported = true;
        // Overwrites the default with the license check result.
        advancedFormulaSupported = VT4FR.isLicAvailable(FRCoreContext.getBytes()) && VT4FR.ADVANCED_FORMULA.support();
        owningGraphKey = new Object();
        cellStackKey = new Object();
        calcKey = new Object();
        mapKey = new Object();
    }
    
    // Expansion steps, carried out by ReportElementContext.
    abstract void addSonBoxesToParents();
    abstract void linkBEBGrid();
    abstract List[] collectFormulaTraversals();
    abstract CellBox getOrCreateBEB(ElementNode node);
    abstract void expandCell(TemplateCellElement cellElement, boolean needFormulaResolve);
    abstract void sortExpandedCells(TemplateCellElement cellElement);
    abstract boolean hasSortOrder(TemplateCellElement cellElement);
    abstract void applyGroupLinks(ReportBox[] roots);
    abstract void expandFloor(CellGrid cc, boolean outputing);
    abstract ParentElement lastPE();
    abstract CellBox cellAt(ColumnRow cr, boolean isNew);

    // Cell reference resolution, used by the name spaces and the expression tool.
    protected abstract ExpandableCell[] getReferencedCells(ColumnRow items);
    protected abstract ExpandableCell[] resolveRangeCells(ColumnRowRange cell);
    protected abstract Object getAddressValue(CRAddress address);
    protected abstract Object getRowValue(ColumnRow cellName, CalculatorProvider runnable);
    protected abstract Object getDataValue(String name, TableDataColumn column);
    protected abstract Object resolveRange(ExpandScheduler box, Atom atom, String sheetID);
    public abstract TemplateReport getReport();
    protected abstract ExpandableCell[] boxesFor(ColumnRow cr, ExpandableCell be);

    /**
     * The boxes that hang under the cell along its expand direction: the boxes whose left parent
     * it is for a cell expanding top to bottom (direction 0), those whose up parent it is for one
     * expanding left to right (1); none for a cell that does not expand.
     */
    private List childBoxesOf(ExpandableCell cell) {
        CellExpandAttr attr = cell.getParentBox() == null ? null : cell.getParentBox().getTemplateCellElement().getCellExpandAttr();
        if (attr == null || attr.getDirection() == 2) {
            return null;
        }
        return attr.getDirection() == 0 ? cell.getChildBoxes() : cell.getResultBoxes();
    }

    /**
     * 对格子扩展方向上的每个子块, 把子块扩展出的格子交给listener
     */
    public void visitExpandChildren(ExpandableCell cell, ExpandListener listener) {
        List boxes = childBoxesOf(cell);
        for (int i = 0, size = boxes == null ? 0 : boxes.size(); i < size; i++) {
            ExpandableCell[] cells = ((ReportBox) boxes.get(i)).getResultBoxCE();
            if (cells != null && cells.length > 0) {
                listener.onExpand(cells);
            }
        }
    }

    /**
     * 把格子扩展方向上的每个子格交给listener
     */
    public void visitChildCells(ExpandableCell cell, DeleteListener listener) {
        List boxes = childBoxesOf(cell);
        for (int i = 0, size = boxes == null ? 0 : boxes.size(); i < size; i++) {
            ExpandableCell[] cells = ((ReportBox) boxes.get(i)).getResultBoxCE();
            for (int j = 0, len = cells == null ? 0 : cells.length; j < len; j++) {
                listener.onDelete(cells[j]);
            }
        }
    }

    public ElementNode[][] getCellElements() {
        return this.cellElements;
    }
    
    public CellBox[][] getBebGrid() {
        return this.bebGrid;
    }
    
    public ElementFactory getExpandStrategy() {
        return this.bebFactory;
    }
    
    public Map getCellMap() {
        return this.cellMap;
    }
    
    public CellGrid getCellGrid() {
        return this.cellCase;
    }
    
    public WorkBookFactory getExpandHelper() {
        return this.workBookFactory;
    }
    
    public PolySheetExecuter getExpandAdapter() {
        return this.cellAttrHelper;
    }
    
    public TemplateElementCase getElementCase() {
        return this.elementCase;
    }
    
    public ExTool getExpandTool() {
        return this.exTool;
    }
    
    public ElementCaseHost(WorkSheet elementCase, Map parameterMap) {
        this(elementCase, parameterMap, null);
    }
    
    protected ElementCaseHost(WorkSheet elementCase, Map parameterMap, WorkBookFactory workBookHelper) {
        super(parameterMap);
        this.initCalculator(elementCase, elementCase, parameterMap, elementCase.getBook());
        this.elementCase = elementCase;
        this.workBookFactory = workBookHelper;
        calculator.setAttribute(ElementCase.class, elementCase);
    }

    public ElementCaseHost(WorkSheet elementCase, Map parameterMap, WorkBookFactory workBookHelper, TableDataSource dataSoruce) {
    	super(parameterMap);

    	this.initCalculator(elementCase, elementCase, parameterMap, dataSoruce);
    	this.elementCase = elementCase;
    	this.workBookFactory = workBookHelper;
    	calculator.setAttribute(ElementCase.class, elementCase);
    }
    
    public ElementCaseHost(TemplateReport templateReport, PolyECBlock elementCase, Map parameterMap, PolySheetExecuter cellAttrHelper) {
        super(parameterMap);
        
        this.initCalculator(templateReport, elementCase, parameterMap, templateReport.getBook());
        this.elementCase = elementCase;
        this.cellAttrHelper = cellAttrHelper;

        calculator.setAttribute(ElementCase.class, elementCase);
    }
    
    private void initCalculator(TemplateReport tplReport, TemplateElementCase elementCase, Map parameterMap, TableDataSource dataSource) {
        this.templateReport = tplReport;
        this.calculator = Calculator.createCalculator();
        this.calculator.setAttribute(Report.class, tplReport);
        this.calculator.setAttribute(TableDataSource.class, dataSource);
        
        // Each host gets its own set, list and map, so state is never shared between hosts.
        calculator.setAttribute(owningGraphKey, this);
        calculator.setAttribute(calcKey, new HashSet());
        calculator.setAttribute(cellStackKey, new LinkedList());
        calculator.setAttribute(mapKey, new HashMap());
        calculator.setAttribute(CurrentContextDataSetFunction.CUR_DSNAME, new LinkedList());
        calculator.setAttribute(DataSourceCalculator.CUR_LIVE_RS, liveDataModelMap);
        // Cell references are pushed before parameters.
        calculator.pushNameSpace(new CellReferenceNameSpace(this));
        calculator.pushNameSpace(ParameterNameSpace.ofMap(parameterMap));
    }
    
    /**
     * 执行扩展并生成结果报表.
     * 注意, 该函数执行后会把所有成员的引用删除.
     */
    public ResultECReport execute(int reportType) {
        // The start time is carried over so the logged duration covers both expansion and result
        // building.
        long t = this.execute4Expand(reportType);
        return this.execute4ECReport(reportType, t);
    }
    
    /**
     * 进行扩展, 返回扩展开始的时间
     *
     */
    public long execute4Expand(int reportType) {
        long t = System.currentTimeMillis();
        doExpand(reportType);
        return t;
    }
    
    /**
     * 为聚合报表块生成结果
     *
     */
    public ResultBlock execute4Poly(int reportType, long t) {
        // The block is built before finish, because finish releases cellCase.
        ResultECBlock result = cellCase.createResultBlock((PolyECBlock) this.elementCase, reportType);
        this.finish(reportType, t);
        return result;
    }
    
    /**
     * 逐行遍历扩展结果, 交给runner处理.
     */
    public void run(int reportType, DocJobRunner runner) throws Exception {
        this.prepare(reportType);
        Object[] values;
        try {
            // Assumes the grid has at least one row and one column; an empty first row throws
            // ArrayIndexOutOfBoundsException before any job runs.
            values = new Object[bebGrid[0].length];
            //第一列的box组
            ReportBox[] boxes = bebGrid[0][0].getSonBoxes();
            // The same values array is passed to every doJob call and overwritten in place. A
            // runner that keeps a row must copy it.
            walkRows(boxes, bebGrid[0].length, runner, values);
        } finally {
            releaseTableData();

            // Runs even when the runner throws. It nulls bebGrid, so run cannot be repeated.
            this.release(false);
        }
    }

    private void walkRows(ReportBox[] leftBoxes, int cellColumnCount, DocJobRunner runner, Object[] values) throws Exception {
        // 遍历第一列box
        for (int j = 0; j < leftBoxes.length; j++) {
            ReportBox leftBox = leftBoxes[j];
            //第一列的每行box的单元格
            for (int k = 0; k < leftBox.resultBoxes.length; k++) {
                ExpandableCell lbe = leftBox.resultBoxes[k];
                values[0] = getCellValue(lbe);
                // With a single column, the first NULL value ends the whole walk, not just this
                // box.
                if (cellColumnCount == 1) {
                    //只有1列
                    if (values[0] != Primitive.NULL) {
                        runner.doJob(values);
                    } else {
                        //ATTENTION: 这里使用return而不是break, 是因为break仅跳出一重循环!
                        return;
                    }

                } else {
                    //有多列
                    List clildBoxesList = lbe.getChildBoxes();
                    if ( clildBoxesList != null) {
                        // Multi-column walk stops for good when the first column is NULL and has
                        // exactly one child box with one result. That is the shape of the empty
                        // placeholder that fillGroupedColumns writes when no group exists. A row
                        // whose child list is null is skipped without emitting anything.
                        if (!(values[0] == Primitive.NULL && clildBoxesList.size() == 1 && ((ReportBox) clildBoxesList.get(0)).resultBoxes.length == 1)) {
                            //第2列的box数组
                            walkColumns(clildBoxesList, 1, cellColumnCount, runner, values);
                        } else {
                            //ATTENTION: 这里使用return而不是break, 是因为break仅跳出一重循环!
                            return;
                        }
                    }
                }
            }
        }
    }
    
    private void walkColumns(List boxList, int depthCount, int cellColumnCount, DocJobRunner runner, Object[] values) throws Exception {
        for (int j = 0; j < boxList.size(); j++) {
            ReportBox leftBox = (ReportBox) boxList.get(j);
            //第depth_count列的每行box的单元格
            for (int k = 0; k < leftBox.resultBoxes.length; k++) {
                ExpandableCell lbe = leftBox.resultBoxes[k];
                values[depthCount] = getCellValue(lbe);
                if (cellColumnCount == depthCount + 1) {
                    //到最后1列
                    runner.doJob(values);
                } else {
                    //有多列
                    List clildBoxesList = lbe.getChildBoxes();
                    if (clildBoxesList != null) {
                        walkColumns(clildBoxesList, depthCount + 1, cellColumnCount, runner, values);
                    }
                }
            }
        }
    }
    
    private Object getCellValue(ExpandableCell lbe) {
        Object object = lbe.getValue();
        if (object instanceof Formula) {
            return ((Formula) object).getResult();
        } else {
            return object;
        }
    }
    
    /**
     * 构建结果报表
     *
     * @param type 执行类型
     * @param startMillis 扩展开始的时间
     * @return 结果报表
     */
    protected ResultECReport execute4ECReport(int type, long startMillis) {
        // Example of the two flags: type 0 gives (false,true), 1 gives (true,false), 2 gives
        // (true,true), 3 gives (false,false).
        ResultECReport result = cellCase.recalculateSheet((WorkSheet) this.elementCase, type, (type != 0) && (type != 3), (type != 1) && (type != 3));
        this.finish(type, startMillis);
        return result;
    }
    
    private boolean expandCells(int type, List sortCells) {
        // 0 expands by rows, 1 by columns, 2 both ways; any other type does not expand.
        if (type == 0) {
            this.bebFactory = new ElementFactory();
        } else if (type == 1) {
            this.bebFactory = new AnalysisFactory();
        } else if (type == 2) {
            this.bebFactory = new BoxElementFactory();
        } else {
            this.bebFactory = new ReportElementFactory();
        }
        
        //计算默认父格
        SheetUtils.calculateDefaultParent(this.elementCase);
        
        // Traversals are collected after default parents are set, and they are attached only once
        // both grids exist.
        List[] traversals = this.collectFormulaTraversals();
        List formulaCells = traversals[0];
        List polyCells = traversals[1];
        
        rowCount = elementCase.getRowCount();
        columnCount = elementCase.getColumnCount();
        
        // 根据浮动元素的位置扩大范围
        Iterator floatIt = elementCase.floatIterator();
        while (floatIt.hasNext()) {
            FloatElement fe = (FloatElement) floatIt.next();
            Object[] col_row = ReportHelper.calculateLastColumnAndRowOfFloatElement(elementCase, fe);
            currentIndex = Math.max(columnCount, ((Point) col_row[0]).x + 1);
            elementIndex = Math.max(rowCount, ((Point) col_row[0]).y + 1);
        }
        
        buildCellArray();
        // Sized from the template counts, not from the float-extended counts.
        cellFlags = new boolean[rowCount][columnCount];

        if (workBookFactory != null) {
            this.workBookFactory.markDependencies(formulaCells, this);
        }
        
        if (cellAttrHelper != null) {
            this.cellAttrHelper.markDependencies(polyCells, this);
        }

        // Fast expansion runs before per-cell expansion; its first flag tells expandCell whether
        // boxes are already filled.
        boolean[] booleans = tryFastExpand(type);
        boolean hasExpanded = booleans[0];

        //普通的扩展解析
        Iterator cellIt = elementCase.cellIterator();
        while (cellIt.hasNext()) {
            TemplateCellElement cell = (TemplateCellElement) cellIt.next();
            if (hasSortOrder(cell)) {
                sortCells.add(cell);
            }
            expandCell(cell, hasExpanded);
        }

        return booleans[1];
    }

    void buildCellArray() {
        //过渡单元格的扩展
        bebGrid = new CellBox[rowCount][columnCount];
        // cellElements must already hold rows, or this loop throws NullPointerException.
        for (int i = 0, len = cellElements.length; i < len; i++) {
            ElementNode[] row = cellElements[i];
            for (ElementNode cell : row) {
                getOrCreateBEB(cell);
            }
        }
    }
    
    /**
     * 预处理扩展单元格数据
     */
    private void prepare(int reportType) {
        // Run mode: expands without sorting and without building a CellGrid; the walk reads
        // bebGrid directly.
        SynchronizedLiveDataModelUtils.put(this);

        List sortCells = new ArrayList(8);
        expandCells(reportType, sortCells);
    }

    private void doExpand(int type) {
        SynchronizedLiveDataModelUtils.put(this);
        FRContext.getLogger().info(Inter.getLocText("INFO-Start_Executing_Report"));
        List sortCells = new ArrayList(8);
        boolean needSum = expandCells(type, sortCells);

        //排序要在所有扩展完成后进行
        for (int i = sortCells.size() - 1; i >= 0; i--) {
            // Iterates backwards, so the last collected cell is sorted first.
            TemplateCellElement cell = (TemplateCellElement) sortCells.get(i);
            sortExpandedCells(cell);
        }


        // 扩展完成, 生成结果单元格
        Object floor = null;
        // The result grid takes the template size, and its contents depend on whether the fast
        // path filled raw records.
        cellCase = ((ReportElementContext) this).new CellGrid(rowCount, columnCount);
        expandFloor(cellCase, needSum);
    }

    /**
     * 尝试快速分组扩展.
     * 只处理排在同一行、来自同一数据集的数据列单元格.
     *
     * @param reportType 执行类型
     * @return 第一个值表示是否进行了快速扩展, 第二个值表示是否按原始记录逐行填充
     */
    private boolean[] tryFastExpand(int reportType) {
        // retn stays {false,false} and is returned on every rejection. booleans is returned only
        // when the fast fill completed.
        boolean[] retn = new boolean[]{false, false};
        if (reportType != 0) {
            return retn;
        }
        boolean[] booleans = new boolean[]{false, false};

        Iterator cellIt = elementCase.cellIterator();

        // 如果有浮动元素
        if (elementCase.floatIterator().hasNext()) {
            // Any floating element disables the fast path.
            return retn;
        }

        ArrayList grouperList = new ArrayList();
        ArrayList columnList = new ArrayList();

        int[] startCell = new int[]{-1, -1};
        int preColumn = -1;
        String groupName = "";

        //仅允许ds排列的时候
        while (cellIt.hasNext()) {
            TemplateCellElement cell = (TemplateCellElement) cellIt.next();
            Object value = cell.getValue();

            if (cell.getValue() instanceof DSColumn) {
                groupName = collectGroupCell(cell, startCell, preColumn, groupName, booleans, grouperList, columnList, (DSColumn) value);
                // An empty name from collectGroupCell is the rejection signal.
                if (StringUtils.isEmpty(groupName)) {// 一旦发现异常情况则返回
                    return retn;
                }
                preColumn = cell.getColumn();
            } else if ((value instanceof Formula && value.toString().indexOf("ds") != -1)
                    || value instanceof ChartCollection) {
                // The text check matches any formula containing "ds" anywhere, including inside a
                // longer word such as "records", and sends the sheet to normal expansion.
                return retn;
            }
        }
        if (startCell[0] == -1 || StringUtils.isEmpty(groupName)) {
            return retn;
        }

        // 数据列个数
        int count = columnList.size();
        // Set before the remaining checks, but every later failure returns retn instead, so this
        // flag never escapes on failure.
        booleans[0] = true;
        /*
         * 得到主records对象
         */
        DataModel dm = __s_name2ResultSet(groupName);
        if (dm == DataModel.EMPTY_DATAMODEL || count == 0) {
            return retn;
        }
        /*
         * 各数据列的列序号、分组器和划分方式
         */
        int[] columns = new int[count];
        RecordGrouper[] grouper = new RecordGrouper[count];
        boolean[] divideModes = new boolean[count];
        int firstCustomGrouperIndex = -1;
        for (int i = 0; i < count; i++) {
            TableDataColumn column = (TableDataColumn) columnList.get(i);
            columns[i] = column.getColumnIndex(dm, calculator);
            RecordGrouper rgrouper = (RecordGrouper) grouperList.get(i);

            grouper[i] = rgrouper;
            if (rgrouper instanceof FunctionGrouper) {
                divideModes[i] = (((FunctionGrouper) rgrouper).getDivideMode() == 1);
            } else {
                if (firstCustomGrouperIndex == -1) {
                    // Records the index just before the first column that is not a
                    // FunctionGrouper. Because -1 is also the "unset" value, a non-function
                    // grouper at index 0 leaves the field open to be reset later. Example:
                    // groupers F,F,R give 1; R,F,R first give -1, then 1.
                    firstCustomGrouperIndex = i - 1;
                }
            }
        }
        /*
         * 判断所有列的划分方式是否相同
         */
        boolean allSameDivideMode = true;
        // The fast path needs one divide mode for all columns. true fills raw records row by row;
        // false groups them.
        boolean firstDivideMode = divideModes[0];
        for (int i = 0; i < count; i++) {
            if (divideModes[i] != divideModes[0]) {
                allSameDivideMode = false;
                break;
            }
        }
        if (allSameDivideMode && dm instanceof AbstractDBDataModel) {
            /*
             * 遍历ResultSet, 进行grouper
             */
            try {
                if (firstDivideMode) {
                    booleans[1] = firstDivideMode;
                    fillDataColumns(dm, startCell, columns);
                } else {
                    fillGroupedColumns(dm, columns, firstCustomGrouperIndex, grouper, startCell);
                }
            } catch (Exception e) {
                // Any exception during the fast fill falls back to normal per-cell expansion.
                e.printStackTrace();
                return retn;
            }
        } else {
            return retn;
        }
        return booleans;
    }

    private String collectGroupCell(TemplateCellElement cell, int[] startCell, int preColumn, String groupName, boolean[] booleans, ArrayList grouperList, ArrayList columnList, DSColumn dsColumn) {
        CellExpandAttr cea = cell.getCellExpandAttr();
        if (cea != null && cea.getDirection() == 1) {
            return "";
        }
        // 只允许排列为一行的情况
        if (startCell[0] == -1) {
            startCell[0] = cell.getRow();
            startCell[1] = cell.getColumn();
        } else if (startCell[0] != cell.getRow() || Math.abs(cell.getColumn() - preColumn) != 1) {
            // Each data column must sit in the start row, exactly one column from the previous
            // data column. Because of Math.abs, a step to the left also passes. Example: columns
            // 3,4,5 pass; columns 3,5 reject.
            return "";
        }
        if (dsColumn.isAttrNotEmpty()) {
            return "";
        }
        if (StringUtils.isEmpty(groupName)) {
            groupName = dsColumn.getDSName();
        } else if (!ComparatorUtils.equals(groupName, dsColumn.getDSName())) {
            return "";
        }
        RecordGrouper rgrouper = dsColumn.getGrouper();
        if (rgrouper instanceof CustomGrouper) {
            return "";
        }
        if (rgrouper instanceof FunctionGrouper && ((FunctionGrouper) rgrouper).isCustom()) {
            return "";
        }
        grouperList.add(rgrouper);
        columnList.add(dsColumn.getColumn());
        return groupName;
    }

    private void fillDataColumns(DataModel dm, int[] startCell, int[] columns) {
        // This local shadows the field. If getRowCount fails, it stays 0 and every column gets an
        // empty box array.
        int rowCount = 0;
        try {
            rowCount = dm.getRowCount();
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage());
        }
        int columnCount = columns.length;
        for (int col = 0; col < columnCount; col++) {
            // Only the first son box is filled, since ungrouped records all hang under one parent.
            ReportBox[] boxes = cellAt(ColumnRow.valueOf(col + startCell[1], startCell[0]), false).getSonBoxes();
            int valueptr = 0;
            IndexedBox[] tmpBoxes = new IndexedBox[rowCount];
            for (int i = 0; i < rowCount; i++, valueptr++) {
                int row = i;
                int[] index = new int[]{row};
                try {
                    Object o = dm.getValueAt(i, columns[col]);
                    // One box per record. The stored index is the record index: record 0 gets {0}.
                    // A failed read leaves a null slot.
                    tmpBoxes[valueptr] = this.bebFactory.createElementGroup(index, o, boxes[0]);
                } catch (TableDataException e) {
                    e.printStackTrace();
                }
            }
            boxes[0].setResultBoxes(tmpBoxes);
        }
    }

    private void fillGroupedColumns(DataModel dm, int[] columnArray, int firstCustomGrouper, Grouper[] rgrouper, int[] startCell) {
        AbstractDBDataModel dbdm = (AbstractDBDataModel) dm;
        Object[] array = null;
        try {
            array = dbdm.iterateResultSet4Group(columnArray, firstCustomGrouper, rgrouper);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        ArrayList lastPosList = new ArrayList();
        lastPosList.add("");
        for (int col = 0; col < array.length; col++) {
            ReportBox[] boxes = cellAt(ColumnRow.valueOf(col + startCell[1], startCell[0]), false).getSonBoxes();
            GroupColumnMap map = (GroupColumnMap) array[col];
            ArrayList curPosList = new ArrayList();
            // Parent box i lines up with the i-th key in lastPosList, so the number of boxes must
            // match the number of keys from the previous column.
            for (int i = 0; i < lastPosList.size(); i++) {
                String pos = (String) lastPosList.get(i);
                GroupList list = map.get(pos);
                if (list != null) {
                    ArrayList glist = list.getG();
                    int valueptr = 0;
                    IndexedBox[] tmpBoxes = new IndexedBox[glist.size()];
                    for (int j = 0; j < glist.size(); j++, valueptr++) {
                        Group g = (Group) glist.get(j);
                        String key = g.getValue().toString();
                        IntList iList = g.getArray();
                        int[] index = iList == null ? null : iList.toArray();
                        tmpBoxes[valueptr] = this.bebFactory.createElementGroup(index, g.getValue(), boxes[i]);
                        // The position key grows only up to firstCustomGrouper. Later columns
                        // reuse the parent key, so they group under the same prefix. Example:
                        // column 0 yields groups "A" and "B", giving keys "A" and "B"; a group "x"
                        // under "A" in column 1 gives key "A\u0001x", as the data model builds it.
                        if (firstCustomGrouper == -1 || col <= firstCustomGrouper) {
                            curPosList.add(col == 0 ? key : pos + '\u0001' + key);
                        } else {
                            curPosList.add(pos);
                        }
                    }
                    boxes[i].setResultBoxes(tmpBoxes);
                }
            }
            // When no key matched any group, every box gets one NULL placeholder, so the row walk
            // can still detect the empty case.
            if (curPosList.size() == 0) {
                for (int i = 0; i < boxes.length; i++) {
                    ExpandableCell[] tmpBoxes = new ExpandableCell[1];
                    tmpBoxes[0] = this.bebFactory.createElementGroup(new int[0], Primitive.NULL, boxes[i]);
                    boxes[i].setResultBoxes(tmpBoxes);
                }
            }
            lastPosList = curPosList;
            applyGroupLinks(boxes);
        }
    }

    private void finish(int reportType, long startMillis) {
        // 取数结束, 释放连接等资源.
        releaseTableData();

        // Types 0 and 2 drop everything. Type 3 first links son boxes and the grid, then keeps
        // them. Other types skip release.
        if (reportType == 0 || reportType == 2) {
            this.release(false);
        } else if (reportType == 3) {
            addSonBoxesToParents();
            linkBEBGrid();

            this.release(true);
        }

        long endMillis = System.currentTimeMillis();
        FRContext.getLogger().info(Inter.getLocText("INFO-End_Executing_Report") + "\t" + Inter.getLocText("INFO-Time_Taken") + ":" + (endMillis - startMillis) + "ms!");
    }
    
    /**
     * 释放执行过程中持有的引用
     * @param isMap 为真时保留结果单元格之间的父子关系
     */
    private void release(boolean isMap) {
        // When isMap is true, bebGrid and cellMap survive; cellCase is always dropped.
        this.elementCase = null;
        this.calculator = null;
        this.parameterMap = null;

        this.cellElements = null;
        this.cellFlags = null;

        //非Map模式下断开结果单元格的父子关系
        if (!isMap && cellCase != null) {
            for (int i = 0, parentRowCount = cellCase.cells.length; i < parentRowCount; i++) {
                for (int j = 0, parentColumnCount = cellCase.cells[i].length; j < parentColumnCount; j++) {
                    ExpandableCell bbe = cellCase.cells[i][j];
                    // A slot clears the parent only when it holds its own origin cell, so an
                    // element shared by several slots is cleared once.
                    if (bbe != null && bbe.getColumn() == j && bbe.getRow() == i) {
                        bbe.setParentBox(null);
                    }
                }
            }
            this.bebGrid = null;
            this.cellMap = null;
        }

        this.workBookFactory = null;
        this.cellAttrHelper = null;
        this.exTool = null;

        this.cellCase = null;
        this.pendingCells = null;
        this.cacheMap = null;
    }

    final AbstractExpander rowLeadHelper = ((ReportElementContext) this).new AbstractExpander(CellHelper.ROW_LEAD_Helper, CellElementCaseHelper.ROW_LEAD_HELPER, SortOrder.columnMajor, AxisAccessor.upAxisAccessor, true) {

        // Row lead prefers the left parent, then the up parent; column lead below uses the reverse
        // order.
        public ExpandableCell createCell(ReportBox _parent) {
            if (_parent.leftPE instanceof ExpandableCell) {
                return (ExpandableCell) _parent.leftPE;
            } else if (_parent.upPE instanceof ExpandableCell) {
                return (ExpandableCell) _parent.upPE;
            }
            return null;
        }

        public ResultCellElement getCellAt(PageRWorkSheet sheet, int theIndex, int probeIndex) {
            return (ResultCellElement) sheet.getCellElement(probeIndex, theIndex);
        }
    };
    
    final AbstractExpander colLeadHelper = ((ReportElementContext) this).new AbstractExpander(CellHelper.COL_LEAD_HELPER, CellElementCaseHelper.COL_LEAD_HELPER, SortOrder.rowMajor, AxisAccessor.leftAxisAccessor, false) {

        public ExpandableCell createCell(ReportBox _parent) {
            if (_parent.upPE instanceof ExpandableCell) {
                return (ExpandableCell) _parent.upPE;
            } else if (_parent.leftPE instanceof ExpandableCell) {
                return (ExpandableCell) _parent.leftPE;
            }
            return null;
        }

        public ResultCellElement getCellAt(PageRWorkSheet sheet, int theIndex, int probeIndex) {
            return (ResultCellElement) sheet.getCellElement(theIndex, probeIndex);
        }
    };

    /**
     * 扩展时取行号的方式
     */
    RowIndexCollector defaultCollector = new RowIndexCollector();
    
    RowIndexCollector groupCollector = new RowIndexCollector() {
        //优先按当前父格取行号
        public int[] getRowIndexes(DataModel dm) {
            // Lookup order: a RowsDataModel on the calculator wins if it wraps this exact model
            // (identity check), then a parent box element, then a parent box, then the default.
            ParentElement parentElement = ElementCaseHost.this.lastPE();
            if (ElementCaseHost.this.calculator.getAttribute(RowsDataModel.class) != null) {
                if (dm == ((RowsDataModel)ElementCaseHost.this.calculator.getAttribute(RowsDataModel.class)).getDataModel()) {
                    return ((RowsDataModel)ElementCaseHost.this.calculator.getAttribute(RowsDataModel.class)).getRows();
                }
            }
            if (parentElement instanceof ExpandableCell) {
                return ReportElementContext.getRowIndexes((ExpandableCell) parentElement, dm);
            } else if (parentElement != null) {
                return ReportElementContext.findMatchingRows((ReportBox) parentElement, dm);
            }
            return super.getRowIndexes(dm);
        }
    };
	
	//数据集名称 -> 已使用过的参数Map列表
	Map parameterListMap = new HashMap();
	
	/**
	 * Data models are cached per data set and parameter values. Two cells with equal parameter
	 * maps share one query result, looked up as "dsName_$_index".
	 */
	DataModel getParameterDataModel(String dsName, Parameter[] ps){
		Map sqlParaMap = new HashMap();
		int len = ps.length;
		for (int i = 0; i < len; i++) {
			Object value = ps[i].getValue();
			if(value instanceof Formula && StringUtils.isNotBlank(((Formula)value).getContent())) {
				try {
					// substring(1) drops the formula's leading character. If evaluation fails, the
					// Formula object itself stays as the parameter value.
					value = calculator.evalValue(((Formula)value).getContent().substring(1));
				} catch (UtilEvalError e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}				
			}
			sqlParaMap.put(ps[i].getName(), value);
		}
		
		if(!parameterListMap.containsKey(dsName)){
			parameterListMap.put(dsName, new ArrayList());
		}
		
		List parameterList = (List)parameterListMap.get(dsName);
		
		int index = -1;
		// The index in parameterList is the suffix of the liveDataModelMap key, so list order and
		// cache keys must stay in step.
		if((index = parameterList.indexOf(sqlParaMap)) > -1){
			return (DataModel)liveDataModelMap.get(new StringBuffer().append(dsName).append("_$_").append(index).toString());
		}else{
			DataModel dm = this.__us_name2New_ResultSet(dsName, sqlParaMap);
			
			// Adding the map only after the query succeeds makes size() - 1 the index of this map,
			// so the key below matches the lookup above.
			parameterList.add(sqlParaMap);
			liveDataModelMap.put(new StringBuffer().append(dsName).append("_$_").append(parameterList.size() - 1).toString(), dm);
			return dm;
		}
	}
		
	/**
	 * When both the left and the upper parent reach a box bound to ds, the expand direction
	 * decides: 0 takes the left one, 1 the upper one, and any other value gives null.
	 */
	DataModel getCellDataModel(ReportBox box, String ds){
		if(box == null || ds == null){
			return null;
		}
		
		DataModel lc = getElementDataModel((ExpandableCell)box.leftPE, ds);
		DataModel uc = getElementDataModel((ExpandableCell)box.upPE, ds);
		
		if(lc == null && uc == null){
			return null;
		}
		
		if(lc == null){
			return uc;
		}
		if(uc == null){
			return lc;
		}
		
		if(box.getTemplateCellElement().getCellExpandAttr() != null){
			if(box.getTemplateCellElement().getCellExpandAttr().getDirection() == 0){
				return lc;
			}else if(box.getTemplateCellElement().getCellExpandAttr().getDirection() == 1){
				return uc;
			}
		} 
		
		return null;
	}
	
	/**
	 * Walks up parent boxes, through getCellDataModel, until it reaches a box whose name equals
	 * ds. Only IndexedBox elements take part.
	 */
	DataModel getElementDataModel(ExpandableCell element, String ds){
		if(element == null || ds == null){
			return null;
		}
		
		if(!(element instanceof IndexedBox)){
			return null;
		}
		
		if(element.getParentBox().name != null && element.getParentBox().name.equals(ds)){
			return element.getParentBox().dataModel;
		}else {
			return getCellDataModel(element.getParentBox(),ds);
		}
	}
	
	public Calculator getCurrentCalculator(){
		return calculator;
	}
	
	
	/**
	 * Never returns null. Reselect takes every row of dm, a row-count failure gives no rows, and
	 * otherwise only rows matching the parent cells are kept.
	 */
	int[] getSelectedRows(ReportBox bc, DataModel dm, DSColumn dc) {
		if(dm == null){
			return new int[0];
		}
		
		int[] selectedRows;
		if(dc.isReselect()){
			try {
				selectedRows = IntList.range(dm.getRowCount());
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				selectedRows = new int[0];
			}
		}else{
			selectedRows = ReportElementContext.findMatchingRows(bc, dm);
		}
		if (selectedRows == null) {
			selectedRows = new int[0];
		}
		
		return selectedRows;
	}
	

	
	protected ExpandableCell[] createCellElements(ReportBox bc, Object value) {
		if(value instanceof Formula){
			Formula f = (Formula)value;
			String formula = f.getContent();
			Object formulaResult = null;
			try {
				calculator.setCurrentColumnRow(bc.getColumnRowFrom());
				formulaResult = calculator.evalValue(formula.substring(1));
			}catch(PageCalRelationRuntimeException pcre) {
				// A page-relation error is not an evaluation error. The MARK placeholder is kept
				// as the result of a cloned formula.
				formulaResult = PageCalObj.MARK;
			} catch (UtilEvalError e) {
				StringBuffer sb = new StringBuffer();
				sb.append("error happens at calculating formula");
				sb.append("\n");
				sb.append("cell is ");
				sb.append(bc.getTemplateCellElement());
				sb.append("\n");
				sb.append("formula expression is ");
				sb.append(formula);
				sb.append("\n");
				sb.append("error message is ");
				sb.append(e.getMessage());
				
				
				// The error is only logged, so formulaResult stays null and the cell shows null.
				FRContext.getLogger().error(sb.toString());
			}
			// An array result makes the cell expand into one cell per element.
			if(formulaResult instanceof FArray){
				value = formulaResult;
				bc.getBEB().leftLeadBEB = AbstractBox.BEB_SELF_MARK_EXPAND_FORMULA;
			} else if(f.isReserveInResult() || f.isReserveOnWriteOrAnaly() || formulaResult == PageCalObj.MARK){
				try {
					value = f.clone();
					((Formula)value).setResult(formulaResult);
				} catch (CloneNotSupportedException e) {
					FRContext.getLogger().error(e.getMessage(), e);
					value = formulaResult;
				}
			} else {
				value = formulaResult;
			}
		}
		if(value instanceof FArray){
			FArray array = (FArray)value;
			IndexedBox[] resultBoxes = (IndexedBox[])bc.resultBoxes;
			int arrayLen = array.length();
			if(resultBoxes == null){
				ExpandableCell[] toReturnCells = new ExpandableCell[arrayLen];
				for(int i = 0; i < arrayLen; i++){
					toReturnCells[i] = bebFactory.createCellElement(array.elementAt(i),bc);
				}
				// An empty array still yields one NULL cell, so the cell never disappears.
				if(toReturnCells.length == 0){
					toReturnCells = new ExpandableCell[]{
						bebFactory.createCellElement(Primitive.NULL,bc)
						};
				}
				return toReturnCells;
			}
			
			int resultLen = resultBoxes.length;
			
			// Existing result boxes are refreshed in place. If the lengths differ, only the first
			// box gets the first element and its indexes are cleared. If either side is empty, the
			// boxes are returned unchanged.
			if(resultLen == arrayLen){
				for(int i = 0; i < resultLen; i++){
					resultBoxes[i].setValue(array.elementAt(i));
				}
			}else if(resultLen > 0 && arrayLen > 0) {
				resultBoxes[0].setValue(array.elementAt(0));
				resultBoxes[0].setIndexes(new int[0]);
			}
			
			return resultBoxes;
			
		}else if(value instanceof Formula){
			// The expand counts come from the calculator attribute and are keyed by this ReportBox.
			Map expandCountMap = (Map)calculator.getAttribute(mapKey);
			return new ExpandableCell[]{bebFactory.createElementGroup((int[])expandCountMap.get(bc), value, bc)};
		}else if(value instanceof BiasTextPainter){
			
			String templateContent = ((BiasTextPainter)value).getText();
			templateContent = TemplateUtils.renderTpl(calculator, templateContent);
			((BiasTextPainter)value).setText(templateContent);
			
			return new ExpandableCell[] { bebFactory.createCellElement(value, bc)};
		}else{
			return new ExpandableCell[] { bebFactory.createCellElement(value, bc)};
		}
	}
	
	protected ExpandableCell[] createSubReportElements(ReportBox bc, SubReport subReport) {
		if(subReport == null){
			return null;
		}
		
		
		CalculatorMap pMap = CalculatorMap.createEmptyMap();
		
		//处理子报表参数
		KV[] paraKVS = subReport.getParameterKVS();
		
		int len = ArrayUtils.getLength(paraKVS);
		for(int i = 0; i < len; i++){
			KV kv = paraKVS[i];
			String key = kv.getKey();
			Object value = kv.getValue();
			
			if(value instanceof Formula){
				Formula f = (Formula)value;
				String formula = f.getContent();
				try {
					value = calculator.evalValue(formula.substring(1));
				}catch(UtilEvalError e) {
					StringBuffer sb = new StringBuffer();
					sb.append("error happens at calculating formula");
					sb.append("\n");
					sb.append("cell is ");
					sb.append(bc.getTemplateCellElement());
					sb.append("\n");
					sb.append("formula expression is ");
					sb.append(formula);
					sb.append("\n");
					sb.append("error message is ");
					sb.append(e.getMessage());
					
					// Unlike cell formulas, a failing sub-report parameter stops the calculation.
					throw new RuntimeException(sb.toString(),e);
				}	
			}
			
			pMap.put(key, value);
		}
		if(subReport.isExtendOwnerParameters()){
			Iterator iter = parameterMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry entry = (Map.Entry)iter.next();
				// Parameters set on the sub-report win over the owner's parameters of the same
				// name.
				if(pMap.containsKey(entry.getKey())) continue;
				
				pMap.put(entry.getKey(), entry.getValue());
				
			}
		}
		
		ResultSubReport result = subReport.execute(pMap);
		
		Map expandCountMap = (Map)calculator.getAttribute(mapKey);
		
		return new ExpandableCell[]{bebFactory.createElementGroup((int[])expandCountMap.get(bc),result,bc)};

	}
}
