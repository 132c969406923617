package com.fr.report.core.element;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.present.Present;
import com.fr.cache.list.IntList;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.data.TableDataSource;
import com.fr.form.ui.Widget;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.report.Report;
import com.fr.report.ReportHelper;
import com.fr.report.TemplateReport;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.PresentValueElem;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cellcase.CellCase;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.page.PageRWorkSheet;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.NameSpace;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class ReportElementContext extends DataSourceCalculator {

    private TemplateReport templateReport;
    private TemplateElementCase elementCase;
    private int currentIndex;
    private PolySheetExecuter cellAttrHelper;

    private ExTool exTool = new RangeExpressionTool(this);

    private final static Object cellStackKey;

    public final class CellGrid implements CellCase {
        int[] colIndexes;
        int[] columnIndexes;

        ReportBoxElement[][] cells;
        private java.util.List floatEntries = new ArrayList();

        private void resizeChartCells(ResultElementCase rec) {
            DynamicUnitList colsList = ReportHelper.createColumnWidthList(rec);
            DynamicUnitList rowsList = ReportHelper.createRowHeightList(rec);

            for (int r = 0; r < cells.length; r++) {
                ReportBoxElement[] rowElems = cells[r];

                for (int c = 0; c < rowElems.length; c++) {
                    // A merged element fills every slot it covers, so it is handled only at its
                    // own row and column. Without this check a spanning chart would be recorded
                    // once per covered slot.
                    if (rowElems[c] != null && rowElems[c].getRow() == r && rowElems[c].getColumn() == c) {
                        Object v = rowElems[c].getValue();
                        if (v instanceof ChartCollection) {
                            ChartCollection collection = (ChartCollection) v;

                            try {
                                ChartCollection buffChartCollection = (ChartCollection) ((ChartCollection) v).clone();
                            } catch (CloneNotSupportedException ex) {
                            }

                            // The chart's pixel size at 96 dpi covers its whole span, measured on
                            // the resized result grid.
                            int w = colsList.getRangeValue(
                                    rowElems[c].getColumn(),
                                    rowElems[c].getColumn() + rowElems[c].getColumnSpan())
                                    .toPixI(96);
                            int h = rowsList.getRangeValue(
                                    rowElems[c].getRow(),
                                    rowElems[c].getRow() + rowElems[c].getRowSpan())
                                    .toPixI(96);

                            recordBox(rowElems[c], rowElems[c], w, h);
                        }
                    }
                }
            }
        }

        /**
         * Each float entry is a map with the keys "box", "element", "width" and "height". Charts
         * become painters at the recorded size, and their dependencies mark widgets as
         * chart-related.
         */
        private void applyChartDependencies() {
            java.util.List allDep = new ArrayList();

            for (int i = 0; i < floatEntries.size(); i++) {
                Map em = (Map) floatEntries.get(i);
                ReportBoxElement box = (ReportBoxElement) em.get("box");
                Object element = em.get("element");
                int w = ((Integer) em.get("width")).intValue();
                int h = ((Integer) em.get("height")).intValue();

                if (element instanceof ReportBoxElement) {
                    ReportBoxElement elemBox = (ReportBoxElement) element;
                    if (elemBox.getValue() instanceof ChartCollection) {
                        ChartCollection cc = (ChartCollection) elemBox.getValue();
                        // The ID joins the template source position with the result position, so
                        // each expanded copy of one chart cell gets a distinct ID.
                        cc.setID("Cells__" + elemBox.getColumnRowFrom().toString() + "__" + ColumnRow
                                .valueOf(elemBox.getColumn(), elemBox.getRow()));
                        elemBox.setValue(createChartPainter(box, cc, w, h));

                        if (cc.getDependence(calculator) != null) {
                            allDep.addAll(Arrays.asList(cc.getDependence(calculator)));
                        }
                    }
                } else if (element instanceof FloatElement) {
                    FloatElement fe = (FloatElement) element;
                    if (fe.getValue() instanceof ChartCollection) {
                        // Clears the cell position so the float chart's formulas are not evaluated
                        // relative to whichever cell was set last.
                        calculator.setAttribute(ColumnRow.class, null);

                        ChartCollection cc = (ChartCollection) fe.getValue();
                        cc.setID("Float__" + fe.getName());
                        cc.dealFormula(calculator);

                        fe.setValue(createChartPainter(box, cc, w, h));

                        if (cc.getDependence(calculator) != null) {
                            allDep.addAll(Arrays.asList(cc.getDependence(calculator)));
                        }
                    }
                }
            }

            // 被图表依赖的控件标记为图表相关
            for (int r = 0; r < cells.length; r++) {
                ReportBoxElement[] rowElems = cells[r];

                for (int c = 0; c < rowElems.length; c++) {
                    if (rowElems[c] == null || rowElems[c].getRow() != r || rowElems[c].getColumn() != c) {
                        continue;
                    }

                    ReportBoxElement elem = rowElems[c];
                    if (elem instanceof WidgetAttrElem) {
                        Widget wgt = ((WidgetAttrElem) elem).getWidget();
                        if (wgt == null || wgt.getWidgetName() == null) {
                            continue;
                        }

                        // A widget counts as chart-related only if a dependency equals "$" plus
                        // its name in all lower or all upper case. Mixed-case dependency strings
                        // do not match.
                        if (allDep.contains("$" + wgt.getWidgetName().toLowerCase()) ||
                                allDep.contains("$" + wgt.getWidgetName().toUpperCase())) {
                            wgt.setChartRelated(true);
                        }
                    }
                }
            }

            // Entries are consumed once. Clearing them keeps the next recalculation from
            // repainting these charts.
            floatEntries.clear();
        }

        /**
         * Order matters here. Cells are evaluated before sizes are read, charts are sized before
         * applyChartDependencies consumes the recorded entries, and recalculateCellCase runs
         * before the position mapping is built. The namespace pushed by prepareNameSpace is
         * removed before returning.
         */
        private ResultECBlock recalculateBlock(ResultECBlock block, PolyECBlock polyBlock, int type) {
            block.setCellCase(this);

            NameSpace sns = prepareNameSpace(block, elementCase, type);
            // 设置当前计算的块
            calculator.setAttribute(ElementCase.class, block);
            calculator.setAttribute(Report.class, templateReport);
            calculator.setAttribute(TableDataSource.class, templateReport.getBook());

            processReport(templateReport, true);
            // Type 3 keeps raw values alongside present values; every other type writes the
            // present value into the cell value.
            processCells(block, type != 3, false, true);

            resizeFloatElements(block);
            resizeChartCells(block);
            applyChartDependencies();
            ElementScriptRunner.runHyperlinkScripts(block, calculator);

            block.recalculateCellCase();
            int[][] mapping = expandPositions(block);

            calculator.removeNameSpace(sns);

            block.setRowMappingArray(mapping[0]);
            block.setColumnMappingArray(mapping[1]);
            return block;
        }

        protected AbstractResECWorkSheet recalculateSheet(AbstractResECWorkSheet sheet, WorkSheet ts, int type,
                                                          boolean displayFormula, boolean dealAsValue,
                                                          boolean onlyStatistic) {

            sheet.setCellCase(this);

            NameSpace sns = prepareNameSpace(sheet, elementCase, type);

            // 设置当前计算的块
            calculator.setAttribute(ElementCase.class, sheet);
            calculator.setAttribute(Report.class, sheet);

            calculator.setAttribute(TableDataSource.class, ts.getTableDataSource());

            processReport(sheet, false);

            // displayFormula is passed as includeScript, and only type 0 is calculated as cell
            // elements.
            processCellElements(sheet, dealAsValue, displayFormula, type == 0, onlyStatistic);
            
            adjustFreezePosition(sheet);
            
            resizeFloatElements(sheet);
            resizeChartCells(sheet);
            applyChartDependencies();
            ElementScriptRunner.runHyperlinkScripts(sheet, calculator);

            // Only page sheets whose direction is not 2 are dispatched. The returned sheet
            // replaces the current one for the remaining steps.
            if (sheet instanceof PageRWorkSheet && ts.getTemplateReport() instanceof WorkSheet && ts.getWorkSheetAttr() != null && ts.getWorkSheetAttr().getDirection() != 2) {
                sheet = dispatchSheet((PageRWorkSheet) sheet, ts.getWorkSheetAttr());
            }

            sheet.recalculateCellCase();
            int[][] mapping = expandPositions(sheet);

            // 移除新增的命名空间
            calculator.removeNameSpace(sns);

            sheet.setRowMappingArray(mapping[0]);
            sheet.setColumnMappingArray(mapping[1]);

            return sheet;
        }

        /**
         * Pushes a SonRangeNameSpace that the caller must remove with the returned reference. The
         * same namespace also copies template sizes onto the result.
         */
        private NameSpace prepareNameSpace(ResultElementCase block, ElementCase ec, int type) {
            calculator.setAttribute(ExTool.TAG, exTool);
            SonRangeNameSpace sns = new SonRangeNameSpace(ReportElementContext.this);
            calculator.pushNameSpace(sns);

            int rowSize = cells.length;
            for (int i = 0; i < rowSize; i++) {
                ReportBoxElement[] elems = cells[i];
                for (int j = 0, len = elems.length; j < len; j++) {
                    if (elems[j] != null && elems[j].getRow() == i && elems[j].getColumn() == j) {
                        prepareCell(elems[j], type);
                    }
                }
            }

            for (Iterator it = block.floatIterator(); it.hasNext(); ) {
                FloatElement fe = (FloatElement) it.next();
                Object v = fe.getValue();
                if (v instanceof ChartCollection) {
                    // Float charts are recorded with their own width and height in pixels at 96
                    // dpi, so their size does not depend on the grid.
                    recordBox(null, fe, fe.getWidth().toPixI(96), fe.getHeight().toPixI(96));
                } else if (v instanceof Formula) {
                    try {
                        // The formula is evaluated without its first character. On an evaluation
                        // error the float keeps its Formula value and the error is logged.
                        fe.setValue(calculator.evalValue(((Formula) v).getContent().substring(1)));
                    } catch (UtilEvalError ee) {
                        FRContext.getLogger().error(ee.getMessage(), ee);
                    }
                }
            }

            // Result row i takes the height of template row colIndexes[i]; columnIndexes maps
            // result columns the same way.
            int len = colIndexes.length;
            for (int i = 0; i < len; i++) {
                block.setRowHeight(i, ec.getRowHeight(colIndexes[i]));
            }
            len = columnIndexes.length;
            for (int i = 0; i < len; i++) {
                block.setColumnWidth(i, ec.getColumnWidth(columnIndexes[i]));
            }

            return sns;
        }

        private void resizeFloatElements(ResultElementCase block) {
            DynamicUnitList colsList = ReportHelper.createColumnWidthList(block);
            DynamicUnitList rowsList = ReportHelper.createRowHeightList(block);

            for (Iterator it = block.floatIterator(); it.hasNext(); ) {
                FloatElement fe = (FloatElement) it.next();
                adjustFloatElement(colsList, rowsList, block, fe);
            }
        }

        private void adjustFreezePosition(ResultElementCase sheet) {
            ColumnRow freezePosition = sheet.getReportPageAttr().getFreezeColumnRow();
            //未设置冻结格子
            if (freezePosition == null) {
                return;
            }
            // Maps the template freeze position onto result coordinates, because expansion moves
            // rows and columns.
            int row = resolveRow(freezePosition.row, true);
            int col = resolveColumn2(freezePosition.column, true);
            sheet.getReportPageAttr().setFreezeColumnRow(ColumnRow.valueOf(col, row));
        }
        
        private void adjustFloatElement(DynamicUnitList colsList, DynamicUnitList rowsList, ResultElementCase block, FloatElement fe) {
            Point point = ReportHelper.calculateStartColumnAndRowOfFloatElement(block, fe);

            int col = point.x;
            int col2 = resolveColumn2(point.x, true);

            int[] hiddenColumns = getHiddenRunLengths(colsList, col);
            // The column path passes the number of hidden runs, while the row path below passes
            // the total of their lengths.
            if (col2 > col && hiddenColumns.length > 0) {
                col2 = countAdjustedRows(columnIndexes, col2, hiddenColumns.length);
            }

            // Shifts the float right by the result width between its template start column and
            // that column's result position.
            fe.setLeftDistance(FU.getInstance(fe.getLeftDistance().toFU() + colsList.getRangeValue(col, col2).toFU()));

            int row = point.y;
            int row2 = resolveRow(point.y, true);

            int[] hiddenRows = getHiddenRunLengths(rowsList, row);
            if (row2 > row && hiddenRows.length > 0) {
                int sum = 0;
                for (int i = 0; i < hiddenRows.length; i++) {
                    sum += hiddenRows[i];
                }
                row2 = countAdjustedRows(colIndexes, row2, sum);
            }

            // Shifts the float down by the result height between its template start row and that
            // row's result position.
            fe.setTopDistance(FU.getInstance(fe.getTopDistance().toFU() + rowsList.getRangeValue(row, row2).toFU()));
        }

        /**
         * Returns the lengths of runs of zero-size entries among the first len entries. A run
         * counts when a nonzero entry ends it. A run still open at len is added only if no earlier
         * run was found, with length len - from + 1. Example: sizes [5,0,0,5,0] with len 5 give
         * [2].
         */
        private int[] getHiddenRunLengths(DynamicUnitList array, int len) {
            ArrayList lengths = new ArrayList();
            int from = -1, end = -1;
            for (int i = 0; i < len; i++) {
                long w = array.get(i).toFU();
                if (w == 0 && from == -1) {
                    from = i;
                } else if (from != -1 && w != 0 && end == -1) {
                    lengths.add(new Integer(i - 1 - from + 1));
                    from = -1;
                    end = -1;
                }
            }

            if (from != -1 && lengths.size() == 0) {
                lengths.add(new Integer(len - from + 1));
            }

            int[] lens = new int[lengths.size()];
            for (int i = 0; i < lengths.size(); i++) {
                lens[i] = Integer.parseInt(lengths.get(i).toString());
            }

            return lens;
        }

        /**
         * Counts how often each template index appears in indexes; an index that appears more than
         * once was expanded. Example: indexes [0,1,1,1,2], sum 2, row2 4 gives one expanded index
         * with 3 slots, 3 - 2 > 0, so the result is 4 - 2 + 1 - 1 = 2.
         */
        private int countAdjustedRows(int[] indexes, int row2, int sum) {
            int row_real = row2;

            HashMap map = new HashMap();
            for (int i = 0; i < indexes.length; i++) {
                Integer in = new Integer(indexes[i]);
                if (!map.containsKey(in)) {
                    map.put(in, new Integer(1));
                } else {
                    int count = Integer.parseInt(map.get(in).toString());
                    count++;
                    map.put(in, new Integer(count));
                }
            }

            IntList cR = new IntList();
            int cRSum = 0;

            for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                int count = Integer.parseInt(e.getValue().toString());
                if (count > 1) {
                    cR.add(count);
                    cRSum = cRSum + count;
                }
            }

            boolean b = cRSum - sum > 0;

            row_real = row_real - sum + cR.size() - (b ? 1 : 0);

            return row_real;
        }

        protected void processCells(ElementCase block, boolean dealAsValue, boolean includeScript, boolean isCellElement) {
        	processCellElements(block, dealAsValue, includeScript, isCellElement, false);
        }

        private void processCellElements(ElementCase block, boolean dealAsValue, boolean includeScript, boolean isCellElement, boolean onlyStatistic) {

            // The cell stack must already be stored on the calculator under cellStackKey. It holds
            // the cell whose highlight and scripts are being run.
            LinkedList stack = (LinkedList) calculator.getAttribute(cellStackKey);

            int shrinkToFitMode = ReportUtils.getReportSettings(templateReport).getShrinkToFitMode();
            int rowSize = cells.length;
            for (int i = 0; i < rowSize; i++) {
                ReportBoxElement[] elems = cells[i];
                for (int j = 0, len = elems.length; j < len; j++) {
                    if (elems[j] != null && elems[j].getRow() == i && elems[j].getColumn() == j) {
                        calculateCell(elems[j], stack, isCellElement, includeScript);
                    }
                }
            }

            // 先处理完所有格子的脚本，再做present
            rowSize = cells.length;
            for (int i = 0; i < rowSize; i++) {
                ReportBoxElement[] elems = cells[i];
                for (int j = 0, len = elems.length; j < len; j++) {
                    if (elems[j] != null && elems[j].getRow() == i && elems[j].getColumn() == j) {
                        ReportBoxElement currentElement = elems[j];

                        // With onlyStatistic the second pass does nothing, so cells keep their raw
                        // values and no shrink-to-fit is applied.
                        if (!onlyStatistic) {
                            applyPresent(currentElement, dealAsValue);
                            formatTooltipAndFileName(currentElement);
                            applyShrinkToFit(currentElement, block, shrinkToFitMode);
                        }
                    }
                }
            }
        }

		private void formatTooltipAndFileName(ReportBoxElement currentElement) {
			if (currentElement.getParentBox().getTemplateCellElement().getCellGUIAttr() != null) {
            	Object currentValue = currentElement.getValue();
            	ColumnRow cr = null;
            	CellGUIAttr guiAttr = currentElement.getCellGUIAttr();
            	if (StringUtils.isNotEmpty(guiAttr.getTooltipText())) {
            		cr = ColumnRow.valueOf(currentElement.getColumn(), currentElement.getRow());
            		// The evaluated text overwrites the stored tooltip, and a null result becomes
            		// the string "null".
            		guiAttr.setTooltipText(String.valueOf(evaluateTextFormula(guiAttr.getTooltipText(), currentValue, cr)));
            	}
            	String fileName = guiAttr.getFileName();
            	if (StringUtils.isNotEmpty(fileName)) {
            		// Reuses the position computed for the tooltip when there is one.
            		guiAttr.setFileName(String.valueOf(evaluateTextFormula(fileName, currentValue, cr != null ? cr : ColumnRow.valueOf(currentElement.getColumn(), currentElement.getRow()))));
            	}
			}
		}

		/**
		 * Only text starting with "=" is evaluated, with the cell's current value in scope; the
		 * namespace is removed even if evaluation fails. A page-relation error yields the error
		 * value, and any other evaluation error logs and returns the text unchanged.
		 */
		private Object evaluateTextFormula(String formulaString, Object currentValue, ColumnRow cr) {
			if (formulaString == null || !formulaString.startsWith("=")) {
				return formulaString;
			}
			CurrentValueNameSpace namespace = new CurrentValueNameSpace(currentValue);
			calculator.pushNameSpace(namespace);
			String formulaOnly = formulaString.substring(1);	
			calculator.setAttribute(ColumnRow.class, cr);
            try {
            	return calculator.evalValue(formulaOnly);
			} catch (PageCalRelationRuntimeException e) {
                return Primitive.ERROR_VALUE.toString();
			} catch (UtilEvalError e) {
                FRContext.getLogger().error(
                        new StringBuffer()
                            .append("Tooltip/FileName Formula Error, ")
                            .append(formulaString)
                            .append(" : ")
                            .append(e.getMessage())
                            .toString(), e);
                return formulaString;
            } finally {
				calculator.removeNameSpace(namespace);
			}
		}

		private void applyShrinkToFit(ReportBoxElement currentElement, ElementCase block, int shrinkToFitMode) {
        	// Expanded cells reaching here must be WriteCellElement instances. A deleted one
        	// zeroes every column or row of its span, so it takes no space.
        	if (currentElement.isExpanded() && ((WriteCellElement)currentElement).isDel()) {
        		if (((WriteCellElement)currentElement).isColDel()) {
        			int len = currentElement.getColumnSpan();
        			for (int i = 0; i < len; i++) {
        				block.setColumnWidth(currentElement.getColumn() + i, UNIT.ZERO);
					}
        		} else {
        			int len = currentElement.getRowSpan();
        			for (int i = 0; i < len; i++) {
        				block.setRowHeight(currentElement.getRow() + i, UNIT.ZERO);
					}
				}
        	}
            CellGUIAttr cellGUIAttr = currentElement.getCellGUIAttr();
            if (cellGUIAttr == null) {
                // Without GUI attributes only the sheet setting decides: 1 shrinks row height and
                // 2 shrinks column width.
                if(shrinkToFitMode == 1){
                    block.shrinkTOFitRowHeightForCellElement(currentElement);
                }else if(shrinkToFitMode == 2){
                    block.shrinkTOFitColumnWidthForCellElement(currentElement);
                }
                return;
            }
            
        	// Cells hidden from either preview or print are never shrunk.
        	if (!cellGUIAttr.isPreviewContent() || !cellGUIAttr.isPrintContent()) {
        		return;
        	}
            
            // && binds tighter than ||, so adjust mode 1 always shrinks row height and mode 2
            // always shrinks column width. Mode 3 follows the sheet's shrinkToFitMode.
            if (shrinkToFitMode == 1 && cellGUIAttr.getAdjustMode() == 3 || cellGUIAttr.getAdjustMode() == 1) {
                block.shrinkTOFitRowHeightForCellElement(currentElement);
            } else if (shrinkToFitMode == 2 && cellGUIAttr.getAdjustMode() == 3 || cellGUIAttr.getAdjustMode() == 2) {
                block.shrinkTOFitColumnWidthForCellElement(currentElement);
            }
        }

        /**
         * The cell stays on the stack only while its highlight and scripts run.
         */
        private void calculateCell(ReportBoxElement currentElement, LinkedList stack, boolean isCellElementCalculate, boolean includeScript) {
            stack.add(currentElement);
            applyHighlight(currentElement);

            ElementScriptRunner.runElementScripts(currentElement, calculator, !isCellElementCalculate, includeScript);

            stack.remove(currentElement);
        }

        private void applyPresent(ReportBoxElement currentElement, boolean dealAsValue) {
            Present present = currentElement.getParentBox().getTemplateCellElement().getPresent();

            if (present != null) {
                ColumnRow cr = ColumnRow.valueOf(currentElement.getColumn(), currentElement.getRow());
                present.analyzeCorrelative(calculator, exTool, cr);
                Object prefinalValue = present.present(currentElement.getValue(), calculator, cr);

                //以值的形式进行处理的时候，直接设值到模型的值中去
                if (dealAsValue) {
                    currentElement.setValue(prefinalValue);
                } else {                            //运行时候，同时记录元素的值和呈现的值
                    ((DynamicAttrElem) currentElement).setPresent(present);
                    ((PresentValueElem) currentElement).setPresentValue(prefinalValue);
                }
            }
        }
    }
}
