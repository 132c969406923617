package com.fr.report.core.element;
import com.fr.base.FRContext;
import com.fr.data.impl.RowsDataModel;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.data.TableDataException;
import com.fr.report.ResultECReport;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cellcase.CellCase;
import com.fr.report.form.FormRWorkSheet;
import com.fr.report.page.PageRWorkSheet;
import com.fr.report.poly.AnalyECBlock;
import com.fr.report.poly.PageECBlock;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 计算报表块的各单元格所使用的中间工具.
 */
public class ReportElementContext extends com.fr.report.core.expand.DataSourceCalculator {

    private int rowCount;
    private int columnCount;
    private int currentIndex;
    private ElementNode[][] cellElements;
    private CellBox[][] bebGrid;
    private CellGrid cellCase;
    private ElementFactory bebFactory;
    private com.fr.report.core.expand.WorkBookFactory expandContext;
    private static final Object cellStackKey;

    private void fillExpandedRows(ElementNode[] path, int[] results, int[] pe, List list,
                                  int depth, boolean isLeft) {
        // pe is copied into results for every level but the last, where results keeps whatever
        // value it already holds. results must be as long as path for expandRows to accept it.
        if (depth < pe.length - 1) {
            results[depth] = pe[depth];
            fillExpandedRows(path, results, pe, list, depth + 1, isLeft);
        } else {
            list.addAll(expandRows(path, results, isLeft));
        }
    }

    /**
     * 给结果数组resultRows赋值,并返回扩展记录
     *
     * @param pathToLeaf 从顶角单元格到收缩单元格的扩展路径
     * @param recordRows 长度为pathToLeaf.length，记录从某一流动元素所在单元格起到收缩单元格所在行的行号,约束位置
     * @param isLeft     是否左扩展
     * @return 扩展记录
     */
    List expandRows(final ElementNode[] pathToLeaf, int[] recordRows,
                    boolean isLeft) {
        // Each path step needs one row constraint, so both arrays must have the same length.
        if (pathToLeaf.length != recordRows.length) {
            throw new ArrayIndexOutOfBoundsException("找be时长度不相符");
        }
        ReportBox[] beInFirstCe = cellsOf(pathToLeaf[0]);
        List tempSet = new ArrayList();
        final List oneReference = expandLevel(Arrays.asList(beInFirstCe), 
                pathToLeaf, recordRows, 0, isLeft);
        if (oneReference != null) {
            tempSet.addAll(oneReference);
        }
        return tempSet;
    }

    /* 获得在第1个单元格的所有BE中满足所有扩展约束条件的BE */
    private List expandLevel(List beList, final ElementNode[] pathToLeaf,
                             int[] rowsOfArea, int currentLevel, boolean isLeft) {
        if (currentLevel < pathToLeaf.length - 1) {
            final int recordRows = rowsOfArea[currentLevel];
            final List newList = expandFromList(beList,
                    pathToLeaf[currentLevel + 1], recordRows, isLeft);
            // A level with no matching box ends the walk, and expandRows then returns an empty
            // list.
            if (newList == null || newList.size() == 0) {
                return null;
            }
            return expandLevel(newList, pathToLeaf, rowsOfArea, currentLevel + 1, isLeft);
        } else {
            List list = new ArrayList();
            // A copy is returned, so callers can change the result without touching the list
            // passed in.
            list.addAll(beList);
            return list;
        }
    }

    /* 在beList中找到满足得表达式的所有be */
    List expandFromList(List beList, ElementNode ce, int rowInPath, boolean isLeft) {
        if (beList == null || beList.size() == 0) {
            return null;
        } else if (beList.size() == 1) {
            return expandFromCell((ReportBox) beList.get(0), ce, rowInPath, isLeft);
        } else {
            List take = new ArrayList();
            for (int i = 0; i < beList.size(); i++) {
                final List list = expandFromCell((ReportBox) beList.get(i),
                        ce, rowInPath, isLeft);
                if (list != null) {
                    take.addAll(list);
                }
            }
            return take;
        }
    }

    /* 在beTake中找到同一级别下所有的满足条件(同left和row)的BE */
    List expandFromCell(ReportBox be, ElementNode ce,
                        int rowRecordInPath,
                        boolean isLeft) {
        // A negative row counts back from the end of be.resultBoxes. With 5 result boxes, -1
        // becomes 5 (the last box) and -5 becomes 1. -6 becomes 0 and yields null.
        int rowRecord = rowRecordInPath;
        if (rowRecord < 0) {
            rowRecord += (be.resultBoxes.length + 1);
            if (rowRecord < 1) {
                return null;
            }
        }
        if (rowRecord < 0 || be.resultBoxes.length < rowRecord) {
            return null;
        }

        // Zero means no row constraint, so the children of every result box are gathered. A
        // positive value picks a result box counting from one, so 2 reads resultBoxes[1].
        if (rowRecordInPath == 0) {
            ArrayList list = new ArrayList();
            for (int i = 0; i < be.resultBoxes.length; i++) {
                list.addAll(expandFromBox(be.resultBoxes[i], ce, isLeft));
            }
            return list;
        }
        return expandFromBox(be.resultBoxes[rowRecord - 1], ce, isLeft);
    }
    
    /*从报表块中流动区域中的一个流动元素格中找到同流动区域的所有子流动元素格*/
    private List expandFromBox(ReportBoxElement box, ElementNode ce, boolean isLeft) {
        // Only left expansion is supported; any call with isLeft false fails.
        if (!isLeft) {
            throw new UnsupportedOperationException("isLeft must be true now");
        }
        List childBoxes = box.getChildBoxes();
        List tmpSet = new ArrayList();
        for (int i = 0; i < childBoxes.size(); i++) {
            ReportBox sonBe = (ReportBox) childBoxes.get(i);
            // Children match by identity of the template cell element, not by equality.
            if (sonBe.boxElementAttr.element == ce.element) {
                tmpSet.add(sonBe);
            }
        }
        return tmpSet;
    }

    /**
     * 找到be对应的ce
     *
     * @param be 流动元素格
     * @return 模板报表对应的ce
     */
    ElementNode elementOf(ReportBox be) {
        final CellElement element = be.getTemplateCellElement();
        return getElement(element.getRow(), element.getColumn());
    }

    /**
     * 获取模板报表单元格
     *
     * @param row    行
     * @param column 列
     * @return 模板报表单元格
     */
    ElementNode getElement(int row, int column) {
        // There is no bounds check, so a row or column outside the template grid throws
        // ArrayIndexOutOfBoundsException.
        return cellElements[row][column];
    }

    private ReportBox[] cellsOf(ElementNode ce) {
        return bebGrid[ce.element.getRow()][ce.element.getColumn()].sonBoxes;
    }

    /**
     * 找到pe对应的be.
     *
     * @param pe pe
     * @return pe对应的be
     */
    ReportBox resolveBox(ParentElement pe, boolean leftFirst) {
        // Follows the left or upper parent chain to its root. The root must be a ReportBox, which
        // is returned as is, or a result element, whose parent box is returned. Anything else
        // throws ClassCastException.
        if (leftFirst) {
            if (pe.getLeftPE() != null) {
                return resolveBox(pe.getLeftPE(), leftFirst);
            }
        } else {
            if (pe.getUpPE() != null) {
                return resolveBox(pe.getUpPE(), leftFirst);
            }
        }
        if (pe instanceof ReportBoxElement) {
            return (((ReportBoxElement) pe).getParentBox());
        } else if (pe instanceof ReportBox) {
            return (ReportBox) pe;
        } else {
            throw new ClassCastException("be");
        }
    }

    /**
     * 得到当前元素格到根元素格的路径.
     *
     * @param be 流动区域元素格
     * @return ecPath
     */
    ElementNode[] pathOf(ReportBox be, boolean leftFirst) {
        return buildPath(be, leftFirst, new ArrayList());
    }

    /* 递归函数 */
    private ElementNode[] buildPath(ParentElement pe, boolean leftFirst, List path) {
        ReportBox be = null;
        if (pe instanceof ReportBoxElement) {
            be = ((ReportBoxElement) pe).getParentBox();
        } else if (pe instanceof ReportBox) {
            be = (ReportBox) pe;
        }
        if (be == null) {
            new ClassCastException(pe + " 不能转化成BoxCE或BE");
        }

        // Elements are added from the given box toward the root. The reverse below puts the root
        // first and the starting box last.
        path.add(elementOf(be));
        if (leftFirst) {
            if (pe.getLeftPE() != null) {
                return buildPath(pe.getLeftPE(), leftFirst, path);
            }
        } else {
            if (pe.getUpPE() != null) {
                return buildPath(pe.getUpPE(), leftFirst, path);
            }
        }
        Collections.reverse(path);
        return (ElementNode[]) path.toArray(new ElementNode[path.size()]);
    }

    /**
     * 过滤动态行表头: 满足行号要求的行
     *
     * @param indexes 行号
     * @param rows    要过滤的行
     * @param isLeft  是否是左表头
     * @return 过滤后的行
     */
    ReportBox[] filterRows(int[] indexes, ReportBox[] rows, boolean isLeft) {
        // When every index is 0, the input array itself is returned rather than a copy.
        boolean noFilter = true;
        for (int index : indexes) {
            if (index != 0) {
                noFilter = false;
                break;
            }
        }
        if (noFilter) {
            return rows;
        }
        List list = new ArrayList();
        boolean folder;
        folder = true;
        for (int i = 0, ilen = rows.length; i < ilen; i++) {
            // The left or upper parent must be a ReportBoxElement or null here, since anything
            // else fails the cast.
            ReportBoxElement e = isLeft ? (ReportBoxElement) rows[i].leftPE : (ReportBoxElement) rows[i].upPE;
            // The last index belongs to the row itself. Matching therefore starts one level up, at
            // indexes.length - 2, and climbs the parent chain toward the first index.
            for (int j = indexes.length - 2; j >= 0; j--) {
                // An index of 0 accepts any ancestor, even a missing one. Otherwise the ancestor's
                // level must equal the index, or its count from the end must. With 5 result boxes
                // in the parent, level 5 gives 5 - 5 - 1 = -1.
                if (indexes[j] != 0
                        && (e == null
                        || (e.getLevel() != indexes[j]
                        && (e.getLevel() - (e.getParentBox()).resultBoxes.length - 1)
                        != indexes[j]))) {
                    folder = false;
                    break;
                }
                if (e != null) {
                    e = isLeft ? (ReportBoxElement) (e.getParentBox())
                            .leftPE : (ReportBoxElement) (e.getParentBox()).upPE;
                }
            }
            if (folder) {
                list.add(rows[i]);
            }
            // The flag is reset for the next row, because a failed match leaves it false.
            folder = true;
        }
        return (ReportBox[]) list.toArray(new ReportBox[list.size()]);
    }

    /**
     * 返回(row, column)下的BoxEle
     *
     * @param cr 横坐标和纵坐标
     * @return be
     */
    ReportBox[] cellsAt(ColumnRow cr) {
        return this.cellAt(cr, false).getSonBoxes();
    }

    /**
     * Returns 取最近原格
     *
     * @return 取最近原格
     */
    private ParentElement lastPE() {
        // The cell stack attribute must be set on the calculator. The top of the stack is the most
        // recently entered element.
        LinkedList path = (LinkedList) calculator.getAttribute(cellStackKey);
        if (path.size() > 0) {
            return (ParentElement) path.getLast();
        }
        return null;
    }

    /**
     * Returns 取最近格
     *
     * @return 最近格
     */
    private ReportBox lastCell() {
        LinkedList path = (LinkedList) calculator.getAttribute(cellStackKey);
        // Searches down from the top for the nearest whole box, skipping result elements.
        for (int i = path.size() - 1; i >= 0; i--) {
            if (path.get(i) instanceof ReportBox) {
                return (ReportBox) path.get(i);
            }
        }
        return null;
    }

    private ReportBoxElement currentBox() {
        ColumnRow self = (ColumnRow) calculator.getAttribute(ColumnRow.class);
        // Without a ColumnRow attribute there is no current box.
        if (self == null) {
                    return null;
        }
        return cellCase.getBox(self.row, self.column);
    }

    /**
     * 根据基表名处理取数器的层次关联
     *
     * @param name   基表名
     * @param column 列名
     * @return 取数值
     */
    protected Object getDataValue(String name, TableDataColumn column) {
        DataModel dm = __us_name2ResultSet(name);
        try {
            // A missing data model, or one with no columns or no rows, yields null. A failure
            // while checking it is logged and also yields null.
            if (dm == null || dm.getColumnCount() == 0 || dm.getRowCount() == 0) {
                return null;
            }
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }

        ParentElement pe = lastPE();
        int[] rowRecord;
        // Rows fixed by a RowsDataModel on the calculator take precedence, but only when it wraps
        // this very model. Otherwise the rows come from the nearest element on the cell stack.
        if (((RowsDataModel) calculator.getAttribute(RowsDataModel.class)) != null
                && dm == ((RowsDataModel) calculator.getAttribute(RowsDataModel.class)).getDataModel()) {
            rowRecord = ((RowsDataModel) calculator.getAttribute(RowsDataModel.class)).getRows();
        } else if (pe instanceof ReportBoxElement) {
            rowRecord = getRowIndexes((ReportBoxElement) pe, dm);
        } else {
            rowRecord = findMatchingRows((ReportBox) pe, dm);
        }
        int columnIndex = column.getColumnIndex(dm, calculator);
        Object[] values = new Object[rowRecord.length];
        for (int i = 0, len = rowRecord.length; i < len; i++) {
            try {
                // A failed read is logged and leaves null in that slot, so the number of values
                // still matches the number of rows.
                values[i] = dm.getValueAt(rowRecord[i], columnIndex);
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        
        // No rows gives null, one row gives a plain value, and more rows give an FArray.
        if (values.length == 0) {
            return null;
        }
        if (values.length == 1) {
            return values[0];
        }
        return new FArray(values);
    }

    /**
     * 查找单元格所在的所有bebEle
     *
     * @param cr 坐标
     * @return bebEles
     */
    protected ReportBoxElement[] boxesFor(final ColumnRow cr, ReportBoxElement be) {
        Map onceCollection = new HashMap();
        if (be != null) {
            putCellMapEntry(be, onceCollection);
        }
        return findCells(cr, onceCollection);
    }

    
    /* 递归找到功能格未流动场合下单格对应的流动格区域 */
    private static ReportBoxElement[] findBoxes(ParentElement be, ColumnRow cr) {
        if (be == null || cr == null) {
            return null;
        }
        // The search is depth first: the left chain is searched before the up chain, and the first
        // match wins.
        if (cr.equals(be.getColumnRowFrom())) {
            return be.getResultBoxCE();
        }
        ReportBoxElement[] result = findBoxes(be.getLeftPE(), cr);
        if (result == null) {
            result = findBoxes(be.getUpPE(), cr);
        }
        return result;
    }

    /**
     * Collect be.
     *
     * @param leave     the position
     * @param collector collector
     */
    protected void collectBoxes(final ReportBoxElement leave,
                                final CellArrayVisitor collector) {
        List children = this.elementOf(leave.getParentBox()).children;
        int childSize = children == null ? 0 : children.size();
        for (int i = 0; i < childSize; i++) {
            ElementNode child = (ElementNode) children.get(i);
            CellBox cell = cellAtIndex(child.element.getColumn(),
                                 child.element.getRow(), false);
            ReportBox[] cellBoxes = cell.getSonBoxes();
            for (int j = 0; j < cellBoxes.length; j++) {
                ReportBox box = cellBoxes[j];
                // Only boxes whose left or upper parent is this very element are collected.
                if (box.leftPE == leave || box.upPE == leave) {
                    ReportBoxElement[] beBox = box.resultBoxes;
                    if (beBox != null) {
                        collector.visit(beBox);
                    }
                }
            }
        }
    }
    
    /* 返回column, row位置的BE */
    private CellBox cellAt(ColumnRow cr, boolean isNew) {
        return cellAtIndex(cr.column, cr.row, isNew);
    }
    
    /**
      * return the column-th column, row-th row CellBox
      * 
      * @param columnindex column
      * @param rowindex row
      * @param isNew new
      * @return CellBox
      */
    private CellBox cellAtIndex(int columnindex, int rowindex, boolean isNew) {
        CellBox be = null;
        if (rowindex < rowCount && rowindex >= 0
            && columnindex < columnCount && columnindex >= 0) {
                be = bebGrid[rowindex][columnindex];
        }
        // Outside the grid, or on an empty slot, a lookup with isNew false gets a fresh CellBox
        // with no sons that is not stored in the grid. With isNew true it gets null.
        if (be == null && !isNew) {
            return new CellBox(new ReportBox[0], null);
        }
        return be;
    }
    
    /**
     * 可以插入行列的流动格网格
     */
    public final class CellGrid implements CellCase  
    {
        private static final long serialVersionUID = 1L;
        int[] colIndexes;
        int[] columnIndexes;
        ReportBoxElement[][] cells;
        private List floatEntries = new ArrayList();

        /**
         * colIndexes holds one entry per row and columnIndexes one per column. Both start as 0, 1,
         * 2, ... and, after inserts, record which original row or column each position repeats.
         */
        CellGrid(int rowCount, int columnCount) {
            this.colIndexes = new int[rowCount];
            for (int i = 0; i < rowCount; i++) {
                this.colIndexes[i] = i;
            }
            this.columnIndexes = new int[columnCount];
            for (int i = 0; i < columnCount; i++) {
                this.columnIndexes[i] = i;
            }
            this.cells = new ReportBoxElement[rowCount][columnCount];
        }

        /**
         * return the cell at(row, column)
         *
         * @param row    row
         * @param column column
         * @return BebElement
         */
        protected ReportBoxElement getBox(int row, int column) {
            if (row >= 0 && row < this.cells.length && column >= 0 && column < this.cells[row].length) {
                return this.cells[row][column];
            }
            return null;
        }

        /**
         * put the be into position
         *
         * @param box    be
         * @param row    row
         * @param column column
         * @return bebele
         */
        protected ReportBoxElement putBox(ReportBoxElement box, int row, int column) {
            // The element's own row and column are set before it is stored, so they always agree
            // with its slot. Any occupant already there is overwritten.
            box.setColumn(column);
            box.setRow(row);
            this.cells[row][column] = box;
            return box;
        }

        private ReportBoxElement putMergedBox(ReportBoxElement[] tmp, int row, int column) {
            Object v = CellElementValueConverter.cv_of_ce_array(tmp, true);
            ReportBoxElement bebEle = bebFactory.createCellElement(v, tmp[0].getParentBox());

            // The merged element replaces all result elements of its parent box. tmp must not be
            // empty, as tmp[0] supplies that parent.
            bebEle.getParentBox().resultBoxes = new ReportBoxElement[] {bebEle};
            bebEle.setColumn(column);
            bebEle.setRow(row);
            if (bebEle.getParentBox().sonBoxes != null) {
                for (int i = 0; i < bebEle.getParentBox().sonBoxes.length; i++) {
                    ReportBox son = bebEle.getParentBox().sonBoxes[i];
                    // Sons that hung off any result element of this parent box are re-pointed to
                    // the merged element, because the old elements are no longer in resultBoxes.
                    if (son.leftPE instanceof ReportBoxElement && ((ReportBoxElement) son.leftPE).getParentBox() == bebEle.getParentBox()) {
                        son.setLeftPE(bebEle);
                    }
                    if (son.upPE instanceof ReportBoxElement && ((ReportBoxElement) son.upPE).getParentBox() == bebEle.getParentBox()) {
                        son.setUpPE(bebEle);
                    }
                }
            }
            this.cells[row][column] = bebEle;
            return bebEle;
        }

        protected void insertRows(List rowsToInsert) {
            int[][] rows = (int[][]) rowsToInsert.toArray(new int[rowsToInsert.size()][]);
            int rowsCount = 0;
            for (int i = 0; i < rows.length; i++) {
                // Each entry is [beforeRow, firstRow, endRow, times], so [2, 0, 1, 3] adds (1 - 0
                // + 1) * 3 = 6 rows. Entries must come in ascending beforeRow order, or the copy
                // length below turns negative and arraycopy throws.
                rowsCount += (rows[i][2] - rows[i][1] + 1) * rows[i][3];
                // rows[i]=[beforeRow, firstRow, endRow, times];
            }
            int[] tmpcolIndexe = this.colIndexes;
            this.colIndexes = new int[this.colIndexes.length + rowsCount];
            ReportBoxElement[][] tmpcellGrid = this.cells;
            this.cells = new ReportBoxElement[this.cells.length + rowsCount][];
            int j = 0, lastRow = 0;
            for (int i = 0; i < rows.length; i++) {
                // tmpcolIndexe有 lastRow ~ rows[i][0]-1段数据没复制
                System.arraycopy(tmpcolIndexe, lastRow, this.colIndexes, j, rows[i][0] - lastRow);

                // Rows kept from the old grid take their new position as their row number. The
                // same row array object is reused, not copied.
                for (; lastRow < rows[i][0]; lastRow++) {// lastRow一直到第一个插入点前一个,同时j是一致增加
                    this.cells[j] = tmpcellGrid[lastRow];

                    for (int c = 0; c < this.cells[j].length; c++) {
                        if (this.cells[j][c] != null) {
                            this.cells[j][c].setRow(j);
                        }
                    }
                    j++;
                }
                // Inserted rows start empty, with one slot per current column, and copy the index
                // of the template row they repeat. With 4 rows and [2, 0, 1, 3], the new index
                // order is 0, 1, then 0, 1, 0, 1, 0, 1, then 2, 3.
                for (int k = 0; k < rows[i][3]; k++) {
                    for (int r = rows[i][1]; r <= rows[i][2]; r++, j++) {
                        this.colIndexes[j] = tmpcolIndexe[r + k - k];
                        this.cells[j] = new ReportBoxElement[this.columnIndexes.length];
                    }
                }
            }

            // Rows after the last insertion point shift down by the total inserted count.
            System.arraycopy(tmpcolIndexe, lastRow, this.colIndexes, j, tmpcolIndexe.length - lastRow);
            for (; lastRow < tmpcolIndexe.length; lastRow++) {
                this.cells[j] = tmpcellGrid[lastRow];

                for (int c = 0; c < this.cells[j].length; c++) {
                    if (this.cells[j][c] != null) {
                        this.cells[j][c].setRow(j);
                    }
                }
                j++;
            }
        }

        /**
         * 插入行
         *
         * @param startRow 开始插入的行号
         * @param rows     行索引
         * @param times    重复插入的次数
         * @return 插入的行索引的数量
         */
        protected int insertRowIndexes(int startRow, int[] rows, int times) {
            // The block of rows is repeated times over at startRow. For example, rows {5, 6} with
            // times 3 inserts 6 index entries: 5, 6, 5, 6, 5, 6.
            int rowsCount = rows.length * times;
            int[] tmpcolIndexe = this.colIndexes;
            this.colIndexes = new int[this.colIndexes.length + rowsCount];
            System.arraycopy(tmpcolIndexe, 0, this.colIndexes, 0, startRow);
            for (int k = 0; k < times; k++) {
                System.arraycopy(rows, 0, this.colIndexes, startRow + k * rows.length,
                        rows.length);
            }
            System.arraycopy(tmpcolIndexe, startRow, this.colIndexes, startRow + rowsCount,
                    tmpcolIndexe.length - startRow);

            /* 插入行索引之后,整个背景也应该变化 */
            ReportBoxElement[][] tmpcellGrid = this.cells;
            this.cells = new ReportBoxElement[this.cells.length + rowsCount][];
            System.arraycopy(tmpcellGrid, 0, this.cells, 0, startRow);
            for (int rowi = startRow; rowi < startRow + rowsCount; rowi++) {
                this.cells[rowi] = new ReportBoxElement[this.columnIndexes.length];
            }
            System.arraycopy(tmpcellGrid, startRow, this.cells, startRow + rowsCount, tmpcellGrid.length - startRow);
            /* 更新插入点之后格子的行号 */
            List temp = new ArrayList();
            for (int rowi = (startRow + rowsCount), rowlen = this.colIndexes.length; rowi < rowlen; rowi++) {
                for (int pos = 0, cellslen = this.cells[rowi].length; pos < cellslen; pos++) {
                    ReportBoxElement ebele = this.cells[rowi][pos];
                    if (ebele != null) {
                        // An element spanning several rows is referenced from every row it covers.
                        // It is shifted only where it sits at its own anchor row and column, and
                        // the list keeps it from being shifted again from another of its rows.
                        if (ebele.getRowSpan() > 1) {// 行跨度大于1的格子只移动一次
                            if (ebele.getRow() >= startRow && !temp.contains(ebele)) {
                                if (ebele.getRow() == rowi - rowsCount && ebele.getColumn() == pos) {
                                    ebele.setRow(ebele.getRow() + rowsCount);
                                    temp.add(ebele);
                                }
                            }
                        } else {// 其余格子的行号设为所在行
                            ebele.setRow(rowi);
                        }
                    }
                }
            }
            // The result is rows.length, not rows.length * times.
            return rows.length;
        }

        /**
         * 给bebGrid列增加Index项
         *
         * @param sameRows 将变动的列的被插入进来
         */
        protected void insertColumns(List sameRows) {
            int[][] groups = (int[][]) sameRows.toArray(new int[sameRows.size()][]);
            int columnsCount = 0;
            for (int i = 0; i < groups.length; i++) {
                // Groups use the same [before, first, end, times] layout as insertRows. The
                // inserted columns are left null in every row and only get their source index in
                // columnIndexes.
                columnsCount += (groups[i][2] - groups[i][1] + 1) * groups[i][3];
            }
            int[] tmpColumnIndex = this.columnIndexes;
            this.columnIndexes = new int[this.columnIndexes.length + columnsCount];
            int j = 0, firstColumn = 0;
            for (int i = 0; i < groups.length; i++) {
                System.arraycopy(tmpColumnIndex, firstColumn, this.columnIndexes, j, groups[i][0]
                        - firstColumn);
                j += (groups[i][0] - firstColumn);
                firstColumn = groups[i][0];
                for (int k = 0; k < groups[i][3]; k++) {// 有k个塞进去
                    for (int c = groups[i][1]; c <= groups[i][2]; j++, c++) {
                        this.columnIndexes[j] = tmpColumnIndex[c + k - k];
                    }
                }
            }
            System.arraycopy(tmpColumnIndex, firstColumn, this.columnIndexes, j,
                    tmpColumnIndex.length - firstColumn);

            for (int r = 0; r < this.cells.length; r++) {
                ReportBoxElement[] tmpcellGrid = this.cells[r];
                this.cells[r] = new ReportBoxElement[tmpColumnIndex.length + columnsCount];
                int c = 0, lastColumn = 0;
                for (int i = 0; i < groups.length; i++) {
                    for (; lastColumn < groups[i][0]; c++, lastColumn++) {
                        this.cells[r][c] = tmpcellGrid[lastColumn];
                        if (this.cells[r][c] != null) {
                            this.cells[r][c].setColumn(c);
                        }
                    }
                    // These slots are reserved for inserted columns, so they are skipped and stay
                    // null.
                    c += groups[i][3] * (groups[i][2] - groups[i][1] + 1);
                }
                for (; lastColumn < tmpcellGrid.length; c++, lastColumn++) {
                    this.cells[r][c] = tmpcellGrid[lastColumn];
                    if (this.cells[r][c] != null) {
                        this.cells[r][c].setColumn(c);
                    }
                }
            }
        }

        protected int insertColumnIndexes(int startColumn, int[] columns) {
            int columnsCount = columns.length;
            int[] tmpColumnIndex = this.columnIndexes;
            this.columnIndexes = new int[this.columnIndexes.length + columnsCount];
            System.arraycopy(tmpColumnIndex, 0, this.columnIndexes, 0, startColumn);
            System.arraycopy(columns, 0, this.columnIndexes, startColumn, columnsCount);
            System.arraycopy(tmpColumnIndex, startColumn, this.columnIndexes, startColumn
                    + columnsCount, tmpColumnIndex.length - startColumn);

            /* 插入列索引之后,整个背景也应该变化 */
            for (int i = 0; i < this.cells.length; i++) {
                ReportBoxElement[] tmpcellGrid = this.cells[i];
                this.cells[i] = new ReportBoxElement[tmpColumnIndex.length + columnsCount];
                System.arraycopy(tmpcellGrid, 0, this.cells[i], 0, startColumn);
                System.arraycopy(tmpcellGrid, startColumn, this.cells[i], startColumn + columnsCount,
                        tmpcellGrid.length - startColumn);
                /* 更新插入点之后格子的列号 */
                int cLen = 0;
                for (int pos = startColumn + columnsCount, len = this.cells[i].length; pos < len; pos++) {
                    ReportBoxElement ebele = this.cells[i][pos];
                    if (ebele != null) {
                        // A cell spanning several columns occupies that many consecutive slots.
                        // cLen counts through them so that each slot sets the column of the first
                        // one. A span of 3 seen at positions 7, 8 and 9 gives cLen 1, 2, 3 and
                        // column 7 each time, and then cLen resets.
                        if (ebele.getColumnSpan() > 1) {
                            cLen++;
                            int csp = ebele.getColumnSpan();
                            if (cLen <= csp) {
                                ebele.setColumn(pos + 1 - cLen);
                            }
                            if (cLen == csp) {
                                cLen = 0;
                            }
                        } else {
                            ebele.setColumn(pos);
                        }
                    }
                }
            }
            return columns.length;
        }

        ResultECReport recalculateSheet(WorkSheet tempSheet, int type,
                                        boolean reCalcCellPosition, 
                                        boolean outputDesignError) {
            AbstractResECWorkSheet result = null;
            // Type 0 builds a page sheet, 1 a write sheet, 2 a form sheet, and any other value an
            // analysis sheet over this context's grid.
            if (type == 0) {
                result = new PageRWorkSheet();
            } else if (type == 1) {
                result = new WriteExpandSheet(ReportElementContext.this);
            } else if (type == 2) {
                result = new FormRWorkSheet();
            } else {
                result = new AnalysisRWorkSheet(ReportElementContext.this.bebGrid);
            }
            
            try {
                // Sheet attributes are copied before the cells are filled. A clone failure is
                // rethrown unchecked.
                tempSheet.cloneWithoutCellCase(result);
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
            
            result = fillResultSheet(result, tempSheet, type, reCalcCellPosition, outputDesignError, false);
            // Write sheets (type 1) skip the cell cache.
            if (type != 1) {
                result.cacheCellElement(800, 1, false);
            }
            return result;
        }

        private ResultECBlock createResultBlock(final PolyECBlock template, int bookType) {
            ResultECBlock result = null;
            // Only bookType 3 builds an analysis block; every other type builds a page block.
            if (bookType == 3) {
                result = new AnalyECBlock();
            } else {
                result = new PageECBlock();
            }
            try {
                template.cloneWithoutCellCase(result);
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
            result = recalculateBlock(result, template, bookType);
            result.cacheCellElement(800, 1, false);
            return result;
        }

        private void recordBox(final ReportBoxElement box, final Object element, 
                int fmColAdjust, int fmRowAdjust) {
            // Each entry is a map with the keys box, element, width and height. width carries the
            // column adjustment and height the row adjustment.
            Map boxMap = new HashMap();
            boxMap.put("box", box);
            boxMap.put("element", element);
            boxMap.put("width", new Integer(fmColAdjust));
            boxMap.put("height", new Integer(fmRowAdjust));
            floatEntries.add(boxMap);
        }
    }
}
