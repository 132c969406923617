package com.fr.report.core.element;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.Utils;
import com.fr.cache.list.IntList;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.report.TemplateReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.ConditionGroup;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.AbstractHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.core.element.expand.ExpandContext;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ListSet;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportElementContext extends DataSourceCalculator {

    private TemplateReport report;
    private TemplateElementCase elementCase;
    private int currentIndex;
    private ElementNode[][] cellElements;
    private CellGrid cellCase;
    private List pendingCells = new ArrayList();
    private ExpandContext expandContext;
    private PolySheetExecuter cellAttrHelper;

    private void appendArrayValues(ArrayList list, FArray arr) {
        ResultBox[] cells = collectCells(arr, false);
        // Only when every element is a cell array; mixed arrays take the element-by-element path
        // below.
        if (isCellArray(arr)) {
            for (int i = 0, len = cells.length; i < len; i++) {
                if (cells[i].getValue() instanceof Primitive) {
                    // An empty string keeps the list aligned with the cell positions.
                    list.add("");
                    continue;
                }

                ResultBox afcb = cells[i];
                int columnSpan = afcb.getColumnSpan();
                int rowSpan = afcb.getRowSpan();
                if (columnSpan > 1 || rowSpan > 1) {
                    list.add(Utils.objectToString(evaluateValue(cells[i].getValue())));
                } else {
                    GroupBox sourceCell = afcb.getParentBox();
                    // Number of copies this value contributes; for a 1x1 result of a 1x1 template
                    // this is 1 - 1 + 1 - 1 + 1 = 1. A zero or negative result adds nothing.
                    int spanRatio = columnSpan - sourceCell.getTemplateCellElement().getColumnSpan()
                        + rowSpan - sourceCell.getTemplateCellElement().getRowSpan() + 1;
                    for (int j = 0; j < spanRatio; j++) {
                        list.add(Utils.objectToString(evaluateValue(cells[i].getValue())));
                    }
                }
            }
        } else {
            for (int i = 0, len = arr.length(); i < len; i++) {
                if (arr.elementAt(i) instanceof ResultBox[]) {
                    ResultBox[] cells_i = (ResultBox[]) arr.elementAt(i);
                    for (int j = 0, subLen = ArrayUtils.getLength(cells_i); j < subLen; j++) {
                        list.add(Utils.objectToString(evaluateValue(cells_i[j].getValue())));
                    }
                } else {
                    list.add(Utils.objectToString(arr.elementAt(i)));
                }
            }
        }
    }

    private boolean isCellArray(FArray arr) {
        int count = 0;
        for (int i = 0, len = arr.length(); i < len; i++) {
            if (arr.elementAt(i) instanceof ResultBox[] == false) {
                return false;
            }
            ResultBox[] cells = (ResultBox[]) arr.elementAt(i);
            count += cells.length;
        }
        // Arrays of empty cell arrays, and empty arrays, count as plain values.
        if (count == 0) {
            return false;
        }
        return true;
    }

    /**
     * Every element must be a ResultBox[]. The grid has one row per distinct result row and one
     * column per distinct result column; with rows {3,5} and columns {2,4,7} it is 2x3 and the
     * cell at row 5, column 4 lands in [1][1].
     */
    private Object[][] buildValueGrid(FArray arr) {
        List subList = new ArrayList();
        IntList rows = new IntList();
        IntList columns = new IntList();
        for (int i = 0, len = arr.length(); i < len; i++) {
            ResultBox[] cells = (ResultBox[]) arr.elementAt(i);
            subList.add(cells);
            for (int j = 0; j < cells.length; j++) {
                if (rows.contain(cells[j].getRow()) == false) {
                    rows.add(cells[j].getRow());
                }
                if (columns.contain(cells[j].getColumn()) == false) {
                    columns.add(cells[j].getColumn());
                }
            }
        }

        Object[][] ret = new Object[rows.size()][columns.size()];
        rows.sort();
        columns.sort();

        for (Iterator iter = (Iterator) subList.iterator(); iter.hasNext();) {
            ResultBox[] cells = (ResultBox[]) iter.next();
            for (int i = 0; i < cells.length; i++) {
                // Primitive cells leave their slot null.
                if (cells[i].getValue() instanceof Primitive) {
                    continue;
                }
                int row = cells[i].getRow();
                int column = cells[i].getColumn();

                int v1 = rows.indexOf(row);
                int v2 = columns.indexOf(column);
                ret[v1][v2] = evaluateValue(cells[i].getValue());
            }
        }
        return ret;
    }

    private Object[][] collectMatchedValues(ResultBox[] cells1,
        ResultBox[] cells2, ResultBox[] values, List usedValues) {
        usedValues.clear();
        List gev = new ArrayList();
        ListSet gev2 = new ListSet();
        List gev1 = new ArrayList();
        ListSet gev3 = new ListSet();
        int index0 = 0;
        int index1 = 0;
        for (int i = 0, len = values.length; i < len; i++) {
            // skip header cells that do not cover the value cell
            for (int len1 = cells1.length; index0 < len1; index0++) {
                if (cells1[index0].getColumn() > values[i].getColumn() ||
                    cells1[index0].getColumn() + cells1[index0].getColumnSpan()
                    < values[i].getColumn() + values[i].getColumnSpan()) {
                    if (cells1[index0].getRow() > values[i].getRow()) {
                        continue;
                    }
                    if (cells1[index0].getRow() + cells1[index0].getRowSpan()
                        < values[i].getRow() + values[i].getRowSpan()) {
                        continue;
                    }

                }
                break;
            }

            for (int len1 = cells2.length; index1 < len1; index1++) {
                if (cells2[index1].getColumn() > values[i].getColumn() ||
                    cells2[index1].getColumn() + cells2[index1].getColumnSpan()
                    < values[i].getColumn() + values[i].getColumnSpan()) {
                    if (cells2[index1].getRow() > values[i].getRow()) {
                        continue;
                    }
                    if (cells2[index1].getRow() + cells2[index1].getRowSpan()
                        < values[i].getRow() + values[i].getRowSpan()) {
                        continue;
                    }

                }
                break;
            }

            // Matching stops at the first value with no header on either side, so the matched
            // values always form a prefix of values.
            if (index1 >= cells2.length || index0 >= cells1.length) {
                break;
            }
            Object v1 = evaluateValue(cells1[index0].getValue());
            String strV1 = Utils.objectToString(v1);
            gev.add(strV1);
            gev2.add(strV1);

            Object v2 = evaluateValue(cells2[index1].getValue());
            String strV2 = Utils.objectToString(v2);
            gev1.add(strV2);
            gev3.add(strV2);

        }
        // usedValues receives one column key per matched value, duplicates included, and is
        // cleared first even if nothing matches.
        usedValues.addAll(gev);
        // Row keys are the distinct cells2 strings and column keys the distinct cells1 strings,
        // each in first-seen order.
        List l1 = new ArrayList(gev3); // rows
        List l2 = new ArrayList(); // columns
        l2.addAll(gev2); // columns
        Object[][] ret = new Object[l1.size()][l2.size()];
        
        for (int i = 0, len = values.length; i < len; i++) {
        	// Position i in gev and gev1 belongs to value i because the matched values form a
        	// prefix.
        	if (i >= gev1.size() || i >= gev.size()) {
        		break;
        	}
        	
            int v1 = l1.indexOf(gev1.get(i));
            int v2 = l2.indexOf(gev.get(i));
            if (v1 < 0 || v2 < 0) {
            	continue;
            }
            if (values[i].getValue() instanceof Primitive) {
                continue;
            }
            // Two values with the same row and column keys share one slot; the later one wins.
            ret[v1][v2] = evaluateValue(values[i].getValue());
        }

        return ret;
    }

    private Object[][] buildValueMatrix(ResultBox[] cells1,
        ResultBox[] cells2, ResultBox[] values) {
        List gev = new ArrayList();
        List mw2 = new ArrayList();
        for (int i = 0, len = cells1.length; i < len; i++) {
            if (cells1[i].getValue() instanceof Primitive) {
                continue;
            }
            gev.add(cells1[i].getValue());

            // Extra entries per header equal how far its result span grew past the template span;
            // a 3x1 result of a 1x1 template repeats 3 - 1 + 1 - 1 + 1 = 3 times, one per value
            // cell it covers.
            for (int sz = cells1[i].getColumnSpan()
                - cells1[i].getParentBox().getTemplateCellElement().getColumnSpan()
                + cells1[i].getRowSpan()
                - cells1[i].getParentBox().getTemplateCellElement().getRowSpan() + 1, k = 0;
                k < sz; k++) {
                mw2.add(cells1[i].getValue());
            }

        }

        List mw = new ArrayList();
        ListSet gev3 = new ListSet();
        for (int i = 0, len = cells2.length; i < len; i++) {
            if (cells2[i].getValue() instanceof Primitive) {
                continue;
            }
            gev3.add(cells2[i].getValue());
            for (int sz = cells2[i].getColumnSpan()
                - cells2[i].getParentBox().getTemplateCellElement().getColumnSpan()
                + cells2[i].getRowSpan()
                - cells2[i].getParentBox().getTemplateCellElement().getRowSpan() + 1, k = 0;
                k < sz; k++) {
                mw.add(cells2[i].getValue());
            }

        }
        List l1 = new ArrayList(gev3); // rows
        ListSet gev2 = new ListSet();
        for (Iterator iter = (Iterator) gev.iterator(); iter.hasNext();) {
            gev2.add(iter.next());
        }

        List l2 = new ArrayList(gev2); // columns
        Object[][] ret = new Object[l1.size()][l2.size()];
        int line = l1.size();
        int column = l2.size();



        // A single header column whose distinct row count equals the value count gives an n x 1
        // matrix in value order.
        if (line == values.length && column <= 1) {
            ret = new Object[line][1];
            for (int i = 0; i < values.length; i++) {
                ret[i][0] = evaluateValue(values[i].getValue());
            }
        } else if (column == values.length && line <= 1) {
            ret = new Object[1][column];
            for (int i = 0; i < values.length; i++) {
                ret[0][i] = evaluateValue(values[i].getValue());
            }
        } else if (mw.size() == values.length && mw2.size() == values.length) {
            for (int i = 0; i < values.length; i++) {
                int v1 = l1.indexOf(mw.get(i));
                int v2 = l2.indexOf(mw2.get(i));

                if (v1 < 0 || v2 < 0) {
                    continue;
                }
                if (values[i].getValue() instanceof Primitive) {
                    continue;
                }
                ret[v1][v2] = evaluateValue(values[i].getValue());
            }
        } else if (cells1.length > 0 && values.length > 0
            && (cells1[0].equals(values[0].getLeftPE())
            || cells1[0].equals(values[0].getUpPE()))
            ) {
            // values are laid out row by row
            for (int i = 0, off = 0; i < l1.size(); i++) {
                for (int j = 0; j < l2.size(); j++, off++) {
                    if (off < values.length) {
                        if (values[off].getValue() instanceof Primitive) {
                            continue;
                        }
                        ret[i][j] = evaluateValue(values[off].getValue());
                    }

                }
            }

        } else {
            // values are laid out column by column
            for (int j = 0, off = 0; j < l2.size(); j++) {
                for (int i = 0; i < l1.size(); i++, off++) {
                    if (off < values.length) {
                        if (values[off].getValue() instanceof Primitive) {
                            continue;
                        }
                        ret[i][j] = evaluateValue(values[off].getValue());


                    }
                }
            }
        }

        return ret;
    }

    private Object evaluateValue(Object obj) {
        Object retObj = null;
        if (obj instanceof Formula) {
            Formula formula = (Formula) obj;
            try {
                // A stored result is reused instead of evaluating the formula again.
                if (formula.getResult() != null) {
                    retObj = formula.getResult();
                } else {
                    retObj = calculator.evalValue(formula.getContent());
                }
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        } else {
            retObj = obj;
        }
        return retObj;
    }

    private ResultBox[] collectCells(FArray array, boolean skipDuplicate) {
        if (array == null || array.length() == 0) {
            return new ResultBox[0];
        }
        Collection resultCollection;
        // A HashSet drops repeated cells but loses order, which the sort below restores.
        if (skipDuplicate) {
            resultCollection = new HashSet();
        } else {
            resultCollection = new ArrayList();
        }
        for (int i = 0, len = array.length(); i < len; i++) {
            // Elements that are not cell arrays are ignored.
            if (array.elementAt(i) instanceof ResultBox[] == false) {
                continue;
            }
            ResultBox[] arr = (ResultBox[]) array.elementAt(i);
            List list = Arrays.asList(arr);
            if (list.size() > 0) {
                resultCollection.addAll(list);
            }
        }

        ResultBox[] ret = (ResultBox[]) resultCollection.toArray(new ResultBox[resultCollection.size()]);
        // order by row, then by column
        Arrays.sort(ret, new Comparator() {

            public int compare(Object o1, Object o2) {
                ResultBox cell1 = (ResultBox) o1;
                ResultBox cell2 = (ResultBox) o2;
                int res = cell1.getRow() - cell2.getRow();
                if (res != 0) {
                    return res;
                }
                res = cell1.getColumn() - cell2.getColumn();
                return res;
            }
        });
        return ret;
    }

    void applyGroupLinks(GroupBox[] roots) {
        Map result = new HashMap();
        for (int i = 0; i < roots.length; i++) {
            collectLinks(roots[i], result);
        }
        for (Iterator iter = result.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            CellElement ce = (CellElement) entry.getKey();
            List children = (List) entry.getValue();
            // Son boxes are attached to the cell box at the template cell's position; positions
            // with no cell box are skipped.
            CellBox node = cellAtIndex(ce.getColumn(), ce.getRow(), true);
            if (node != null) {
                node.setSonBoxes((GroupBox[]) children.toArray(
                    new GroupBox[children.size()]));
            }
        }
    }

    void collectLinks(GroupBox root, Map map) {
        Map sub = new HashMap();
        // The root maps to its own result boxes, while expanded descendants map to GroupBox[]
        // copies; the loop below tells the two apart by that array type.
        sub.put(root, root.resultBoxes);
        int sons = root.resultBoxes.length;
        root.expandChildren(sub, sons, map);
        for (Iterator iter = sub.entrySet().iterator(); iter.hasNext();) {
            Map.Entry e = (Map.Entry) iter.next();
            GroupBox box = (GroupBox) e.getKey();
            Object value = e.getValue();
            if (value instanceof GroupBox[] == false) {
                ResultBox[] values = (ResultBox[]) value;
                int len = box.sonBoxes == null ? 0 : box.sonBoxes.length;
                GroupBox[] news = new GroupBox[len * sons];
                for (int i = 0; i < len; i++) {
                    GroupBox[] others = (GroupBox[]) sub.get(box.sonBoxes[i]);
                    boolean left = box.sonBoxes[i].leftPE == box;
                    for (int j = 0; j < sons; j++) {
                        // Son i of the j-th copy lands at j * len + i, so sons are grouped per
                        // result value; with 3 sons and 2 values, value 1's copies fill slots 3 to
                        // 5.
                        news[j * len + i] = others[j];
                        if (left) {
                            // Each copy of a son is re-parented to the matching result box, on the
                            // same side (left or up) the template son hangs from.
                            others[j].setLeftPE(values[j]);
                        } else {
                            others[j].setUpPE(values[j]);
                        }
                    }

                }
                box.sonBoxes = news;

                continue;
            }
            GroupBox[] values = (GroupBox[]) value;
            GroupBox[] news = values;
            int len = box.sonBoxes == null ? 0 : box.sonBoxes.length;
            for (int i = 0; i < len; i++) {
                GroupBox[] others = (GroupBox[]) sub.get(box.sonBoxes[i]);
                boolean left = box.sonBoxes[i].leftPE == box;
                // Index 0 is left as it is; only copies 1 to sons-1 get their son slots pointed at
                // the matching copies. Every copy array in sub is taken to hold at least sons
                // entries.
                for (int j = 1; j < sons; j++) {
                    news[j].sonBoxes[i] = others[j];
                    if (left) {
                        others[j].setLeftPE(news[j]);
                    } else {
                        others[j].setUpPE(news[j]);
                    }
                }
            }
            ElementPE bp = box.leftPE;
            // Only a parent outside this expansion still points at the single box; it gets the
            // whole copy array in its place.
            if (bp instanceof GroupBox && sub.containsKey(bp) == false) {
                ((GroupBox) bp).replaceSonBox(box, news);
            }

            bp = box.upPE;
            if (bp instanceof GroupBox && sub.containsKey(bp) == false) {
                ((GroupBox) bp).replaceSonBox(box, news);
            }
        }
    }

    /**
     * Levels are laid out in ascending order, so a parent is placed before any node that depends
     * on it.
     */
    private void expandFloor(CellGrid cc, boolean outputing) {
        List[] levels = groupByLevel(outputing);
        for (int i = 0; i < levels.length; i++) {
            splitByDirection(levels[i], cc);
        }
    }

    private void splitByDirection(List nodes, CellGrid cc) {
        List leftAndRight = new ArrayList();
        List downOnly = new ArrayList();
        List others = new ArrayList();
        for (int i = 0, len = nodes.size(); i < len; i++) {

            ElementNode node = (ElementNode) nodes.get(i);
            // Direction 0 is laid out by rowLeadHelper, 1 by colLeadHelper, and any other
            // direction is written straight into the grid.
            switch (node.element.getCellExpandAttr().getDirection()) {
            case 0:
                leftAndRight.add(node);
                break;
            case 1:
                downOnly.add(node);
                break;
            default:
                others.add(node);
                break;
            }
        }
        List v = buildFloorCells(leftAndRight, cc);
        rowLeadHelper.layoutCells(v, cc);

        v = buildFloorCells(downOnly, cc);
        colLeadHelper.layoutCells(v, cc); 

        writeFloorCells(buildFloorCells(others, cc), cc);
    }

    private List buildFloorCells(List level, CellGrid cp) {
        List ret = new ArrayList();
        for (Iterator iter = level.iterator(); iter.hasNext();) {
            ElementNode node = (ElementNode) iter.next();
            // Every listed node is expected to have a cell box at its template position.
            CellBox ab = (CellBox) cellAtIndex(node.element.getColumn(),
                node.element.getRow(), false);
            GroupBox[] really = ab.getSonBoxes();
            Map finds = new HashMap();
            CellRegion region = (CellRegion) node.getRegion();
            for (int i = 0; i < really.length; i++) {
                int column = colLeadHelper.findAdjacentIndex(really[i],
                    node.element.getColumn(), cp);
                int row = rowLeadHelper.findAdjacentIndex(really[i],
                    node.element.getRow(), cp);

                FloorCell ci = (FloorCell) finds.get(
                    ColumnRow.valueOf(column, row));
                // Expanded boxes that map to the same target position share one FloorCell; the
                // later boxes are added to the first one found.
                if (ci == null) {
                    // The region bounds are mapped through the same helpers so the floor cell
                    // knows its full expanded extent.
                    ci = new FloorCell(column, row,
                        colLeadHelper.findAdjacentIndex(really[i], region.minColumn, cp), 
                        rowLeadHelper.findAdjacentIndex(really[i], region.minRow, cp),
                        colLeadHelper.findAdjacentIndex(really[i], region.maxColumn, cp),
                        rowLeadHelper.findAdjacentIndex(really[i], region.maxRow, cp));
                    finds.put(ColumnRow.valueOf(column, row), ci);
                    ret.add(ci);
                } else {
                    System.out.println("Warning: ex_cc_floor, duplecate location:" + ColumnRow.valueOf(column, row));
                }
                ci.addCells(really[i].resultBoxes);
            }
        }
        return ret;
    }

    private List[] groupByLevel(boolean withIt) {
        List levels = new ArrayList();
        HashMap regions = new HashMap();
        for (int i = 0, len = cellElements.length; i < len; i++) {
            ElementNode[] row = cellElements[i];
            for (int j = 0, rlen = row.length; j < rlen; j++) {
                if (row[j] == null) {
                    continue;
                }
                computeLevel(row[j], regions, levels, withIt);
            }
        }
        return (List[]) levels.toArray(new List[levels.size()]);
    }

    private CellRegion cacheAttr(ElementNode node, Map cache) {
        CellRegion region = node.getRegion();
        cache.put(node, region);
        return region;
    }

    // a node's level is one more than the deepest of its left and up parents
    private int computeLevel(ElementNode node, Map depthMap, List result, boolean withIt) {
        Integer dep = (Integer) depthMap.get(node);
        if (dep != null) {
            return dep.intValue();
        }
        int max = 0;
        // With withIt set, parents are ignored and every node ends up in level 0.
        if (withIt == false && node.leftNode != null) {
            max = Math.max(max, computeLevel(node.leftNode, depthMap, result,
                false) + 1);
        }
        if (withIt == false && node.upNode != null) {
            max = Math.max(max, computeLevel(node.upNode, depthMap, result,
                false) + 1);
        }

        depthMap.put(node, new Integer(max));

        // Pads result with empty lists so levels can be indexed directly.
        while (result.size() <= max) {
            result.add(new ArrayList());
        }
        ((List) result.get(max)).add(node);
        return max;
    }

    public TemplateReport getReport() {
        return report;
    }

    private void writeFloorCells(List list, CellGrid c) {
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            FloorCell cell = (FloorCell) iter.next();
            // A lone box uses the single-box call; anything else is written as a group.
            if (cell.boxes.length == 1) {
                c.putBox(cell.boxes[0], cell.column, cell.row);
                continue;
            }
            c.putBoxes(cell.boxes, cell.column, cell.row);
        }
    }

    private void collectCellParameters(TemplateCellElement element, List list) {
        // Parameters are gathered from highlight conditions first, then from the cell value.
        collectHighlightParameters(element.getHighlightGroup(), list);
        collectValueParameters(element.getValue(), list);
    }

    private void collectHighlightParameters(HighlightGroup group, List list) {
        if (group == null) {
            return;
        }
        for (int i = 0, len = group.size(); i < len; i++) {
            Highlight highlight = group.getHighlight(i);
            if (highlight instanceof AbstractHighlight) {
                ParameterCollector.collect(((AbstractHighlight) highlight).getCondition(), list);
            }
        }
    }

    private void collectValueParameters(Object obj, List list) {
        // Only data-set column values carry parameters here; other values add nothing.
        if (obj instanceof DSColumn) {
            DSColumn column = (DSColumn) obj;
            ParameterCollector.collect(column.getCondition(), list);
            // Custom grouper conditions are only collected when a list is given.
            if (list != null && column.getGrouper() instanceof CustomGrouper) {
                ConditionGroup[] conditionGroups = ((CustomGrouper) column.getGrouper()).getConditionGroups();
                if (conditionGroups != null) {
                    for (int i = 0; i < conditionGroups.length; i++) {
                        ParameterCollector.collect(conditionGroups[i].getCondition(), list);
                    }
                }
            }
        }
    }

    private void applyParameterValues(List list) {
        for (int i = 0, len = list.size(); i < len; i++) {
            Parameter parameter = (Parameter) list.get(i);
            Object value = parameterMap.get(parameter.getName());
            // Parameters absent from parameterMap, or mapped to null, keep their current value.
            if (value != null) {
                parameter.setValue(value);
            }
        }
    }

    private static int[] findMatchingRows(GroupBox root, DataModel ds) {
        if (ds == null) {
            return new int[0];
        }
        int[] left = getRowIndexes((ResultBox) root.leftPE, ds);
        int[] up = getRowIndexes((ResultBox) root.upPE, ds);
        // A null list means no constraint from that side; with neither side constrained, every row
        // 0..rowCount-1 matches.
        if (left == null && up == null) {
            try {
                return IntList.range(ds.getRowCount());
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return new int[0];
            }
        }
        if (left == null) {
            return up;
        }
        if (up == null) {
            return left;
        }
        // Rows must satisfy both the left and the up parent, so the two index lists are
        // intersected; this relies on both lists being sorted.
        return intersectSortedArrays(left, up);
    }

	private static int[] intersectByBinarySearch(int[] less, int[] large) {
        if (less.length < large.length) {
            int[] temp = less;
            less = large;
            large = temp;
        }
        Arrays.sort(large);
        IntList ret = new IntList();
        for (int i = 0; i < less.length; i++) {
            int key = less[i];
            int result = Arrays.binarySearch(large, key);
            if (result >= 0) {
                ret.add(key);
            }
        }
        return ret.toArray();
    }

    // merge-style intersection of two ascending arrays
    private static int[] intersectSortedArrays(int[] ar1, int[] ar2) {
        int[] less = ar1;
        int[] large = ar2;
        int end = less.length;
        // Capacity hint only; the result is never longer than the shorter input.
        IntList ret = new IntList(Math.max(8, Math.max(less.length, large.length)));
        for (int i = 0, j = 0; i < end && j < large.length;) {
            if (less[i] > large[j]) {
                j++;
            } else if (less[i] < large[j]) {
                i++;
            }
            else {
                ret.add(less[i]);
                i++;
                j++;
            }
        }
        return ret.toArray();
    }

    private static int[] getRowIndexes(ResultBox bx, DataModel ds) {
        if (bx == null || ds == null) {
            return null;
        }
        // Only indexed boxes carry row positions; anything else places no limit on the rows.
        if (bx instanceof IndexedBox == false) {
            return null;
        } else {
        // The parent's indexes apply directly only when it reads the same data model; otherwise
        // the match is recomputed against ds by walking further up the parent chain.
        if(bx.getParentBox().dataModel == ds)
        	return ((IndexedBox) bx).getIndexes();
        else
        	return findMatchingRows(bx.getParentBox(), ds);
        	
        }
    }
}
