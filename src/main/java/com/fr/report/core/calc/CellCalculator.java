/*
 * Base for calculating a sheet cell by cell. The constructor prepares a formula Calculator with
 * the sheet, its workbook, the live data models, page number placeholders and the parameters, and
 * it reads the repeat header and footer row ranges. initCells must run next: it builds one
 * CellNode per cell and links each node to its left and up parent, throwing DeathCycleException
 * when the parents form a loop. calculateAll reads that grid to collect the root nodes, load the
 * data model and widen each root's area over its subtree. traverse groups nodes whose columns
 * overlap and hands each group to a CellVisitor.
 */
package com.fr.report.core.calc;

import com.fr.base.DeathCycleException;
import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.Report;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.core.element.CellArea;
import com.fr.report.core.element.CellVisitor;
import com.fr.report.core.element.ElementNode;
import com.fr.report.core.element.ParameterNameSpace;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 使用网格模型Cell计算报表.
 *
 */
public abstract class CellCalculator extends DataSourceCalculator {
    protected TableData tableData = null;
    /**
     * Loaded by calculateAll from the first root cell that holds a DSColumn; while it stays null,
     * each later such root tries again.
     */
    protected DataModel dataModel = null;
    /**
     * The DSColumn whose dataset name was last used to load dataModel.
     */
    protected DSColumn dsColumn = null;

    protected WorkSheet sheet;

    /**
     * Overwritten in the constructor from the report settings; shrinkRowHeight compares it with 1.
     */
    protected int shrinkToFitMode = 3;

    /**
     * Indexed [row][column]; a spanning cell's node sits only at its origin, and other positions
     * stay null.
     */
    protected CellNode[][] cells;//记录cell的结点.
    //		重复表尾和重复表头
    protected FT repeatHeaderRange = null;
    protected FT repeatFooterRange = null;

    protected CellCalculator(WorkSheet sheet, Map parameters) {
        super(parameters);
        this.sheet = sheet;
        ReportPageAttr attr = sheet.getReportPageAttr();
        if (attr != null) {
            int headerRange = attr.getRepeatHeaderRowFrom();
            int headerEnd = attr.getRepeatHeaderRowTo();
            // A range is kept only when its start is non-negative and its end is not before the
            // start; the end is made exclusive, so rows 2 to 4 become FT(2, 5).
            if (!(headerEnd < headerRange || headerRange < 0)) {
                this.repeatHeaderRange = new FT(headerRange, headerEnd + 1);
            }
            int footerRange = attr.getRepeatFooterRowFrom();
            int footerEnd = attr.getRepeatFooterRowTo();
            if (!(footerEnd < footerRange || footerRange < 0)) {
                this.repeatFooterRange = new FT(footerRange, footerEnd + 1);
            }
        }
        // The calculator is given the sheet, the workbook as table data source and the live data
        // model map, so formulas evaluated later can reach them.
        calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.class, sheet);
        calculator.setAttribute(TableDataSource.class, sheet.getTemplateWorkBook());
        calculator.setAttribute(CUR_LIVE_RS, liveDataModelMap);
        shrinkToFitMode = ReportUtils.getReportSettings(sheet).getShrinkToFitMode();

        try {// 页码变量先以自身名称占位
            calculator.set("$$totalPage_number", "$$totalPage_number");
            calculator.set("$$page_number", "$$page_number");
        } catch (Exception ex) {
            // A failure to set the placeholders is only logged, and construction continues.
            FRContext.getLogger().error(ex.getMessage(), ex);
        }


        calculator.pushNameSpace(ParameterNameSpace.ofMap(parameters));

        // checkWorkSheet only logs, so an unsupported sheet is still calculated.
        checkWorkSheet();
    }

    /**
     * Logs a localized error when the sheet's direction is not 2 or when the sheet holds any
     * floating element; it never throws.
     */
    private void checkWorkSheet() {
        WorkSheetAttr wsa = sheet.getWorkSheetAttr();
        if (wsa != null && wsa.getDirection() != 2) {
            FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_columns"));
        }
        Iterator itr = sheet.floatIterator();
        if (itr.hasNext()) {
            FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_float"));
        }
    }


    /**
     * 初始化cells的树形关系.
     */
    protected void initCells() {
        // Sized from the sheet's row and column counts, so every cell origin must fall inside
        // them.
        this.cells = new CellNode[sheet.getRowCount()][sheet.getColumnCount()];
        // One stack shared by all buildNode calls holds the chain of cells being resolved, for
        // cycle detection.
        List stack = new ArrayList();

        for (Iterator i = sheet.cellIterator(); i.hasNext(); ) {
            TemplateCellElement cell = (TemplateCellElement) i.next();
            buildNode(cell, stack);
        }
    }

    /**
     * Builds a node after its parents, recursively, and memoizes it in cells; a null cell or stack
     * gives null, so a parent lookup that yields null leaves that side without a parent.
     */
    protected CellNode buildNode(TemplateCellElement cell, List stack) {
        if (cell == null || stack == null) return null;
        // Reuses a node that is already built, so each cell gets one node however many children
        // refer to it.
        if (cells[cell.getRow()][cell.getColumn()] != null) return cells[cell.getRow()][cell.getColumn()];
        // A cell already on the stack means its parent chain leads back to it; appending it again
        // makes the message show the loop closed, e.g. X, Y, X.
        if (stack.contains(cell)) {
            stack.add(cell);
            throw new DeathCycleException("Death cycle exists when calculate parent: " + stack);
        }
        stack.add(cell);

        CellExpandAttr expandAtrr = cell.getCellExpandAttr();

        CellNode left = null, up = null;
        ColumnRow leftParent;
        // The left parent is resolved before the up parent, and both recurse through the same
        // stack.
        if ((leftParent = expandAtrr.getLeftParentColumnRow()) != null) {
            left = buildNode(sheet.getTemplateCellElement(leftParent.column, leftParent.row), stack);
        }
        ColumnRow upParent;
        if ((upParent = expandAtrr.getUpParentColumnRow()) != null) {
            up = buildNode(sheet.getTemplateCellElement(upParent.column, upParent.row), stack);
        }

        TableDataColumn column = null;
        boolean isGroup = false;
        Object cv = cell.getValue();
        if (cv instanceof DSColumn) {
            column = ((DSColumn) cv).getColumn();
            RecordGrouper recordGrouper = ((DSColumn) cv).getGrouper();
            // Only a FunctionGrouper whose divide mode is not 1 marks the node as grouped; any
            // other grouper or cell value leaves it false.
            if (recordGrouper instanceof FunctionGrouper) {
                int divideMode = ((FunctionGrouper) recordGrouper).getDivideMode();
                isGroup = divideMode != 1;
            }
        }
        CellNode retCell = new CellNode(cell, left, up, column, isGroup);
        // Stored before the cell leaves the stack, so later lookups hit the memo check above.
        cells[cell.getRow()][cell.getColumn()] = retCell;

        // Removed once the node is built, so another branch may reach the same cell without a
        // false cycle.
        stack.remove(cell);

        // The node is registered as a child of each parent; if the left and up parent are the same
        // node, it appears in that list twice.
        if (left != null) {
            if (left.children == null) left.children = new ArrayList();
            left.children.add(retCell);
        }
        if (up != null) {
            if (up.children == null) up.children = new ArrayList();
            up.children.add(retCell);
        }
        return retCell;
    }

    /**
     * 根据列遍历所有的CellNode的扩展次序.
     *
     * @param dependents 格子节点
     * @param visitor    格子访问者
     */
    protected void traverse(CellNode[] dependents, CellVisitor visitor) {
        // Sorting reorders the caller's array in place.
        sortByColumn(dependents);
        int i = 0;
        // Groups runs of sorted nodes whose columns overlap the run's growing span and stops early
        // when visit returns true. Example: column ranges 0-1, 1-3 and 5-5 give the run [0-1, 1-3]
        // ending at 3, then the run [5-5] ending at 5.
        while (i < dependents.length) {
            List cols = new ArrayList();
            CellNode n = dependents[i];
            int colEndIndex = n.area.maxColumn;
            CellNode current = n;
            while (true) {
                // A node that starts at or before the run's current end joins the run and may
                // widen it; the first node always joins its own run.
                if (current.area.minColumn <= colEndIndex) {
                    colEndIndex = Math.max(colEndIndex, current.area.maxColumn);
                    cols.add(current);
                    i++;
                    if (i < dependents.length) {
                        current = dependents[i];
                        continue;
                    }
                }
                // Reached when the next node starts past the end or the array is used up; i then
                // points at the first node of the next run.
                break;
            }
            if (visitor.visit(n, cols, colEndIndex)) {
                return;//遍历终止.
            }
        }
    }

    /**
     * Shrinks the row height when the report-wide mode is 1 and the cell keeps the default adjust
     * mode, or when the cell's own mode is 1, and only for an ElementCase; a cell without GUI
     * attributes uses the default ones.
     */
    protected void shrinkRowHeight(CellElement cellElem, Report report) {
        if (cellElem == null || report == null) return;
        CellGUIAttr guiAttr = cellElem.getCellGUIAttr();
        guiAttr = guiAttr == null ? CellGUIAttr.DEFAULT_CELLGUIATTR : guiAttr;
        if ((this.shrinkToFitMode == 1 && guiAttr.getAdjustMode() == CellGUIAttr.ADJUST_MODE_DEFAULT)
                || guiAttr.getAdjustMode() == 1) {
            if (report instanceof ElementCase) {
                ElementCase ec = (ElementCase) report;
                ec.shrinkTOFitRowHeightForCellElement(cellElem);
            }
        }
    }

    /**
     * 根据单元格的起始列号进行排序, 小的在前, 大的在后.
     *
     * @param cells 单元格
     */
    protected void sortByColumn(CellNode[] cells) {
        if (cells == null) {
            return;
        }
        // Arrays.sort on objects is stable, so nodes with the same start column keep their earlier
        // order.
        Arrays.sort(cells, new Comparator() {

            public int compare(Object obj1, Object obj2) {

                CellNode first = (CellNode) obj1;
                CellNode second = (CellNode) obj2;

                return first.area.minColumn - second.area.minColumn;
            }
        });
    }

    /**
     * Needs initCells first, because cells is read directly. Adds every node with neither a left
     * nor an up parent to sortedList, in row-major order, then widens each root's area; a null
     * list does nothing.
     */
    protected void calculateAll(List sortedList) {
        if (sortedList == null) return;
        for (int i = 0; i < cells.length; i++) {
            CellNode[] refCells = cells[i];
            int len = refCells == null ? 0 : refCells.length;
            for (int j = 0; j < len; j++) {
                CellNode cellNode = refCells[j];
                if (cellNode != null) {
                    if (cellNode.upNode == null && cellNode.leftNode == null) {
                        sortedList.add(cellNode);
                        // Once a model is loaded, later DSColumn roots are not consulted; if the
                        // lookup gives null, the next such root tries again.
                        if (this.dataModel == null) {
                            Object cv = cellNode.element.getValue();
                            if (cv instanceof DSColumn) {
                                this.dsColumn = (DSColumn) cv;
                                loadDataModel(this.dsColumn.getDSName());
                            }
                        }
                    }
                }
            }
        }
        int len = sortedList.size();
        // getMergedArea is called for its effect on each root's area, and its return value is
        // dropped.
        for (int i = 0; i < len; i++) {
            ((CellNode) sortedList.get(i)).getMergedArea();
        }
    }


    /**
     * 加载数据模型
     *
     * @param dsColumnName 数据集名称
     */
    protected void loadDataModel(String dsColumnName) {
        // Replaces dataModel with the inherited lookup result for that dataset name.
        this.dataModel = __us_name2ResultSet(dsColumnName);
    }

    //记录应该计算的格子节点,用于表达式的计算.
    public static class CellNode extends ElementNode {
        //一个节点关联的列.
        protected TableDataColumn column;
        //被初始化过的索引.
        protected int cachedColumnIndex = Integer.MIN_VALUE;
        /**
         * Inclusive cell bounds, first set from the element's span and later widened by
         * getMergedArea.
         */
        protected CellArea area;
        protected boolean grouped = false;//根据统计函数来判断是否在分组循环区域里.
        protected ColumnRow columnRow;

        /**
         * A cell at column 3 that spans 2 columns and 1 row gets columns 3 to 4 and a single row.
         */
        protected CellNode(TemplateCellElement te, CellNode left, CellNode up, TableDataColumn column, boolean group) {
            super(te, left, up);
            this.column = column;
            this.grouped = group;
            this.columnRow = ColumnRow.valueOf(te.getColumn(), te.getRow());
            this.area = new CellArea(te.getColumn(), te.getRow(),
                    te.getColumn() + te.getColumnSpan() - 1,
                    te.getRow() + te.getRowSpan() - 1);
        }

        /**
         * Integer.MIN_VALUE means the index is not resolved yet, so any cached value from -1 up is
         * returned, even when a different model is passed later. A MIN_VALUE lookup result is
         * logged and not cached, so the next call repeats the lookup. Without a model or a column,
         * the method returns MIN_VALUE.
         */
        public int getDataColumnIndex(DataModel dataModel) {
            if (dataModel != null && this.column != null) {
                if (this.cachedColumnIndex >= -1) {
                    return cachedColumnIndex;
                }
                this.cachedColumnIndex = this.column.getColumnIndex(dataModel, null);
                if (this.cachedColumnIndex == Integer.MIN_VALUE) {
                    FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_MultiDs"));
                }
                return this.cachedColumnIndex;
            }
            return Integer.MIN_VALUE;
        }

        /**
         * Recursively passes each child's merged area to expandTo on this node's area and returns
         * the area field itself; the widening stays for later calls.
         */
        public CellArea getMergedArea() {
            if (this.children != null) {
                for (int i = 0, dlen = this.children.size(); i < dlen; i++) {
                    //递归所有子节点,得到合并后的区域
                    this.area.expandTo(((CellNode) this.children.get(i)).getMergedArea());
                }
            }
            return this.area;
        }
    }
}
