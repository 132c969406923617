/*
 * Rewrites a fixed range reference into a comma-joined list of expanded cell addresses, for the
 * current case (ex) or for another report named by sheet (exSIL). When createRelation is set, each
 * rewrite also records in the cell maps which cells the current formula cell references and which
 * cells depend on it. Cells of the current case come from resolveRangeCells with duplicates
 * removed. Cells of another report come from that report's own tool, or else from its box grid.
 */
package com.fr.report.core.element;

import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 解析固定的区域引用
 *
 */
public class RangeExpressionTool implements ExTool {

    /**
     * This is off by default, so relations are recorded only if it is enabled before ex or exSIL
     * runs.
     */
    private boolean createRelation = false;
    private ElementCaseHost context;

    /**
     * 构造器
     */
    public RangeExpressionTool(ElementCaseHost context) {
        this.context = context;
    }

    /**
     * 转换当前格局内的固定的区域引用值
     */
    public String ex(CalculatorProvider cal, ColumnRowRange cr) {
        List boxes = this.exBoxes(cr);
        if (createRelation) {
            this.recordRelation(cal, boxes, -1);
        }
        // When nothing is found, the original range text is returned unchanged.
        if (boxes.size() == 0) {
            return cr.toString();
        }
        return this.joinCellNames(null, boxes);
    }

    public void setCreateRelation(boolean createRelation) {
        this.createRelation = createRelation;
    }

    public List exBoxes(ColumnRowRange cr) {
        ExpandableCell[] cells = this.context.resolveRangeCells(cr);

        List boxes = new ArrayList();
        for (ExpandableCell cell : cells) {
            // Null cells are skipped, and duplicates are removed by equals with a linear contains,
            // so the cost grows with the square of the cell count.
            if (cell != null && !boxes.contains(cell)) {
                boxes.add(cell);
            }
        }

        return boxes;
    }

    /**
     * 转换其他格局内的固定的区域引用值
     */
    public String exSIL(CalculatorProvider cal, String sil, ColumnRowRange cr) {
        // Returns null for a blank sheet name, a missing helper or an unknown sheet. A known sheet
        // whose range yields no boxes returns an empty string, unlike ex.
        if (StringUtils.isNotBlank(sil)
                && this.context.getExpandHelper() != null) {
            int index = this.context.getExpandHelper().indexOfReport(sil);
            if (index > -1) {
                List boxes = this.collectBoxes(index, cr);
                if (createRelation) {
                    this.recordRelation(cal, boxes, index);
                }
                // The quoted sheet prefix is repeated before every address. For example, two cells
                // give 'S'!X,'S'!Y, where X and Y are the ColumnRow texts.
                return this.joinCellNames("'" + sil + "'!", boxes);
            }
        }

        return null;
    }

    private String joinCellNames(String prefix, List boxes) {
        StringBuffer ctx = new StringBuffer();
        int size = boxes.size();
        for (int i = 0; i < size; i++) {
            ExpandableCell box = (ExpandableCell) boxes.get(i);
            if (prefix != null) {
                ctx.append(prefix);
            }
            ctx.append(ColumnRow.valueOf(box.getColumn(), box.getRow()));
            if (i != size - 1) {
                ctx.append(',');
            }
        }

        return ctx.toString();
    }

    private List collectBoxes(int index, ColumnRowRange cr) {
        ElementCaseHost provider = (ElementCaseHost) this.context.getExpandHelper().getTask(index);
        ExTool tool = provider.getExpandTool();
        
        // The other report's own tool is preferred; the grid walk below is used only when that
        // report has no tool.
        if (tool != null) {
            return tool.exBoxes(cr);
        }

        List boxes = new ArrayList();

        ElementCaseHost ct = (ElementCaseHost) this.context.getExpandHelper().getTask(index);
        CellBox[][] memReportBox = ct.getBebGrid();
        if (memReportBox == null)
            return boxes;

        int[] range = RangeUtils.getBounds(cr);
        // Bounds are read as column, row, column span and row span, and Integer.MAX_VALUE in the
        // first slot marks an empty range. For example, {1,2,3,4} covers rows 2–5 and columns 1–3.
        if (range[0] == Integer.MAX_VALUE) return boxes;
        
        int maxr = range[1] + range[3];
        int maxc = range[0] + range[2];

        // The grid is indexed [row][column], and each loop is clipped to the grid's size, so rows
        // of different lengths are handled.
        for (int i = range[1], rSize = memReportBox.length; i < rSize && i < maxr; i++) {
            for (int j = range[0], cSize = memReportBox[i].length; j < cSize && j < maxc; j++) {
                CellBox beb = memReportBox[i][j];
                if (beb == null)
                    continue;
                ReportBox[] boxCells = beb.getSonBoxes();
                if (boxCells == null) {
                    continue;
                }
                for (ReportBox boxCell : boxCells) {
                    // The result boxes of each child are appended without the duplicate check that
                    // exBoxes applies.
                    ExpandableCell[] ces = boxCell.resultBoxes;
                    if (ces == null) {
                        continue;
                    }
                    for (int m = 0, cc = ces.length; m < cc; m++) {
                        if (ces[m] != null) {
                            boxes.add(ces[m]);
                        }
                    }
                }

            }
        }
        return boxes;
    }

    private void recordRelation(CalculatorProvider cal, List boxes, int sil) {
        ColumnRow cr = (ColumnRow) cal.getAttribute(ColumnRow.class);
        // Without a current ColumnRow on the calculator, nothing is recorded.
        if (cr == null) {
            return;
        }
        CellRelation cel = (CellRelation) this.context.getCellMap().get(cr);
        if (cel == null) {
            cel = new CellRelation();
            this.context.getCellMap().put(cr, cel);
        }

        int currIndex = this.context.getExpandHelper() == null ? 0 : this.context.getExpandHelper().indexOfTask(this.context);
        Map relationMap;
        // -1 means the current case; it is replaced by the current task's index, or by 0 when
        // there is no expand helper.
        if (sil == -1) {
            relationMap = this.context.getCellMap();
            sil = currIndex;
        } else {
            ElementCaseHost ct = (ElementCaseHost) this.context.getExpandHelper().getTask(sil);
            relationMap = ct.getCellMap();
        }
        // The referencing cell's relation stores the referenced boxes together with the index of
        // the report they belong to.
        cel.addReferences(boxes, sil);

        // getBox takes the row first, then the column.
        ExpandableCell oppoCell = this.context.getCellGrid().getBox(cr.getRow(), cr.getColumn());

        for (int i = 0, size = boxes.size(); i < size; i++) {
            CellElement box = (CellElement) boxes.get(i);
            ColumnRow oppo = ColumnRow.valueOf(box.getColumn(), box.getRow());
            cel = (CellRelation) relationMap.get(oppo);
            if (cel == null) {
                cel = new CellRelation();
                relationMap.put(oppo, cel);
            }
            // Each referenced cell gets a relation in its own report's map, which records the
            // current cell as a dependent together with the current index.
            cel.addDependent(oppoCell, currIndex);
        }
    }
}
