package com.fr.report.core.element;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.Widget;
import com.fr.js.NameJavaScriptGroup;
import com.fr.main.headerfooter.FormulaHFElement;
import com.fr.main.headerfooter.HFElement;
import com.fr.main.headerfooter.ImageHFElement;
import com.fr.main.headerfooter.ReportHF;
import com.fr.report.Report;
import com.fr.report.ReportHelper;
import com.fr.report.cell.AbstractCellElement;
import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.attribute.AnalyCellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.FormCellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.PageCellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cellcase.CellCase;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.page.PageRWorkSheet;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.script.Calculator;
import com.fr.script.PageCalObj;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ExTool;

import java.awt.Image;
import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class ReportElementContext extends DataSourceCalculator {
    private int rowCount;
    private int columnCount;
    private int elementIndex;
    private int currentIndex;
    private List pendingCells = new ArrayList();
    /**
     * Bound to this context; prepareCell switches its relation flag on and off.
     */
    private ExTool exTool = new RangeExpressionTool(this);

    /**
     * Grid of ExpandableCell stored as cells[row][column]; every slot of a spanned cell refers to
     * the same cell object. colIndexes holds one entry per grid row and columnIndexes one per grid
     * column, each giving the position before expansion.
     */
    public final class CellGrid implements CellCase {
        int[] colIndexes, columnIndexes;
        ExpandableCell[][] cells;

        /**
         * I don't use toCache(...) or releaseCache(...)
         */
        public void releaseCache() {
            // ignore
        }

        public void toCache(int row, int column, boolean finish) {
            // ignore
        }

        /**
         * Calculate the row/column indexes, extended so that every float
         * element of the element case lies inside them.
         *
         * @param ec ElementCase.
         */
        private int[][] expandPositions(ElementCase ec) {
            int[] oldColIndexes, oldColumnIndexes;

            oldColIndexes = colIndexes;
            oldColumnIndexes = columnIndexes;

            int[][] pos = new int[2][];
            int maxColumnCount = 0, maxRowCount = 0;

            for (Iterator iter = ec.floatIterator(); iter.hasNext();) {
                FloatElement elem = (FloatElement) iter.next();
                Object[] objs = ReportHelper.calculateLastColumnAndRowOfFloatElement(ec, elem);
                // objs[0] holds the last column and row the float element reaches, zero-based, so
                // adding 1 turns them into counts.
                maxColumnCount = Math.max(maxColumnCount, ((Point) objs[0]).x + 1);
                maxRowCount = Math.max(maxRowCount, ((Point) objs[0]).y + 1);
            }

            // When the array is already long enough the same array is returned, not a copy; with
            // no float elements both results are the current arrays.
            if (oldColIndexes.length >= maxRowCount) {
                pos[0] = colIndexes;
            } else {
                // Generate new colIndexes
                pos[0] = new int[maxRowCount];
                System.arraycopy(oldColIndexes, 0, pos[0], 0, oldColIndexes.length);

                int startPos = -1; // The last value of row.

                if (oldColIndexes.length > 0) {
                    startPos = oldColIndexes[oldColIndexes.length - 1];
                }

                // New slots continue one by one from the last existing position. Example: {0,1,3}
                // grown to 5 entries gives {0,1,3,4,5}; an empty array starts at 0.
                for (int j = oldColIndexes.length; j < maxRowCount; j++) {
                    pos[0][j] = startPos + 1 + (j - oldColIndexes.length);
                }
            }

            if (oldColumnIndexes.length >= maxColumnCount) {
                pos[1] = columnIndexes;
            } else {
                // Generate new columnIndexes
                pos[1] = new int[maxColumnCount];
                System.arraycopy(oldColumnIndexes, 0, pos[1], 0, oldColumnIndexes.length);

                int startPos = -1; // The last value of column.

                if (oldColumnIndexes.length > 0) {
                    startPos = oldColumnIndexes[oldColumnIndexes.length - 1];
                }

                for (int j = oldColumnIndexes.length; j < maxColumnCount; j++) {
                    pos[1][j] = startPos + 1 + (j - oldColumnIndexes.length);
                }
            }

            return pos;
        }

        /**
         * Get Cell.
         * <p/>
         * column,row start from zero
         * <p/>
         * If there is no cell at that place, return null.
         */
        public Cell get(int col, int r) {
            // cells is indexed by row first; colIndexes has one entry per row.
            if (col < 0 || col >= columnIndexes.length ||
                    r < 0 || r >= colIndexes.length) {
                throw new IndexOutOfBoundsException();
            } else {
                return cells[r][col];
            }
        }

        private void placeCell(ExpandableCell cell) {
            for (int i = 0; i < cell.getRowSpan(); i++) {
                for (int j = 0; j < cell.getColumnSpan(); j++) {
                    // There is no bounds check, so the span must fit inside the grid.
                    cells[cell.getRow() + i][cell.getColumn() + j] = cell;
                }
            }
        }

        /**
         * Add Cell.
         */
        public void add(Cell cellElement, boolean overwrite) {
            if (cellElement == null) {
                return;
            } else if (!(cellElement instanceof ExpandableCell)) {
                // Only ExpandableCell can be stored; null is ignored.
                throw new UnsupportedOperationException();
            }

            ExpandableCell cell = (ExpandableCell) cellElement;
            int row = cell.getRow(), rowSpan = cell.getRowSpan(),
                    col = cell.getColumn(), colSpan = cell.getColumnSpan();

            // Cells with a negative position or a non-positive span are dropped silently.
            if (row < 0 || rowSpan <= 0 || col < 0 || colSpan <= 0) {
                return;
            }

            if (overwrite) {
                for (int i = 0; i < rowSpan; i++) {
                    for (int j = 0; j < colSpan; j++) {
                        // Each removal clears the whole span of the cell found there, which may
                        // reach beyond the new cell's area.
                        removeCell(col + j, row + i);
                    }
                }
            }

            placeCell(cell);
        }

        /**
         * remove the cell in col and r,column and row start from zero.
         *
         * @return the cell removed
         */
        public Cell removeCell(int col, int r) {
            // getBox is passed the row first, unlike this method's column-first arguments.
            ExpandableCell cell = getBox(r, col);
            if (cell == null) {
                return null;
            }
            clearCell(cell);
            return cell;
        }

        private void clearCell(ExpandableCell cell) {
            int maxRow = cell.getRow() + cell.getRowSpan();
            int maxCol = cell.getColumn() + cell.getColumnSpan();
            for (int r = cell.getRow(); r < maxRow; r++) {
                for (int col = cell.getColumn(); col < maxCol; col++) {
                    // Slots already taken over by another cell are left untouched.
                    if (cells[r][col] == cell) {
                        cells[r][col] = null;
                    }
                }
            }
        }

        public int removeColumn(int column) {
            // Structural changes are not supported on this grid.
            throw new UnsupportedOperationException();
        }

        /**
         * Clear
         */
        public void clear() {
            throw new UnsupportedOperationException();
        }

        public void insertRow(int rowIndex) {
            throw new UnsupportedOperationException();
        }

        public int removeRow(int row) {
            throw new UnsupportedOperationException();
        }

        public void insertColumn(int columnIndex) {
            throw new UnsupportedOperationException();
        }

        public void recalculate() {
            // do nothing.
        }

        /**
         * Get the iterator of all cells.
         */
        public Iterator cellIterator() {
            return new AllCellIterator();
        }

        /**
         * Return the Iterator of the Cell in region(column,row,colspan,rowspan)
         */
        public Iterator intersect(int column, int row, int colspan, int rowspan) {
            return new RangeCellIterator(column, row, colspan, rowspan);
        }

        public Iterator getColumn(int col) {
            return new ColumnCellIterator(col);
        }

        /**
         * Get the cell of row.
         */
        public Iterator getRow(int row) {
            return new RowCellIterator(row);
        }


        /**
         * Get the number of the colum
         */
        public int getColumnCount() {
            return columnIndexes.length;
        }

        public int getRowCount() {
            return colIndexes.length;
        }

        public int getRowPosition(int row) {
            // -1 marks an index outside the grid.
            return (row < colIndexes.length && row >= 0) ? colIndexes[row] : -1;
        }

        public int getColumnPosition(int col) {
            return (col < columnIndexes.length && col >= 0) ? columnIndexes[col] : -1;
        }

        public Object clone() throws CloneNotSupportedException {
            CellGrid copy = (CellGrid) super.clone();

            final int nc = colIndexes.length;
            final int nr = columnIndexes.length;

            // Rows first, matching cells[row][column]. The index arrays stay shared with the copy,
            // since super.clone copies fields shallowly.
            copy.cells = new ExpandableCell[nc][nr];
            for (int i = 0; i < copy.cells.length; i++) {
                for (int j = 0; j < copy.cells[i].length; j++) {
                    if (cells[i][j] != null) {
                        copy.cells[i][j] = (ExpandableCell) cells[i][j].clone();
                    }
                }
            }

            return copy;
        }

        private void processReport(Report report, boolean forExport) {
            if (report == null) {
                return;
            }

            // Header and footer slots 0 to 4 are processed, five of each.
            for (int i = 0; i <= 4; i++) {
                processHeaderFooter(report.getHeader(i), forExport);
                processHeaderFooter(report.getFooter(i), forExport);
            }
        }

        private void processHeaderFooter(ReportHF reportHF, boolean forExport) {
            if (reportHF == null) {
                return;
            }

            // loop left list, replacing formula elements by their results.
            for (int i = 0; i < reportHF.getLeftList().size(); i++) {
                // The list is changed in place, so the report itself keeps the evaluated elements.
                HFElement hfe = (HFElement) reportHF.getLeftList().get(i);
                if (hfe instanceof FormulaHFElement) {
                    reportHF.getLeftList().set(i, evaluateFormula((FormulaHFElement) hfe, forExport));
                }
            }

            // loop center list.
            for (int i = 0; i < reportHF.getCenterList().size(); i++) {
                HFElement hfe = (HFElement) reportHF.getCenterList().get(i);
                if (hfe instanceof FormulaHFElement) {
                    reportHF.getCenterList().set(i, evaluateFormula((FormulaHFElement) hfe, forExport));
                }
            }

            // loop right list.
            for (int i = 0; i < reportHF.getRightList().size(); i++) {
                HFElement hfe = (HFElement) reportHF.getRightList().get(i);
                if (hfe instanceof FormulaHFElement) {
                    reportHF.getRightList().set(i, evaluateFormula((FormulaHFElement) hfe, forExport));
                }
            }
        }

        private HFElement evaluateFormula(FormulaHFElement hfe, boolean forExport) {
            if (hfe == null) {
                return null;
            }

            String oneContent = hfe.getFormulaContent();
            //see is there exist '=' at the begin posittion
            if (oneContent.startsWith("=")) {
                oneContent = oneContent.substring(1);
            }

            /* use a new calculator holding the parameters, or the current one. */
            Calculator formulaCalculator;
            // For export a fresh calculator sees only the parameters; otherwise the shared
            // calculator with its current state is used.
            if (forExport) {
                formulaCalculator = Calculator.createCalculator();
                formulaCalculator.pushNameSpace(ParameterNameSpace.create(parameterMap));
            } else {
                formulaCalculator = calculator;
            }

            /* evaluate the object. */
            Object evaluation;
            try {
                evaluation = formulaCalculator.evalValue(oneContent);
            } catch (UtilEvalError exc) {
                FRContext.getLogger().error("error happens at calculating Report Header\nformula expression is " + oneContent + "\nerror message is " + exc.getMessage(), exc);
                // A failed formula is logged and shown as empty text.
                evaluation = "";
            }

            /* check the evaluation. */
            if (evaluation instanceof Image) {
                // An image result replaces the formula element; any other result is stored as text
                // on the same element.
                return new ImageHFElement((Image) evaluation);
            } else {
                hfe.setText(evaluation.toString());
                return hfe;
            }
        }

        private PageRWorkSheet dispatchSheet(PageRWorkSheet sheet, WorkSheetAttr attr) {
            // Direction 0 expands row-led, 1 column-led; any other value returns the sheet
            // unchanged.
            if (attr.getDirection() == 0) {
                return rowLeadHelper.expandSheet(sheet, attr, this);
            } else if (attr.getDirection() == 1) {
                return colLeadHelper.expandSheet(sheet, attr, this);
            }
            return sheet;
        }

        int resolveRow(final int row, final boolean similar) {
            return resolveIndex(row, similar, colIndexes, rowCount, elementIndex);
        }

        int resolveColumn2(final int column, final boolean similar) {
            return resolveIndex(column, similar, columnIndexes, columnCount, currentIndex);
        }

        private int resolveIndex(final int index, final boolean similar,
                                 final int[] colArray, final int preCalculatedRows, final int calculatedRows) {
            // Not Expand header and footer.
            if (index < 0) {
                return index;
            }
            int pos = index;

            // Searches from slot index upward for a slot whose position equals index. With similar
            // set the first match wins, otherwise the last. With no match the index itself is
            // returned.
            for (int newPos = index, len = colArray.length; newPos < len; newPos++) {

                if (colArray[newPos] == index) {
                    pos = newPos;

                    if (similar) {
                        break;
                    }
                }
            }

            // Past the end of the array, slots continue with consecutive positions after the last
            // entry, for calculatedRows - preCalculatedRows extra slots. Example: colArray
            // {0,0,1,2}, preCalculatedRows 3 and calculatedRows 5 give slot 4 position 3 and slot
            // 5 position 4, so index 4 resolves to 5.
            if (colArray.length > 0 && index >= preCalculatedRows) {
                int v = colArray[colArray.length - 1];

                for (int dwe = 0; dwe < calculatedRows - preCalculatedRows; dwe++) {
                    v++;

                    if (v == index) {
                        pos = colArray.length + dwe;

                        if (similar) {
                            break;
                        }
                    }
                }
            }

            return pos;
        }

        private void prepareCell(ExpandableCell c, int matchType) {
            TemplateCellElement tce = c.getSourceBox().getTemplateElement();
            //扩展前的行列位置
            int rowSpan = tce.getRowSpan(), colSpan = tce.getColumnSpan();
            int beginRow = colIndexes[c.getRow()], endRow = beginRow + rowSpan - 1;
            int beginCol = columnIndexes[c.getColumn()], endCol = beginCol + colSpan - 1;

            byte attr = tce.getCellExpandAttr().getExtendable();
            // Spans are recomputed only in the directions the template cell expands; otherwise the
            // template span is kept.
            if (CellExpandAttr.verticalExtendable(attr)) {
                rowSpan = rowLeadHelper.calculateSpan(c, this, beginRow, endRow);
            }
            if (CellExpandAttr.horizontalExtendable(attr)) {
                colSpan = colLeadHelper.calculateSpan(c, this, beginCol, endCol);
            }
            c.setColumnSpan(colSpan);
            c.setRowSpan(rowSpan);

            for (int i = 1; i < rowSpan; i++) {
                for (int j = 1; j < colSpan; j++) {
                    this.cells[c.getRow() + i][c.getColumn() + j] = c;
                }
            }

            c.setStyle(tce.getStyle());
            // 先放lightClone后的
            if (tce instanceof AbstractCellElement) {
                AbstractCellElement aCE = (AbstractCellElement) tce;
                OptionalAttribute oa = aCE.getOptionalAttributes();
                // EMPTY_ATTR is compared by identity; cells without optional attributes skip the
                // whole block.
                if (oa != OptionalAttribute.EMPTY_ATTR) {
                    try {
                        OptionalAttribute tmpOA = oa;
                        CellElementAttribute groupKey = null;
                        CellElementAttribute exttooltip = null;
                        CellElementAttribute widget = null;
                        // matchType: 0 page, 1 write, 2 form, 3 analysis
                        if (matchType == 0) {
                            // Page has no widget key, so no widget is cloned for it.
                            tmpOA = oa.lightClone4Page();
                            groupKey = PageCellElementAttribute.NAMEHYPERLINKGROUP;
                            exttooltip = PageCellElementAttribute.CELLGUIATTR;
                        } else if (matchType == 2) {
                            tmpOA = oa.lightClone4Form();
                            groupKey = FormCellElementAttribute.NAMEHYPERLINKGROUP;
                            exttooltip = FormCellElementAttribute.CELLGUIATTR;
                            widget = FormCellElementAttribute.WIDGET;
                        } else if (matchType == 3) {
                            tmpOA = oa.lightClone4Analy();
                            groupKey = AnalyCellElementAttribute.NAMEHYPERLINKGROUP;
                            exttooltip = AnalyCellElementAttribute.CELLGUIATTR;
                            widget = AnalyCellElementAttribute.WIDGET;
                        } else {
                            // Any matchType other than 0, 2 and 3, including 1, is treated as
                            // write.
                            tmpOA = oa.lightClone4Write();
                            groupKey = WriteCellElementAttribute.NAMEHYPERLINKGROUP;
                            exttooltip = WriteCellElementAttribute.CELLGUIATTR;
                            widget = WriteCellElementAttribute.WIDGET;
                        }
                        // Widget, hyperlink group and tooltip are stored as clones so each cell
                        // holds its own copy.
                        if (widget != null) {
                            Widget widgetAttr = (Widget) tmpOA.get(widget);
                            if (widgetAttr != null) {
                                tmpOA.put(widget, (Widget) widgetAttr.clone());
                            }
                        }
                        if (groupKey != null) {
                            NameJavaScriptGroup group = (NameJavaScriptGroup) tmpOA.get(groupKey);
                            if (group != null) {
                                // Hyperlinks are analysed against this cell's position before the
                                // copy is stored.
                                group.analyzeCorrelative(calculator, exTool, ColumnRow.valueOf(c.getColumn(), c.getRow()));
                                tmpOA.put(groupKey, (NameJavaScriptGroup) group.clone());
                            }
                        }
                        if (exttooltip != null) {
                            CellGUIAttr guiAttr = (CellGUIAttr) tmpOA.get(exttooltip);
                            // 没有保存过celltoolTip的不用执行代码
                            if (guiAttr != null && (StringUtils.isNotEmpty(guiAttr.getTooltipText())
                                    || StringUtils.isNotEmpty(guiAttr.getFileName()))) {
                                guiAttr = (CellGUIAttr) guiAttr.clone();
                                if (StringUtils.isNotEmpty(guiAttr.getTooltipText())) {
                                    // Only the tooltip text is rendered against the calculator;
                                    // the file name is kept as is.
                                    guiAttr.setTooltipText(TemplateUtils.renderTpl(calculator, guiAttr.getTooltipText()));
                                }
                                tmpOA.put(exttooltip, guiAttr);
                            }
                        }
                        ((AbstractCellElement) c).setOptionalAttributes(tmpOA);
                    } catch (CloneNotSupportedException ex) {
                        // On failure the cell keeps its previous optional attributes, since the
                        // set call is skipped.
                        FRContext.getLogger().error(ex.getMessage(), ex);
                    }

                }
            }

            //填值计算
            Object value = c.getValue();
            // The value is rewritten only when both the computed value and the template value are
            // formulas.
            if (value instanceof Formula) {
                Object obj = c.getTemplateValue();
                if (obj instanceof Formula) {
                    Formula templateFormula = (Formula) obj;
                    Formula formula = (Formula) value;
                    //点坐标计算，单独处理
                    if (formula.getResult() == PageCalObj.MARK) {
                        c.setValue(createCalObj(c.getColumn(), c.getRow(), templateFormula.getContent()));
                    } else if (templateFormula.isReserveInResult() || ((matchType == 3 || matchType == 1) && templateFormula.isReserveOnWriteOrAnaly())) {
                        ResultFormula resultFormula = new ResultFormula(formula);
                        // Relations are created only for write and analysis, and only while this
                        // statement is transferred; the flag is reset right after.
                        exTool.setCreateRelation(matchType == 1 || matchType == 3);
                        resultFormula.setTransferContent(calculator.exStatement(ColumnRow.valueOf(c.getColumn(), c.getRow()),
                                templateFormula.getContent().substring(1)));
                        exTool.setCreateRelation(false);
                        c.setValue(resultFormula);
                    } else {
                        // Otherwise the formula is replaced by its plain result.
                        c.setValue(formula.getResult());
                    }
                }
            }
        }

        private PageCalObj createCalObj(int column, int row, String content) {
            // The content is expected to start with '=', which substring(1) drops.
            return new PageCalObj(calculator.exStatement(ColumnRow.valueOf(column, row), content.substring(1)));
        }

        private void applyHighlight(ExpandableCell cell) {
            HighlightGroup group = cell.getSourceBox().getTemplateElement().getHighlightGroup();
            if (group != null) {
                ColumnRow columnRow = ColumnRow.valueOf(cell.getColumn(), cell.getRow());
                // The cell position is set on the calculator first so the highlight conditions are
                // evaluated relative to this cell; it stays set afterwards.
                calculator.setAttribute(ColumnRow.class, columnRow);
                group.execute(cell, calculator);
            }
        }

        /**
         * BaseCellIterator
         */
        private abstract class BaseCellIterator implements Iterator {
            int currentRow = -1;
            int currentColumn = -1;
            int scanRow = 0;
            int scanColumn = -1;
            // pre fetch next element
            CellElement nextElement = null;

            public boolean hasNext() {
                return nextElement != null;
            }

            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("At last element");
                }
                // The position of the returned cell is recorded before prefetching the next one.
                CellElement value = nextElement;
                currentColumn = scanColumn;
                currentRow = scanRow;
                advance();
                return value;
            }

            public void remove() {
                removeCell(currentColumn, currentRow);
            }

            protected abstract void advance();

        }

        /**
         * RowCellIterator
         */
        private class RowCellIterator implements Iterator {
            private int row;
            int currentColumn = -1;
            int scanColumn = 0;
            CellElement nextElement;

            public RowCellIterator(int row) {
                this.row = row;
                advance();
            }

            public boolean hasNext() {
                return nextElement != null;
            }

            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("At last element");
                }
                CellElement value = nextElement;
                advance();
                return value;
            }

            public void remove() {
                removeCell(currentColumn, row);
            }

            private void advance() {
                // A row outside the grid gives an empty iterator.
                if (row < 0 || row >= cells.length) {
                    nextElement = null;
                    return;
                }
                while (scanColumn < cells[row].length) {
                    ExpandableCell box = cells[row][scanColumn];
                    currentColumn = scanColumn;
                    scanColumn++;
                    // Only the slot where a cell starts is reported, so a spanned cell is listed
                    // once, and only in its first row.
                    if (box == null || box.getColumn() != currentColumn || box.getRow() != row) {
                        continue;
                    }
                    nextElement = box;
                    return;
                }
                nextElement = null;
            }
        }

        /**
         * ColumnCellIterator
         */
        private class ColumnCellIterator implements Iterator {
            private int column;
            private int currentRow = -1;
            private int scanRow = 0;
            private CellElement nextElement;

            ColumnCellIterator(int column) {
                this.column = column;
                advance();
            }

            public boolean hasNext() {
                return nextElement != null;
            }

            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException("At last element");
                }
                CellElement value = nextElement;
                advance();
                return value;
            }

            public void remove() {
                removeCell(column, currentRow);
            }

            private void advance() {
                while (scanRow < cells.length) {
                    ExpandableCell box = cells[scanRow][column];
                    currentRow = scanRow;
                    scanRow++;
                    if (box == null || box.getColumn() != column || box.getRow() != currentRow) {
                        continue;
                    }
                    nextElement = box;
                    return;
                }
                nextElement = null;
            }
        }

        /**
         * AllCellIterator
         */
        private class AllCellIterator extends BaseCellIterator {
            public AllCellIterator() {
                advance();
            }

            protected void advance() {
                int startColumn = scanColumn + 1;
                for (int i = scanRow; i < cells.length; i++) {
                    ExpandableCell[] row = cells[i];
                    for (int j = startColumn; j < row.length; j++) {
                        ExpandableCell box = row[j];
                        // Row-major scan over starting slots only; after the first row the scan
                        // restarts at column 0.
                        if (box == null || box.getColumn() != j || box.getRow() != i) {
                            continue;
                        }
                        scanRow = i;
                        scanColumn = j;
                        nextElement = box;
                        return;
                    }
                    startColumn = 0;
                }
                nextElement = null;
            }
        }

        /**
         * RangeCellIterator
         */
        private class RangeCellIterator extends BaseCellIterator {
            private int startColumn;
            private int endColumn;
            private int startRow;
            private int endRow;

            private RangeCellIterator(int column, int row, int columnSpan, int rowSpan) {
                // The range is clamped to the grid; a zero or negative span puts the end before
                // the start and the iterator is empty.
                startColumn = Math.max(column, 0);
                endColumn = Math.min(column + columnSpan - 1, columnIndexes.length - 1);
                startRow = Math.max(row, 0);
                endRow = Math.min(row + rowSpan - 1, colIndexes.length - 1);
                currentRow = -1;
                currentColumn = -1;
                scanRow = startRow;
                scanColumn = startColumn - 1;
                advance();
            }

            protected void advance() {
                int k = scanColumn + 1;

                // A cell is yielded only at the top-left slot of its overlap with the range, so a
                // spanned cell appears once even when it starts outside the range. Example: a cell
                // at column 1, row 1 spanning 3 columns and 2 rows, scanned from column 2, row 2,
                // is yielded at (2, 2).
                for (int i = scanRow; i <= endRow && cells.length > i; i++) {
                    while (k <= endColumn) {
                        ExpandableCell box = cells[i][k];

                        if (box != null) {
                            int s = Math.max(box.getColumn(), startColumn);
                            int t = Math.max(box.getRow(), startRow);
                            int e = Math.min(box.getColumn() + box.getColumnSpan(), endColumn + 1);
                            int f = Math.min(box.getRow() + box.getRowSpan(), endRow + 1);

                            // e and f are exclusive ends; a cell with no overlap is skipped.
                            if (e <= s || f <= t) {
                                k++;
                                continue;
                            }
                            if (s != k || t != i) {
                                k++;
                                continue;
                            }
                            scanRow = i;
                            scanColumn = k;
                            nextElement = box;

                            return;
                        }

                        k++;
                    }

                    k = startColumn;
                }

                nextElement = null;
            }
        }

        private void writeObject(ObjectOutputStream oos) throws IOException {
            // Only these three fields are written, and readObject must read them in this order.
            oos.writeObject(colIndexes);
            oos.writeObject(columnIndexes);
            oos.writeObject(cells);
        }

        private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
            // Same order as writeObject.
            colIndexes = (int[]) ois.readObject();
            columnIndexes = (int[]) ois.readObject();
            cells = (ExpandableCell[][]) ois.readObject();
        }
    } // CellGrid Terminate
}
