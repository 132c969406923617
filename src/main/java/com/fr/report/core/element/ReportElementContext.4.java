package com.fr.report.core.element;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.core.expand.ExpandScheduler;
import com.fr.report.core.element.expand.SheetExecuter;
import com.fr.report.core.element.model.ElementModel;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.LocationDim;
import com.fr.stable.script.Node;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Resolves cell references in formulas against the expanded result of one template element case,
 * including ranges, location offsets, conditions and start/end selection.
 */
public class ReportElementContext extends DataSourceCalculator {

    private TemplateElementCase elementCase;
    private int rowCount;
    private int columnCount;
    private CellNode[][] cellElements;
    private ResultCellCase cellCase;

    private List pendingCells = new ArrayList();
    /**
     * Gates the left/up location syntax; without it a reference that uses locations throws
     * RegistEditionException.
     */
    private static boolean advancedFormulaAllowed;
    private SheetExecuter executer;
    private ElementModel elementModel;
    /**
     * This and the next two keys are calculator attribute names, read back in
     * resolveCellsWithConditions to get the owning context, the cell stack and the set of pending
     * cells.
     */
    private static final Object owningGraphKey;
    private static final Object cellStackKey;
    private static final Object calcKey;

    /*
     * 根据range来返回对应的ExpandableCell.
     */
    protected Object resolveRange(ExpandScheduler box, Atom atom, String sheetID) {
        // Returns null for no scheduler, for an unknown sheet and for an atom that is not a
        // ColumnRowRange; it returns Primitive.NULL for a range with no bounds.
        if (box == null) {
            return null;
        }
        int taskIndex = box.indexOfReport(sheetID);
        ExpandableCell[] cells = null;
        if (taskIndex > -1) {
            if (!(atom instanceof ColumnRowRange)) {
                //不认识的结构，返回为空
                return null;
            }

            // While a task is still expanding, only its own live boxes are current, so a busy task
            // resolves the range itself. Any other task is read from its finished result case.
            if (taskIndex == box.indexOfTask(this)) {
                cells = resolveRangeCells((ColumnRowRange) atom);
            } else if (box.isBusy(taskIndex)) {
                // 该任务正忙时, 由该任务自己来查找
                ReportElementContext context = (ReportElementContext) box.getTask(taskIndex);
                cells = context.resolveRangeCells((ColumnRowRange) atom);

            } else {
                int[] sec = RangeUtils.getBounds((ColumnRowRange) atom);
                // Integer.MAX_VALUE in the first bound marks a range that covers no cells.
                if (sec[0] == Integer.MAX_VALUE) {
                    return Primitive.NULL;
                }

                cells = collectCellsInArea(box.getTemplateElementCase(taskIndex), box.getResultElementCase(taskIndex), sec[0], sec[1], sec[2], sec[3]);
            }

        }
        return cells;
    }

    private ExpandableCell[] collectCellsInArea(TemplateElementCase elementCase, ResultElementCase data,
                                                int col1, int row1, int col2, int row2) {
        Iterator elements = elementCase.intersect(col1, row1, col2, row2);

        // The mapping arrays give, for each result row or column, the template row or column it
        // came from. With no result case both stay null, the index lists stay empty and no cell is
        // collected.
        int rows[] = (data == null) ? null : data.getRowMappingArray();
        int cols[] = (data == null) ? null : data.getColumnMappingArray();
        List a = new ArrayList();

        //首先查找
        while (true) {
            if (!elements.hasNext()) {
                break;
            }
            CellElement tmp = (CellElement) elements.next();

            if (tmp == null) {
                continue;
            }
            int tmpRow = tmp.getRow();
            int tmpCol = tmp.getColumn();
            IntList rowLst = new IntList(128);
            IntList colLst = new IntList(128);
            int length = rows == null ? 0 : rows.length;
            for (int i = 0; i < length; i++) {
                if (rows[i] == tmpRow) {
                    rowLst.add(i);
                }
            }
            length = cols == null ? 0 : cols.length;
            for (int i = 0; i < length; i++) {
                if (cols[i] == tmpCol) {
                    colLst.add(i);
                }
            }
            int rowLength = rowLst.size();
            for (int i = 0; i < rowLength; i++) {
                int cellLength = colLst.size();
                for (int j = 0; j < cellLength; j++) {
                    CellElement p = data.getCellElement(colLst.get(j), rowLst.get(i));
                    if (p == null) {
                        continue;
                    }
                    // Skips a cell returned for a position it only covers, so that each result
                    // cell is added once, at its own origin.
                    if (p.getRow() != rowLst.get(i) || p.getColumn() != colLst.get(j)) {
                        continue;
                    }
                    a.add(p);
                }
            }
        }
        return (ExpandableCell[]) a.toArray(new ExpandableCell[a.size()]);
    }


    /**
     * With no end this is a single reference. Otherwise start and end are each resolved with their
     * own conditions before the area between them is filled in.
     */
    protected ExpandableCell[] resolveRangeCells(ColumnRowRange cell) {
        ColumnRowLiteral start = cell.getFrom();
        ColumnRowLiteral end = cell.getTo();

        if (end == null) {
            return resolveLiteralCells(start);
        }
        ColumnRow startColumnRow = start.getTargetColumnRow();
        ColumnRow endColumnRow = end.getTargetColumnRow();
        ExpandableCell[] startCells = resolveLiteralCells(start);
        ExpandableCell[] endCells = resolveLiteralCells(end);
        List lst = new ArrayList();
        // Start and end name the same template cell. The result runs from the first to the last
        // sibling box holding either end. Within a box that holds an end, only the levels between
        // its lowest and highest end are taken; a box strictly between takes all its results.
        if (ComparatorUtils.equals(startColumnRow, endColumnRow)){
            //start end 在同一单元块中
            Map sets = new HashMap();
            int minPos = Integer.MAX_VALUE, maxPos = -1;
            int startLength = startCells.length;
            for (int j = 0; j < startLength; j++) {
                BoxCell tb = startCells[j].getParentBox();
                minPos = Math.min(minPos, tb.getIndexInParent());
                maxPos = Math.max(maxPos, tb.getIndexInParent());
                if (!sets.containsKey(tb)) {
                    IntList nl = new IntList();
                    sets.put(tb, nl);
                    // Levels are 1-based and resultBoxes is 0-based, so level 3 becomes index 2.
                    nl.add(startCells[j].getLevel() - 1);
                } else {
                    IntList nl = (IntList) sets.get(tb);
                    nl.add(startCells[j].getLevel() - 1);

                }
            }
            int endLength = endCells.length;
            for (int j = 0; j < endLength; j++) {
                BoxCell temp = endCells[j].getParentBox();
                minPos = Math.min(minPos, temp.getIndexInParent());
                maxPos = Math.max(maxPos, temp.getIndexInParent());
                if (!sets.containsKey(temp)) {
                    IntList nl = new IntList();
                    sets.put(temp, nl);
                    nl.add(endCells[j].getLevel() - 1);
                } else {
                    IntList nl = (IntList) sets.get(temp);
                    nl.add(endCells[j].getLevel() - 1);
                }
            }
            BoxGroup sb = cellAtIndex(startColumnRow.getColumn(), startColumnRow.getRow(), true);

            if (sb == null) {
                //找不到时返回空数组
                return new ExpandableCell[0];
            }
            BoxCell[] bcs = sb.getSonBoxes();
            // Example: ends in sibling boxes 1 and 3 at levels 2 and 1 give index 1 of box 1, all
            // of box 2 and index 0 of box 3.
            for (int i = minPos; i <= maxPos; i++) {
                BoxCell tb = bcs[i];
                if (sets.containsKey(tb)) {
                    IntList lists = (IntList) sets.get(tb);
                    int min = Integer.MAX_VALUE, max = -1;
                    for (int j = 0; j < lists.size(); j++) {
                        min = Math.min(min, lists.get(j));
                        max = Math.max(max, lists.get(j));
                    }
                    for (int j = min; j <= max; j++) {
                        lst.add(tb.resultBoxes[j]);
                    }
                } else {
                    lst.addAll(Arrays.asList(tb.resultBoxes));
                }
            }

        } else {
            // The corners are put in order so that a range written from bottom-right to top-left
            // covers the same area.
            int sc = Math.min(startColumnRow.column, endColumnRow.column);
            int ec = Math.max(startColumnRow.column, endColumnRow.column);
            int sr = Math.min(startColumnRow.row, endColumnRow.row);
            int er = Math.max(startColumnRow.row, endColumnRow.row);
            Map map = buildCellMap();
            Set marks = new HashSet();

            for (int i = sc; i <= ec; i++) {
                for (int j = sr; j <= er; j++) {
                    CellElement element = this.elementCase.getCellElement(i, j);
                    // A merged template cell is returned for every position it spans, so marks
                    // makes sure it is expanded only once.
                    if (element == null || marks.contains(element)) {
                        continue;
                    }
                    marks.add(element);
                    // The corner cells reuse the results already resolved with their own
                    // conditions instead of every expansion.
                    if (i == startColumnRow.getColumn() && j == startColumnRow.getRow()) {
                        lst.addAll(Arrays.asList(startCells));
                    } else if (i == endColumnRow.getColumn() && j == endColumnRow.getRow()) {
                        lst.addAll(Arrays.asList(endCells));
                    } else {
                        ColumnRow model = ColumnRow.valueOf(i, j);
                        ExpandableCell[] ec2 = findCells(model, map);
                        lst.addAll(Arrays.asList(ec2));
                    }
                }
            }
        }

        return (ExpandableCell[]) lst.toArray(new ExpandableCell[lst.size()]);
    }

    private ExpandableCell[] resolveLiteralCells(ColumnRowLiteral loc) {
        if (loc.isPureColumnRow()) {
            // A plain reference first looks among the boxes of the last parent element and falls
            // back to the general lookup only when that gives null.
            ExpandableCell[] results = findBoxes(lastPE(), loc.getTargetColumnRow());
            if (results != null) {
                return results;
            }
        }
        Map map = buildCellMap();
        return resolveCellsWithConditions(loc.getTargetColumnRow(), loc.getLeftLocation(), loc.getUpLocation(), loc.getCondition(), loc.getStart(), loc.getEnd(), map);
    }

    /**
     * 返回模版单元格在结果中对应的所有单元格
     *
     * @param items 模版单元格的坐标
     * @return 结果单元格
     */
    protected ExpandableCell[] getReferencedCells(ColumnRow items) {
        return findCells(items, buildCellMap());
    }

    ExpandableCell[] findCells(ColumnRow ref, Map map) {
        return resolveCellsWithConditions(ref, null, null, null, null, null, map);
    }

    /**
     * Order matters: expand the target, build the left and up ancestor chains, apply locations,
     * pick by position, filter by condition, then cut by start/end. An unknown template cell gives
     * an empty array.
     */
    private ExpandableCell[] resolveCellsWithConditions(ColumnRow targetModel, ColumnRowLocation left,
                                                        ColumnRowLocation up, Node cond, Node start, Node end,
                                                        Map map) {
        //找到要引用的单元格
        TemplateCellElement targetTemplateCellElement = this.elementCase.getTemplateCellElement(targetModel.column, targetModel.row);
        if (targetTemplateCellElement == null) {
            return new ExpandableCell[0];
        }
        ColumnRow targetCell = ColumnRow.valueOf(targetTemplateCellElement.getColumn(), targetTemplateCellElement.getRow());
        // A cell already pending is being expanded higher up the stack; expanding it again here
        // would recurse.
        if (!this.pendingCells.contains(targetCell)) {
            expandCell(targetTemplateCellElement, false);
        }
        CellNode targetNode = this.cellElements[targetTemplateCellElement.getRow()][targetTemplateCellElement.getColumn()];
        CellNode header;
        List referenceder = new ArrayList();
        referenceder.add(targetCell);
        header = targetNode;
        while (header.leftNode != null) {
            header = header.leftNode;
            referenceder.add(ColumnRow.valueOf(header.element.getColumn(), header.element.getRow()));
        }
        // After the reverse, each chain runs from the outermost parent down to the target, so its
        // last entry is always the target itself.
        Collections.reverse(referenceder);
        List upReferenceder = new ArrayList();
        upReferenceder.add(targetCell);
        header = targetNode;
        while (header.upNode != null) {
            header = header.upNode;
            upReferenceder.add(ColumnRow.valueOf(header.element.getColumn(), header.element.getRow()));
        }
        Collections.reverse(upReferenceder);

        // 未注册高级公式时不支持定位语法
        if (!advancedFormulaAllowed && (left != null || up != null)) {
            throw new RegistEditionException(VT4FR.ADVANCED_FORMULA, false,
                    Inter.getLocText("the_target_cell_is_at") + " " + targetCell + ".");
        }

        //定位符合条件的空间位置
        if (left != null && up == null) {
            if (left != ColumnRowLocation.ALL) {
                LocationDim[] dims = left.getDims();
                for (int i = 0, length = dims.length; i < length; i++) {
                    if (dims[i].getColumnrow().equals(targetCell)) {
                        up = new ColumnRowLocation(new LocationDim[]{
                                new LocationDim(dims[i].getColumnrow(), dims[i].getOp(), dims[i].getIndex())
                        });
                        break;
                    }
                }
            }
        } else if (left == null && up != null) {
            if (up != ColumnRowLocation.ALL) {
                LocationDim[] dims = up.getDims();
                for (int i = 0, length = dims.length; i < length; i++) {
                    if (dims[i].getColumnrow().equals(targetCell)) {
                        left = new ColumnRowLocation(new LocationDim[]{
                                new LocationDim(dims[i].getColumnrow(), dims[i].getOp(), dims[i].getIndex())
                        });
                        break;
                    }
                }
            }
        }

        List ocl = new ArrayList();
        int SINGLE = 0;
        BoxCell[] cellarray;
        if (left == ColumnRowLocation.ALL && up == ColumnRowLocation.ALL) {
            cellarray = cellsAt(targetCell);
        } else if (left != ColumnRowLocation.ALL && up == ColumnRowLocation.ALL) {
            int[] indexs = computeLocationIndexes(left, map, referenceder);
            cellarray = cellsAt(targetCell);
            cellarray = selectCellRows(indexs, cellarray, true);
            // The last index belongs to the target cell and picks one expansion per box: 0 means
            // all, a positive n is the n-th and a negative n counts from the end.
            SINGLE = indexs[indexs.length - 1];
        } else if (left == ColumnRowLocation.ALL && up != ColumnRowLocation.ALL) {
            int[] indexs = computeLocationIndexes(up, map, upReferenceder);
            cellarray = cellsAt(targetCell);
            cellarray = filterRows(indexs, cellarray, false);
            SINGLE = indexs[indexs.length - 1];
        } else {
            int[] indexs = computeLocationIndexes(left, map, referenceder);
            int[] indexs2 = computeLocationIndexes(up, map, upReferenceder);
            cellarray = cellsAt(targetCell);
            cellarray = selectCellRows(indexs, cellarray, true);
            cellarray = filterRows(indexs2, cellarray, false);
            int t = indexs[indexs.length - 1];
            // With both directions, the left index decides unless it is 0.
            SINGLE = (t == 0) ? indexs2[indexs2.length - 1] : t;
        }

        //找到格子里的值
        Set pendingCells = (Set) calculator.getAttribute(calcKey);
        LinkedList stack = (LinkedList) calculator.getAttribute(cellStackKey);
        ReportElementContext task = (ReportElementContext) calculator.getAttribute(owningGraphKey);
        for (int i = 0; i < cellarray.length; i++) {
            ExpandableCell[] result = cellarray[i].buildResultBoxes(calculator, pendingCells, stack, task);
            if (SINGLE == 0) {
                ocl.addAll(Arrays.asList(result));
            } else if (SINGLE > 0 && SINGLE <= result.length) {
                ocl.add(result[SINGLE - 1]);
            } else if (SINGLE < 0 && SINGLE + result.length >= 0) {
                ocl.add(result[SINGLE + result.length]);
            }
        }

        if (cond != null) {
            CellValueNameSpace cvns = new CellValueNameSpace(buildCellMap(), this);
            calculator.pushNameSpace(cvns);

            List result = new ArrayList();
            LinkedList cellStack = (LinkedList) calculator.getAttribute(cellStackKey);
            int count = ocl.size();
            for (int i = 0; i < count; i++) {
                ExpandableCell cb = (ExpandableCell) ocl.get(i);
                // The candidate is pushed as the current cell while the condition runs, so that
                // references inside the condition resolve relative to it, and it is popped
                // afterwards. A candidate whose condition fails to evaluate is logged and dropped.
                cellStack.add(cb);
                try {
                    Object ob = calculator.evalValue(cond);
                    if (Boolean.TRUE.equals(ob)) {
                        result.add(cb);
                    }
                } catch (UtilEvalError e) {
                    String errorMsg = "error happens at calculate formula\nformula expression is " + cond + "\nerror message is " + e.getMessage();
                    FRContext.getLogger().error(errorMsg, e);
                }
                cellStack.removeLast();
            }
            ocl = result;
            calculator.removeNameSpace(cvns);
        }

        // The defaults 1 and -1 mean first to last, i.e. no cut. A start given alone selects that
        // single position.
        int chooseStart = 1, chooseEnd = -1;
        if (start != null) {
            try {
                Object startResult = calculator.evalValue(start);
                if (startResult instanceof Number) {
                    chooseStart = ((Number) startResult).intValue();
                    //如果只有start则只取start的模式
                    chooseEnd = chooseStart;
                }
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        if (end != null) {
            try {
                Object endResult = calculator.evalValue(end);
                if (endResult instanceof Number) {
                    chooseEnd = ((Number) endResult).intValue();
                }
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        List candidates;
        if (chooseStart == 1 && chooseEnd == -1) {
            candidates = ocl;
        } else {

            //选取得范围算出来以后
            if (chooseStart < 0) {
                chooseStart = ocl.size() + chooseStart;
            } else {
                chooseStart = chooseStart - 1;
            }
            chooseStart = Math.max(chooseStart, 0);

            if (chooseEnd < 0) {
                chooseEnd = ocl.size() + chooseEnd;
            } else {
                chooseEnd = chooseEnd - 1;
            }
            chooseEnd = Math.min(chooseEnd, ocl.size() - 1);
            candidates = new ArrayList();
            for (int i = chooseStart; i <= chooseEnd; i++) {
                candidates.add(ocl.get(i));
            }
        }
        return (ExpandableCell[]) candidates.toArray(new ExpandableCell[candidates.size()]);
    }

    //针对CRAddress的特殊处理
    protected Object getAddressValue(CRAddress address) {
        // Returns the expansion level of the addressed cell relative to the current position, or 0
        // when it is not found.
        ExpandableCell ret = findCell(address.getTarget());
        if (ret != null) {
            return new Integer(ret.getLevel());
        } else {
            return new Integer(0);
        }
    }

    protected Object getRowValue(ColumnRow cellName, CalculatorProvider runnable) {
        ExpandableCell target = findCell(cellName);
        if (target != null) {
            return target.getValue();
        } else {
            return null;
        }
    }

    /**
     * Merges runs of consecutive equal values: values [a, a, b, a] at rows [0, 1, 2, 3] give [a,
     * b, a] with row groups [0, 1], [2], [3]. objects and rows must have the same length. The
     * boxes are created only when bb has none yet, so the first call decides them.
     */
    private static Object buildArrayValue(Object[] objects, int[] rows, BoxCell bb, ElementFactory ft) {
        Object o2 = null;
        List result = new ArrayList();
        List indexes = new ArrayList();
        IntList lst = new IntList();
        int size = objects.length;
        for (int i = 0; i < size; i++) {
            Object o = objects[i];
            if (i == 0) {
                o2 = o;
                result.add(o);
                lst.add(rows[i]);
            } else if (ComparatorUtils.equals(o2, o)) {
                lst.add(rows[i]);
            } else {
                indexes.add(lst.toArray());
                o2 = o;
                result.add(o);
                lst.clear();
                lst.add(rows[i]);
            }
        }
        indexes.add(lst.toArray());
        if (bb != null && bb.resultBoxes == null) {
            IndexedBox[] buac = new IndexedBox[result.size()];
            int size2 = buac.length;
            for (int i = 0; i < size2; i++) {
                int[] indexesArray = (int[]) indexes.get(i);
                buac[i] = ft.createElementGroup(indexesArray, Primitive.NULL, bb);
            }
            bb.resultBoxes = buac;
        }
        return new FArray(result);
    }

    /**
     * Like buildArrayValue but without merging: one box per position, and values are kept as
     * given.
     */
    private static Object buildPlainArrayValue(Object[] objects, int[] posOfChildBoxs, BoxCell bb, ElementFactory ft) {
        List result = new ArrayList();
        for (Object o : objects) {
            result.add(o);
        }
        if (bb != null && bb.resultBoxes == null) {
            IndexedBox[] buac = new IndexedBox[posOfChildBoxs.length];
            int size = buac.length;
            for (int i = 0; i < size; i++) {
                buac[i] = ft.createElementGroup(new int[]{posOfChildBoxs[i]}, Primitive.NULL, bb);
            }
            bb.resultBoxes = buac;
        }
        return new FArray(result);
    }

    /**
     * A number is taken as a 1-based column (3 gives index 2) and any other value as a column
     * name. Integer.MIN_VALUE is returned when the node is null, the value is null, no column
     * matches or evaluation fails.
     */
    private static int getColumnIndex2(Node p1, DataModel ds, Calculator c) {
        int col2 = Integer.MIN_VALUE;
        try {
            if (p1 != null) {
                Object obj = c.evalValue(p1);
                if (obj instanceof Number) {
                    col2 = ((Number) obj).intValue() - 1;
                } else if (obj != null) {
                    String colName = obj.toString();
                    try {
                        int cl = ds.getColumnCount();
                        for (int i = 0; i < cl; i++) {
                            if (ComparatorUtils.tableDataColumnNameEquals(colName, ds.getColumnName(i))) {
                                col2 = i;
                                break;
                            }
                        }
                    } catch (TableDataException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        } catch (UtilEvalError e) {
            String errorMsg = "error happens at calculate formula\nformula expression is " + p1 + "\nerror message is " + e.getMessage();
            FRContext.getLogger().error(errorMsg, e);
        }
        return col2;
    }

    private ExpandableCell findCell(ColumnRow name) {
        ExpandableCell result = null;
        ExpandableCell tc;
        //正在计算时从currentBox查找, 否则从lastPE查找
        if ((tc = currentBox()) != null) {
            result = findCellAt(tc, name);
        } else {
            ParentElement tpe = lastPE();

            if (tpe instanceof ExpandableCell) {
                result = findCellAt((ExpandableCell) tpe, name);

            } else if (tpe instanceof BoxCell) {
                result = findCellInRange((BoxCell) tpe, name);
            }
        }
        return result;
    }

    /**
     * The left parent chain is searched before the up chain.
     */
    private static ExpandableCell findCellInRange(BoxCell bb, ColumnRow name) {
        ExpandableCell result = findCellAt((ExpandableCell) bb.leftPE, name);
        if (result != null) {
            return result;
        } else {
            return findCellAt((ExpandableCell) bb.upPE, name);
        }
    }

    /**
     * Walks up from ppc until a box made from the named template cell is found. It returns null
     * when both chains run out.
     */
    private static ExpandableCell findCellAt(ExpandableCell ppc, ColumnRow name) {

        if (ppc == null) {
            return null;
        }
        BoxCell parentBox = ppc.getParentBox();

        CellElement cc = parentBox.getTemplateCellElement();
        if (cc.getColumn() == name.column && cc.getRow() == name.row) {
            return ppc;
        }

        return findCellInRange(parentBox, name);
    }

    //包含要查找的所有cells
    private Map buildCellMap() {

        Map cellSets = new HashMap();
        ParentElement le = lastPE();

        //ParentElement 是ExpandableCell的时候
        if (le instanceof ExpandableCell) {
            putCellMapEntry((ExpandableCell) le, cellSets);
        } else if (le instanceof BoxCell) {
            fillCellMap((BoxCell) le, cellSets);
        } else {
            ExpandableCell tc = currentBox();
            if (tc != null) {
                putCellMapEntry(tc, cellSets);
            }
        }
        return cellSets;
    }

    //取得BoxCell的 leftPE和upPE 放到集合里面去 递归调用
    private void fillCellMap(BoxCell bb, Map result) {
        putCellMapEntry((ExpandableCell) bb.leftPE, result);
        putCellMapEntry((ExpandableCell) bb.upPE, result);
    }

    //目的是循环的去取cc的leftPE和upPE 直到取不到为止
    private void putCellMapEntry(ExpandableCell cc, Map result) {
        if (cc == null) {
            return;
        }
        int level = cc.getLevel();
        CellElement tce = cc.getParentBox().getTemplateCellElement();
        //放到集合result里面去 Key值为单元格的坐标
        result.put(ColumnRow.valueOf(tce.getColumn(), tce.getRow()), new Integer(level));
        fillCellMap(cc.getParentBox(), result);
    }

    /**
     * Returns one level per entry of ref. An entry with no dimension keeps its current level, or 0
     * when it has none. Op 1 adds the index, op 2 subtracts it, any other op takes the index as an
     * absolute level, where 0 means the current level.
     */
    private static int[] computeLocationIndexes(ColumnRowLocation loc, Map cellSets, List ref) {
        LocationDim[] dims = (loc == null) ? new LocationDim[0] : loc.getDims();
        int[] indexes = new int[ref.size()];
        for (int i = 0, l = indexes.length; i < l; i++) {
            indexes[i] = 0;
            ColumnRow target = (ColumnRow) ref.get(i);
            LocationDim dim = null;
            for (int j = 0, max = dims.length; j < max; j++) {
                if (dims[j].getColumnrow().equals(target)) {
                    dim = dims[j];
                    break;
                }
            }
            Integer base = (Integer) cellSets.get(target);
            if (dim == null) {
                if (base != null) {
                    indexes[i] = base.intValue();
                }
            } else {
                base = (base == null) ? 0 : base;
                switch (dim.getOp()) {
                    case 1:
                        indexes[i] = base.intValue() + dim.getIndex();
                        break;
                    case 2:
                        indexes[i] = base.intValue() - dim.getIndex();
                        break;
                    default:
                        if (dim.getIndex() == 0) {
                            indexes[i] = base.intValue();
                        } else {
                            indexes[i] = dim.getIndex();
                        }
                }
                // 0 means "no restriction" to the callers. A located level that works out to 0,
                // e.g. base 2 minus 2, becomes MAX_VALUE so that it matches nothing instead of
                // everything.
                if (indexes[i] == 0) {
                    //为0时用MaxValue代替
                    indexes[i] = Integer.MAX_VALUE;
                }
            }
        }
        return indexes;
    }

    //保留在position中定义了的那些数据
    BoxCell[] selectCellRows(int[] position, BoxCell[] bb, boolean left) {
        // A position made up of zeros restricts nothing, so the boxes are returned unchanged.
        boolean isall = true;
        for (int i : position) {
            if (i != 0) {
                isall = false;
                break;
            }
        }
        if (isall) {
            return bb;
        }

        if (bb.length < 1) {
            return bb;
        }

        List results = new ArrayList();
        //找到数据块.
        CellNode[] target;
        boolean found = true;
        target = null;
        // Picks the first box whose parent chain has a parent at every restricted level, and
        // builds the rows from that box's node chain. found is reset before the next box is tried.
        for (int j = 0, l = bb.length; j < l; j++) {
            ExpandableCell pe = left ? (ExpandableCell) bb[j].leftPE : (ExpandableCell) bb[j].upPE;
            //检查position中不为0的各层是否都有父格, 从position的倒数第2个看起
            for (int i = position.length - 2; i >= 0; i--) {
                if (position[i] != 0 && pe == null) {
                    found = false;
                    break;
                }
                if (pe != null) {
                    pe = left ? (ExpandableCell) pe.getParentBox().leftPE
                              : (ExpandableCell) pe.getParentBox().upPE;
                }
            }
            if (found) {
                target = findNodeChain(bb[j], left);
                break;
            }
            found = true;
        }

        // No box has the needed parents, so nothing can match.
        if (target == null) {
            return new BoxCell[0];
        }

        return collectRows(target, position, left);
    }


    BoxCell[] collectRows(CellNode[] target, int position[], boolean left) {
        // indexes is scratch space, one slot per level, filled during the walk that starts at
        // depth 0.
        int[] indexes = new int[position.length];
        List totalRows = new ArrayList();
        fillExpandedRows(target, indexes, position, totalRows, 0, left);
        return (BoxCell[]) totalRows.toArray(new BoxCell[totalRows.size()]);
    }



}
