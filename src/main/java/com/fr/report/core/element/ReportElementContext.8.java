package com.fr.report.core.element;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.core.DataUtils;
import com.fr.data.impl.RowsDataModel;
import com.fr.data.util.function.DataSetFunction;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.core.element.expand.ExpandState;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.page.PageRWorkSheet;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportElementContext extends DataSourceCalculator {
    private TemplateElementCase elementCase;
    private int rowCount;
    private int currentIndex;
    private ElementNode[][] cellElements;
    private CellGrid cellGrid;
    private List entries = new ArrayList();
    private BoxElementFactory bebFactory;
    private ExpandState expandState;
    private PolySheetExecuter cellAttrHelper;
    private static final Object stateKey;
    private static final Object attributeKey;
    private RowSelector xSelector = new RowSelector();

    // 数据集函数的求值
    public class DatasetFunctionResolver
            extends DataSetFunction {
        public Object resolveFunction(String name, Node[] params, char type) {
            // The two entry points differ only in the selector that picks the starting rows.
            return evaluateFunction(name, params, type, ReportElementContext.this.groupCollector);
        }

        public Object resolveXFunction(String name, Node[] params, char type) {
            return evaluateFunction(name, params, type, ReportElementContext.this.xSelector);
        }

        private Object evaluateFunction(String name, Node[] params, char type, RowSelector indexSelector) {
            // Missing parameters, a missing model, no columns, no rows or a count failure all
            // return null before the map is written.
            if (params.length == 0) {
                return null;
            }
            ReportBox rc = ReportElementContext.this.lastCell();
            Object[] result = resolveDataSource(name, rc);
            String s = (String) result[0];
            DataModel dataModel = (DataModel) result[1];
            try {
                if (dataModel == null || dataModel.getColumnCount() == 0 || dataModel.getRowCount() == 0) {
                    return null;
                }
            } catch (TableDataException err) {
                return null;
            }
            ReportElementContext.this.lastPE();
            int[] rowIndexes = indexSelector.selectRows(dataModel);
            // The map is assumed present whenever rc is not null. It keys each box to the data
            // rows it was given.
            Map attr = (Map) ReportElementContext.this.calculator.getAttribute(attributeKey);
            if (rc != null) {
                rc.name = s;
                rc.dataModel = dataModel;
                attr.put(rc, rowIndexes);
            }
            SingleRowNameSpace ns = new SingleRowNameSpace(dataModel, -1, null);
            ReportElementContext.this.calculator.pushNameSpace(ns);
            if (params.length > 1) {
                // The filter runs with the namespace already pushed, so its formula can read the
                // current row's columns. The map entry is replaced with the filtered rows even
                // when none remain.
                rowIndexes = fn_source_filter(params[1], rowIndexes, ns, ReportElementContext.this.calculator);
                if (rc != null) {
                    attr.put(rc, rowIndexes);
                }
                if (rowIndexes.length == 0) {
                    return null;
                }
            }
            // params are the value expression, an optional filter, an optional descending flag and
            // an optional sort formula. With a sort formula, rows are ordered before evaluation
            // and values are not sorted again. With only the flag, values are sorted after
            // evaluation.
            boolean shouldOrderValues = false;
            boolean desc = true;
            if (params.length > 2) {
                try {
                    // Only a Boolean TRUE result makes desc true and any other result makes it
                    // false. If evaluation throws, desc stays true and ordering still happens.
                    desc = Boolean.TRUE.equals(ReportElementContext.this.calculator.evalValue(params[2]));
                } catch (UtilEvalError err) {
                    String errMessage = new StringBuffer().append("error happens at calculate formula\nformula expression is ").append(
                            params[2]).append("\nerror message is ").append(err.getMessage()).toString();
                }
                shouldOrderValues = true;
            }
            if (params.length > 3) {
                FormulaRowComparator c = new FormulaRowComparator(new Node[]{params[3]}, new boolean[]{desc}, rowIndexes,
                        ReportElementContext.this.calculator, ns);
                // Positions are sorted rather than row numbers because the comparator indexes into
                // rowIndexes. Rows {7,3,9} with sorted positions {2,0,1} become {9,7,3}.
                Integer[] orders = new Integer[rowIndexes.length];
                int i = 0;
                for (int len = orders.length; i < len; i++) {
                    orders[i] = new Integer(i);
                }
                Arrays.sort(orders, c);
                int[] rowIndexes2 = new int[rowIndexes.length];
                int i2 = 0;
                for (int len = rowIndexes.length; i2 < len; i2++) {
                    rowIndexes2[i2] = rowIndexes[orders[i2].intValue()];
                }
                rowIndexes = rowIndexes2;
                shouldOrderValues = false;
            }
            Object[] values = fn_cc_ex_result(params[0], rowIndexes, dataModel, ns, ReportElementContext.this.calculator);
            ReportElementContext.this.calculator.removeNameSpace(ns);
            // values的数组和rowIndexes是同步排序的
            if (shouldOrderValues) {
                IndexedValueComparator c = new IndexedValueComparator(values, desc);
                int[] rowIndexes2 = new int[rowIndexes.length];
                int len = rowIndexes2.length;
                Integer[] orders = new Integer[len];
                int i = 0;
                for (int len2 = orders.length; i < len2; i++) {
                    orders[i] = new Integer(i);
                }
                Arrays.sort(orders, c);
                Object[] values2 = new Object[len];
                for (int i2 = 0; i2 < len; i2++) {
                    rowIndexes2[i2] = rowIndexes[orders[i2].intValue()];
                    values2[i2] = values[orders[i2].intValue()];
                }
                rowIndexes = rowIndexes2;
                values = values2;
            }
            // Type 'G' builds the grouped array value and every other type builds the plain one.
            if ('G' == type) {
                return ReportElementContext.buildArrayValue(values, rowIndexes, rc, ReportElementContext.this.bebFactory);
            }
            return ReportElementContext.buildPlainArrayValue(values, rowIndexes, rc, ReportElementContext.this.bebFactory);
        }

        // 数据集的列数
        public Object resolveColumnCount(String name, Node[] params) {
            DataModel model = ReportElementContext.this.__us_name2ResultSet(name);
            try {
                return new Integer(model.getColumnCount());
            } catch (TableDataException err) {
                FRContext.getLogger().error(err.getMessage(), err);
            }
            // A model that fails to report its column count yields 0.
            return new Integer(0);
        }

        // 列名,params[0]为从1开始的列号,取不到时返回params[0]的文本
        public Object resolveColumnName(String name, Node[] params) {
            if (params.length == 0 || params[0] == null) {
                return "";
            }
            Node node = params[0];
            Object cno = null;
            String cn = null;
            try {
                cno = ReportElementContext.this.calculator.evalValue(node);
            } catch (UtilEvalError err) {
                String errMessage = new StringBuffer().append("error happens at calculate formula\nformula expression is ").append(
                        node).append("\nerror message is ").append(err.getMessage()).toString();
                FRContext.getLogger().error(errMessage, err);
            }
            if (cno instanceof Number) {
                // 从0开始
                int columnIndex = ((Number) cno).intValue() - 1;
                DataModel model = ReportElementContext.this.__us_name2ResultSet(name);
                try {
                    cn = model.getColumnName(columnIndex);
                } catch (TableDataException err) {
                    FRContext.getLogger().error(err.getMessage(), err);
                }
            }
            if (cn == null) {
                cn = node.toString();
            }
            return cn;
        }

        /**
         * result[0] is the resolved name. The model is looked up from the name first, then from
         * the cell, then from the named result set.
         */
        private Object[] resolveDataSource(String name, ReportBox rc) {
            Object[] result = ReportElementContext.this.dealwithDsName(name);
            String s = (String) result[0];
            if (result[1] == null) {
                result[1] = ReportElementContext.this.getCellDataModel(rc, s);
            }
            if (result[1] == null) {
                result[1] = ReportElementContext.this.__s_name2ResultSet(s);
            }
            return result;
        }

        // 数据集某列的值
        public Object resolveColumn(String name, Node[] params) {
            if (params.length < 1) {
                return null;
            }
            ReportBox rc = ReportElementContext.this.lastCell();
            Object[] result = resolveDataSource(name, rc);
            String s = (String) result[0];
            DataModel dataModel = (DataModel) result[1];
            // 列索引
            int columnIndex = ReportElementContext.getColumnIndex2(params[0], dataModel, ReportElementContext.this.calculator);
            ElementPE pe = ReportElementContext.this.lastPE();
            int[] RowIndexes;
            // Rows come from the RowsDataModel attribute when it is this very model instance.
            // Otherwise they come from the current element, the whole model when there is no
            // element, or the rows matching the box.
            if ((RowsDataModel) ReportElementContext.this.calculator.getAttribute(RowsDataModel.class) != null
                    && dataModel == (RowsDataModel) ReportElementContext.this.calculator.getAttribute(RowsDataModel.class)) {
                RowIndexes = ((RowsDataModel) ReportElementContext.this.calculator.getAttribute(RowsDataModel.class)).getRows();
            } else if (pe instanceof ReportBoxElement) {
                RowIndexes = ReportElementContext.getRowIndexes((ReportBoxElement) pe, dataModel);
            } else if (pe == null) {
                try {
                    RowIndexes = dataModel != null ? IntList.range(dataModel.getRowCount()) : new int[0];
                } catch (TableDataException err) {
                    FRContext.getLogger().error(err.getMessage(), err);
                    RowIndexes = new int[0];
                }
            } else {
                RowIndexes = ReportElementContext.findMatchingRows((ReportBox) pe, dataModel);
            }
            rc.name = s;
            rc.dataModel = dataModel;
            ((Map) ReportElementContext.this.calculator.getAttribute(attributeKey)).put(rc, RowIndexes);
            Object[] values = new Object[RowIndexes.length];
            int i = 0;
            for (int len = values.length; i < len; i++) {
                values[i] = DataUtils.getTableDataValue(dataModel, RowIndexes[i], columnIndex);
            }
            return ReportElementContext.buildPlainArrayValue(values, RowIndexes, rc, ReportElementContext.this.bebFactory);
        }

        // 数据集的某个位置的值
        public Object resolveValue(String name, Node[] params) {
            if (params.length < 2) {
                return null;
            }
            DataModel model = ReportElementContext.this.__us_name2ResultSet(name);
            Node rowNo = params[0];
            Node columnNo = params[1];
            Object rno = null;
            // rowIdx stays Integer.MIN_VALUE when the row expression is missing, is not a number
            // or fails. A 1-based row n is read at index n - 1.
            int rowIdx = Integer.MIN_VALUE;
            try {
                if (rowNo != null) {
                    rno = ReportElementContext.this.calculator.evalValue(rowNo);
                    if (rno instanceof Number) {
                        rowIdx = ((Number) rno).intValue() - 1;
                    }
                }
            } catch (UtilEvalError err) {
                String errMessage = new StringBuffer().append("error happens at calculate formula\nformula expression is ").append(
                        rowNo).append("\nerror message is ").append(err.getMessage()).toString();
                FRContext.getLogger().error(errMessage, err);
            }
            // 列索引
            int columnIndex = ReportElementContext.getColumnIndex2(columnNo, model, ReportElementContext.this.calculator);
            return DataUtils.getTableDataValue(model, rowIdx, columnIndex);
        }
    }

    // 结果格的排布与按页拆分
    private abstract class AbstractExpander {
        private CellHelper cellHelper;
        private CellElementCaseHelper caseHelper;
        private SortOrder comparatorProvider;
        private AxisAccessor cellCaseOps;
        private boolean horizontal;

        AbstractExpander(CellHelper cellHelper,
                         CellElementCaseHelper caseHelper,
                         SortOrder comparatorProvider,
                         AxisAccessor cellCaseOps,
                         boolean horizontal) {
            this.cellHelper = cellHelper;
            this.caseHelper = caseHelper;
            this.comparatorProvider = comparatorProvider;
            this.cellCaseOps = cellCaseOps;
            this.horizontal = horizontal;
        }

        protected abstract ReportBoxElement createCell(ReportBox rc);

        protected abstract ResultCellElement getCellAt(PageRWorkSheet sheet, int row, int column);

        /**
         * layout cells
         */
        private void layoutCells(List list,
                                 CellGrid cellCase) {
            if (list.size() == 0) {
                return;
            }
            // 按起始坐标排序
            CellBlock[] blocks = (CellBlock[]) list.toArray(new CellBlock[list.size()]);
            // The sweep below relies on this order putting blocks by start. A block joins the
            // current group while its start is at or before the largest end seen so far. Blocks
            // [0,2], [1,4], [5,5] form the groups {[0,2],[1,4]} and {[5,5]}.
            Arrays.sort(blocks, comparatorProvider.getComparator());
            int sum = 0;
            ArrayList mergeSpans = new ArrayList();
            List boxelemList = new ArrayList();
            // 分组
            for (int i = 0, len = blocks.length; i < len; ) {
                List<CellBlock> blockList = new ArrayList<CellBlock>();
                int end = comparatorProvider.getEnd(blocks[i]);
                while (comparatorProvider.getStart(blocks[i]) <= end) {
                    end = Math.max(end, comparatorProvider.getEnd(blocks[i]));
                    blockList.add(blocks[i]);
                    if (++i >= len) {
                        break;
                    }
                }
                // sum counts the axis units added by earlier groups, so each later group is offset
                // by them.
                sum += layoutGroup(blockList, sum, mergeSpans, boxelemList);
            }
            cellCaseOps.addAxisItems(cellCase, mergeSpans);
            // Block cells are written before the filler elements, so a filler placed in a slot
            // replaces whatever a block left there.
            for (int i = 0, len = blocks.length; i < len; i++) {
                CellBlock block = blocks[i];
                for (int j = 0, len2 = block.cells.length; j < len2; j++) {
                    cellCase.cells[block.cells[j].getRow()][block.cells[j].getColumn()] = block.cells[j];
                }
            }
            for (Iterator it = boxelemList.iterator(); it.hasNext(); ) {
                ReportBoxElement elem = (ReportBoxElement) it.next();
                cellCase.cells[elem.getRow()][elem.getColumn()] = elem;
            }
        }

        // 排布一组相交的块,返回新增的坐标数
        private int layoutGroup(List list, int start, List imported, List boxelemList) {
            int cs = 0, min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
            int len = list.size();
            for (int i = 0; i < len; i++) {
                CellBlock block = (CellBlock) list.get(i);
                cs = Math.max(cs, block.cells.length);
                min = Math.min(min, comparatorProvider.getStart(block));
                max = Math.max(max, comparatorProvider.getEnd(block));
            }
            // cs is the largest cell count among the group's blocks. The group's range is repeated
            // cs times, so cs - 1 copies of size units are added. With min 2, max 3 and cs 3,
            // count is 4 and the record is {4, 2, 3, 2}.
            int size = max - min + 1;
            int count = 0;
            if (cs > 1) {
                count = (max - min + 1) * (cs - 1);
                int[] mergedCellChange = new int[]{max + 1, min, max, cs - 1};
                imported.add(mergedCellChange);
            }
            for (int i = 0; i < cs; i++) {
                for (int j = 0, size2 = list.size(); j < size2; j++) {
                    CellBlock block = (CellBlock) list.get(j);
                    ReportBoxElement elem = null;
                    if (block.cells.length > i) {
                        elem = block.cells[i];
                    } else if (block.cells.length > 0) {
                        ReportBoxElement last = block.cells[0];
                        if (last != null) {
                            ReportBox parent = last.getParentBox();
                            elem = ReportElementContext.this.bebFactory.createCellElement(Primitive.NULL, parent);
                            boxelemList.add(elem);
                            parent.addResultBox(elem);
                            expandChildren(parent, elem);
                        }
                    }
                    // Copy i of the group is shifted by i whole group sizes along the axis.
                    int off = size * i;
                    int x = comparatorProvider.getEndOffset(block, start, off);
                    int y = comparatorProvider.getStartOffset(block, start, off);
                    if (elem != null) {
                        elem.setRow(x);
                        elem.setColumn(y);
                    }
                }
            }
            return count;
        }

        /**
         * Mirrors the template's child nodes under elem with NULL-valued boxes, recursing down the
         * tree. A child whose cell box cellAtIndex cannot find, looked up column first, is skipped
         * along with its subtree.
         */
        private void expandChildren(ReportBox root, ReportBoxElement elem) {
            CellElement temp = root.getTemplateCellElement();
            ElementNode node = ReportElementContext.this.cellElements[temp.getRow()][temp.getColumn()];
            List kids = node.children;
            if (kids != null) {
                for (Iterator it = kids.iterator(); it.hasNext(); ) {
                    ElementNode childNode = (ElementNode) it.next();
                    ReportBox childBox = null;
                    // horizontal decides which side of the new region elem becomes the parent on.
                    if (horizontal) {
                        childBox = ReportElementContext.this.bebFactory.createRegion((ElementPE) elem, (ElementPE) null);
                    } else {
                        childBox = ReportElementContext.this.bebFactory.createRegion(null, elem);
                    }
                    CellBox cb = ReportElementContext.this.cellAtIndex(childNode.element.getColumn(), childNode.element.getRow(), true);
                    if (cb != null) {
                        ReportBoxElement child = ReportElementContext.this.bebFactory.createCellElement(Primitive.NULL, childBox);
                        childBox.addResultBox(child);
                        childBox.boxElementAttr = cb;
                        childBox.boxElementAttr.addSonBox(childBox);
                        expandChildren(childBox, child);
                    }
                }
            }
        }

        /**
         * Returns an expanded position whose template index equals row. The search starts from
         * elem's position moved by the difference, going forward when row is after elem's index
         * and backward when before. If nothing matches, row is returned unchanged.
         */
        public int findAdjacentIndex(ReportBox rc, int row, CellGrid cellCase) {
            int ret = row;
            ReportBoxElement elem = createCell(rc);
            int[] indexes = cellCaseOps.getAxisIndexes(cellCase);
            // With no element, the scan starts at row itself and only goes forward.
            if (elem == null) {
                for (int i = row, len = indexes.length; i < len; i++) {
                    if (indexes[i] == row) {
                        return i;
                    }
                }
                return ret;
            }
            CellHelper cellCaseOps = this.cellHelper;
            int delta = indexes[cellCaseOps.getIndex(elem)];
            if (row == delta) {
                ret = cellCaseOps.getIndex(elem);
            } else {
                if (row > delta) {
                    for (int i = cellCaseOps.getIndex(elem) + (row - delta), len = indexes.length; i < len; i++) {
                        if (indexes[i] == row) {
                            return i;
                        }
                    }
                    return ret;
                } else if (row < delta) {
                    for (int i = cellCaseOps.getIndex(elem) - (delta - row); i >= 0; i--) {
                        if (indexes[i] == row) {
                            return i;
                        }
                    }
                    return ret;
                }
            }
            return ret;
        }

        public PageRWorkSheet splitSheetByPage(PageRWorkSheet originalSheet,
                                               WorkSheetAttr attr,
                                               CellGrid cellCase) {
            PageRWorkSheet resultSheet = originalSheet;
            // 需要在每页重复的坐标
            int[] indexes = cellCaseOps.getAxisIndexes(cellCase);
            IntList indexesTOCopy = new IntList();
            if (attr.getIndexsToCopy().length() > 0) {
                IntList ilist = IntList.toIntListDecimal(attr.getIndexsToCopy(), ',');
                for (int i = 0; i < ilist.size(); i++) {
                    if (ilist.get(i) > 0) {
                        // indexes maps each expanded position to its template index. The scan
                        // starts at the 1-based value minus one, so it assumes no expanded
                        // position is smaller than its template index. Every expanded copy of that
                        // index is collected.
                        for (int j = ilist.get(i) - 1, len = indexes.length; j < len; j++) {
                            if (indexes[j] == ilist.get(i) - 1) {
                                indexesTOCopy.add(j);
                            }
                        }
                    }
                }
            }
            int s_col = 0, e_col, m_col = 0;
            if (attr.getStartIndex() > -1) {
                s_col = cellCaseOps.getAxisSpan(cellCase, attr.getStartIndex(), true);
            }
            if (attr.getEndIndex() > -1) {
                e_col = cellCaseOps.getAxisSpan(cellCase, attr.getEndIndex(), false);
            } else {
                e_col = caseHelper.getUnitSize(originalSheet) - 1;
            }
            if (attr.getMaxCount() > 0) {
                m_col = attr.getMaxCount();
            } else if (attr.getCount() > 0) {
                // m_col is the page width in axis units. With s_col 0, e_col 9 and a count of 3 it
                // is 9 / 3 + 1 = 4.
                m_col = (e_col - s_col) / attr.getCount() + 1;
            }
            // 有需要拆分
            if (m_col > 0) {
                // 页数
                // 向上取整
                int px = (e_col - s_col) / m_col + 1;
                // 取得另一个方向的size
                int rsize = caseHelper.getOppoUnitSize(originalSheet);
                try {
                    resultSheet = originalSheet.cloneWithoutCell();
                } catch (CloneNotSupportedException e) {
                    resultSheet = new PageRWorkSheet();
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                // 新表,重新保存格
                resultSheet.setCellCase(new DefaultCellCase());
                // 新表的行高列宽坐标轴
                DynamicUnitList ilist = caseHelper.getSizeList(originalSheet);
                DynamicUnitList nilist = caseHelper.getSizeList(resultSheet);
                // Starting at 1 leaves the first block of opposite sizes to whatever the clone
                // carries. Each later page gets a copy of the original's sizes at offset i *
                // rsize.
                for (int i = 1; i < px; i++) {
                    for (int j = 0; j < rsize; j++) {
                        nilist.set(j + i * rsize, ilist.get(j));
                    }
                }
                CellHelper helper = cellHelper;
                // 循环所有格
                for (Iterator it = originalSheet.cellIterator(); it.hasNext(); ) {
                    ResultCellElement elem = (ResultCellElement) it.next();
                    int axis = helper.getIndex(elem);
                    int oaxis = helper.getOppositeIndex(elem);
                    // span
                    int span = helper.getSpan(elem);
                    int ospan = helper.getOppositeSpan(elem);
                    if (axis < s_col) {
                        if (indexesTOCopy.contain(axis)) {
                            for (int i = 0; i < px; i++) {
                                // Pages are stacked along the opposite axis, each rsize units past
                                // the one before. A repeated leading cell is derived once per page
                                // at the same axis position.
                                ResultCellElement el = (ResultCellElement) cellHelper.derive(elem, oaxis + i * rsize, axis);
                                resultSheet.addCellElement(el);
                            }

                        } else {
                            resultSheet.addCellElement(elem);
                        }
                    }
                    if (axis >= s_col && axis <= e_col) {
                        // start and end are the pages holding the cell's first and last unit. With
                        // s_col 1, m_col 4 and axis 6, start is 5 / 4 = 1, so the cell lands at 1
                        // + 5 % 4 = 2, one rsize further along the opposite axis.
                        int start = (axis - s_col) / m_col;
                        int end = (axis + span - 1 - s_col) / m_col;
                        // 如果起始列和结束列同列,则只使用一个新格
                        if (start >= end) {
                            ResultCellElement el = (ResultCellElement) cellHelper.derive(elem, oaxis + start * rsize, s_col + (axis - s_col) % m_col);
                            int px2 = axis - e_col + s_col - 1 + m_col;
                            if (px2 > -1) {
                                long H = Math.max(resultSheet.getRowHeight(axis).toFU(),
                                        originalSheet.getRowHeight(px2).toFU()
                                );
                                resultSheet.getRowHeightList_DEC().setToFU(px2, H);
                            }
                            resultSheet.addCellElement(el);
                        } else {
                            // 分块
                            int ax = axis;
                            for (int i = start; i <= end; i++) {
                                // 跨过下一页起始列时
                                if (ax + span > s_col + (i + 1) * m_col) {
                                    resultSheet.addCellElement((ResultCellElement) cellHelper.derive(elem,
                                            oaxis + i * rsize, s_col + (ax - s_col) % m_col,
                                            ospan, m_col - (ax - s_col) % m_col));
                                    ax = s_col + (i + 1) * m_col;
                                } else {
                                    resultSheet.addCellElement((ResultCellElement) cellHelper.derive(elem,
                                            oaxis + i * rsize, s_col + (ax - s_col) % m_col,
                                            ospan, (axis + span - ax)));
                                }
                            }
                        }
                    }
                    if (axis > e_col) {
                        if (indexesTOCopy.contain(axis)) {
                            for (int i = 0; i < px; i++) {
                                resultSheet.addCellElement((ResultCellElement) cellHelper.derive(elem,
                                        oaxis + i * rsize, axis - e_col - 1 + s_col + m_col));
                            }
                        } else {
                            // Cells past e_col keep their order and start right after the page
                            // width, at s_col + m_col. Unless repeated, they appear only beside
                            // the first page.
                            resultSheet.addCellElement((ResultCellElement) cellHelper.derive(elem,
                                    oaxis, axis - e_col - 1 + s_col + m_col));
                        }
                    }
                }
                if (((e_col - s_col + 1) % m_col != 0)) {
                    if (attr.isShowBlank()) {
                        // showBlank,m_col以下列补空格填充为m_col的倍数长度
                        for (int i = 0; i < rsize; i++) {
                            ResultCellElement el = null;
                            try {
                                CellElement r = getCellAt(originalSheet, e_col, i);
                                if (r == null) continue;
                                el = (ResultCellElement) r.clone();
                                el.setValue(null);
                                el.setRowSpan(1);
                                el.setColumnSpan(1);
                            } catch (CloneNotSupportedException err) {
                                el = new DefaultPageCellElement();
                                FRContext.getLogger().error(err.getMessage(), err);
                            }
                            // Only a partial last page is filled. With e_col - s_col + 1 = 10 and
                            // m_col 4, blanks go at positions 2 and 3 of page px - 1. Each blank
                            // is a one-unit, value-less clone of the cell at e_col for that
                            // opposite index.
                            for (int j = (e_col - s_col + 1) % m_col; j < m_col; j++) {
                                resultSheet.addCellElement((ResultCellElement) cellHelper.derive(el,
                                        i + (px - 1) * rsize, j + s_col));
                            }
                        }
                    }
                }
            }
            return resultSheet;
        }

        /**
         * Stretches elem along the axis over empty slots and writes it into each one. It stops at
         * a slot holding another cell, or at a position whose template index is outside
         * s_col..e_col. The count includes elem and slots it already held.
         */
        public int countMergeSpan(ReportBoxElement elem,
                                  CellGrid cellCase,
                                  int s_col,
                                  int e_col) {
            CellHelper helper = this.cellHelper;
            int size = 1;
            // 所有坐标轴坐标
            int[] axes = cellCaseOps.getAxisIndexes(cellCase);
            int oaxis = helper.getOppositeIndex(elem);
            ReportBoxElement[][] cells = cellCase.cells;
            for (int i = helper.getIndex(elem) + 1, len = axes.length; i < len; i++) {
                if (cellCaseOps.getCellAt(cells, i, oaxis) == elem) {
                    size++;
                    continue;
                }
                if (cellCaseOps.getCellAt(cells, i, oaxis) != null || (axes[i] > e_col || axes[i] < s_col)) {
                    return size;
                }
                cellCaseOps.setCellAt(cells, i, oaxis, elem);
                size++;
            }
            return size;
        }
    }
}
