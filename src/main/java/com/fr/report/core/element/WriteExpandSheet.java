/*
 * Serves as the write-mode result sheet over an ElementCaseHost, which holds the expanded cell
 * grid, the calculator and the cell relation map that every method reads or changes. Submit and
 * verify calls map template cell references to the cells they expanded into. For each such cell
 * they set the ColumnRow attribute on the calculators, evaluate or run the action, then remove the
 * attribute. Append operations build InsertCellElements at positions from a size policy, relink
 * their boxes, clear and recalculate the grid, then restore cross-sheet formula dependents. Delete
 * operations flag cells and zero or restore row heights or column widths, recursing into child
 * cells. The generic structural edit methods inherited from the worksheet all throw
 * UnsupportedOperationException.
 */
package com.fr.report.core.element;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.base.present.Present;
import com.fr.data.ClassSubmitJob;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.WriteECReport;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.PresentValueElem;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.UnSupportCellCaseCreator;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.script.Calculator;
import com.fr.script.CalculatorNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.AppendRowData;
import com.fr.write.DBWritable;
import com.fr.write.ValueVerifier;
import com.fr.write.WriteException;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.InsertConfig;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 报表写入表单
 *
 */
final class WriteExpandSheet extends CalculatableResWorkSheet implements WriteECReport, SheetOperations {

	private static final long serialVersionUID = 8353851335987088512L;

	/**
	 * Host that owns the grid, calculator and relation map; it is set once by the constructor and
	 * every operation here reads or mutates state through it.
	 */
	private ElementCaseHost elementCase;

	public WriteExpandSheet(ElementCaseHost elementCase) {
		this.elementCase = elementCase;
	}

	@Override
	public ElementCaseHost getSE() {
		return elementCase;
	}

	//获取与单元格相关的扩展单元格
	private ExpandableCell[] getRelatedCells(ColumnRow currentCell, ColumnRow[] relatedCells) {
		// A null or empty reference list yields an empty array, so setCurrentColumnRow runs no
		// action and returns 0, and checkValueVerifiers falls back to a single pass with no
		// current cell.
		if (ArrayUtils.isEmpty(relatedCells)) {
			return new ExpandableCell[0];
		}

		ExpandableCell referenceCell = null;
		// An invalid or null current cell leaves the reference as null, which is then passed to
		// boxesFor for every reference.
		if (ColumnRow.validate(currentCell)) {
			referenceCell = (ExpandableCell) getCellElement(currentCell.column, currentCell.row);
		}

		ExpandableCell[] result = new ExpandableCell[0];
		ExpandableCell[] now = null;

		// Keeps the longest expansion among all references, and on a tie the earlier one. For
		// example, if A1 resolves to 3 cells and B1 to 5, the result is B1's 5 cells. Null
		// references are skipped.
		for (int i = 0; i < relatedCells.length; i++) {
			if (relatedCells[i] == null) {
				continue;
			}
			now = this.elementCase.boxesFor(relatedCells[i], referenceCell);
			if (now.length > result.length) {
				result = now;
			}
		}

		return result;
	}

	/**
	 * Finds the last expandable block of the template, in row-major order. Count-grouped data
	 * columns are tried first. Plain cells are tried only when there are none of those. Returns
	 * the template cells of that block's subtree, or null when no candidate exists.
	 */
	@Override
	public List findUnCertainWriteExpandRect() {
		//扫描所有模板格，分别收集按个数分组的数据列和普通值单元格
		Iterator it = elementCase.getElementCase().cellIterator();
		// templateList gets data columns whose FunctionGrouper is not custom and uses divide mode
		// 1; coltemplateList gets cells whose value is null, a String or a Number. Both lists
		// leave out cells whose expand direction is 2.
		ArrayList templateList = new ArrayList();
		ArrayList coltemplateList = new ArrayList();
		while (it.hasNext()) {
			TemplateCellElement tce = (TemplateCellElement) it.next();
			if (tce != null && tce.getValue() instanceof DSColumn && ((DSColumn) tce.getValue()).getGrouper() instanceof FunctionGrouper //分组方式为函数的DSColumn是不确定数据
					&& !((FunctionGrouper) ((DSColumn) tce.getValue()).getGrouper()).isCustom() && ((FunctionGrouper) ((DSColumn) tce.getValue()).getGrouper()).getDivideMode() == 1) {//按个数分组
				CellExpandAttr cellExpandAttr = tce.getCellExpandAttr();
				if (cellExpandAttr != null && cellExpandAttr.getDirection() != 2) {
					templateList.add(elementCase.getCellElements()[tce.getRow()][tce.getColumn()]);
				}
			} else if ((tce.getValue() instanceof Object) && !(tce.getValue() instanceof String) && !(tce.getValue() instanceof Number)) {
				// Any other non-null value, such as a formula or a data column grouped another
				// way, is ignored entirely.
				continue;
			} else {
				CellExpandAttr cellExpandAttr = tce.getCellExpandAttr();
				if (cellExpandAttr != null && cellExpandAttr.getDirection() != 2) {
					coltemplateList.add(elementCase.getCellElements()[tce.getRow()][tce.getColumn()]);
				}
			}
		}

		ElementNode returnCell = null;

		List allCells = new ArrayList();
		allCells.addAll(templateList);
		// Consumes templateList from the head. Each pass reduces one chain of parents to a single
		// representative t, and chooseLater keeps the latest representative seen.
		while (templateList.size() > 0) {
			ElementNode curCell = ((ElementNode) templateList.get(0));
			templateList.remove(0);
			String ds = getDatasetName(curCell);
			ElementNode t = curCell; // curCell是原来的curCellElement, t是加工后的cellElement
			// A node with both an up and a left parent is skipped, because a chain walk started
			// from one of its ancestors covers it.
			if (curCell.upNode != null) {
				if (curCell.leftNode != null) {
					continue;
				} else {
					t = curCell;
					// Walks to the top of the up chain. Every ancestor that is a candidate with
					// the same dataset is removed from the list, so it is not processed again, and
					// it becomes t. As a result, t ends as the highest matching ancestor.
					while ((curCell = curCell.upNode) != null) {
						// The contains test runs first, so getDatasetName is reached only for
						// cells taken from templateList, whose values are all DSColumns.
						if ((templateList.contains(curCell) || allCells.contains(curCell)) && ComparatorUtils.equals(getDatasetName(curCell), ds)) {
							templateList.remove(curCell);
							t = curCell;
						}
					}
				}
			} else if (curCell.leftNode != null) {
				// 同上
				t = curCell;
				// Same walk along the left chain for nodes that have only a left parent.
				while ((curCell = curCell.leftNode) != null) {
					if ((templateList.contains(curCell) || allCells.contains(curCell)) && ComparatorUtils.equals(getDatasetName(curCell), ds)) {
						templateList.remove(curCell);
						t = curCell;
					}
				}
			}
			returnCell = chooseLater(returnCell, t);
		}

		// allCells is reset to the plain-cell candidates, so the second pass checks chain
		// membership against its own list.
		allCells.clear();
		allCells.addAll(coltemplateList);
		// 没有不确定的数据列时，再从普通模板格中查找
		if (returnCell == null) {
			while (coltemplateList.size() > 0) {
				ElementNode curCell = ((ElementNode) coltemplateList.get(0));
				coltemplateList.remove(0);
				ElementNode t = curCell; // curCell是原来的curCellElement, t是加工后的cellElement
				if (curCell.upNode != null) {
					if (curCell.leftNode != null) {
						continue;
					} else {
						t = curCell;
						while ((curCell = curCell.upNode) != null) {
							// Same chain reduction as above, without the dataset check, because
							// plain cells have no dataset.
							if ((coltemplateList.contains(curCell) || allCells.contains(curCell))) {
								coltemplateList.remove(curCell);
								t = curCell;
							}
						}
					}
				} else if (curCell.leftNode != null) {
					// 同上
					t = curCell;
					while ((curCell = curCell.leftNode) != null) {
						if ((coltemplateList.contains(curCell) || allCells.contains(curCell))) {
							coltemplateList.remove(curCell);
							t = curCell;
						}
					}
				}
				returnCell = chooseLater(returnCell, t);
			}
		}

		// No candidate in either list means there is no block to report.
		if (returnCell == null) {
			return null;
		}

		List<TemplateCellElement> l = new ArrayList();
		// The result begins with the chosen cell, followed by its descendants in depth-first
		// order.
		collectExpandCells(elementCase.getElementCase(), returnCell, l);

		return l;
	}

	//更新排序后的最后一个格子
	private ElementNode chooseLater(ElementNode returnCell, ElementNode now) {
		// Returns the node that comes later in row-major order. An equal position keeps the
		// existing node. For example, the existing node at row 3, column 5 against a new node at
		// row 3, column 7 gives the new node.
		if (returnCell == null) {
			returnCell = now;
		} else {
			//当前格子的位置在上一个格子的后面
			if (returnCell.element.getRow() < now.element.getRow()) {
				returnCell = now;
				//当前格子和上一个格子同行，但是当前格子在上一个格子的右边
			} else if (returnCell.element.getRow() == now.element.getRow()
					&& returnCell.element.getColumn() < now.element.getColumn()) {
				returnCell = now;
			}
		}

		return returnCell;
	}

	/**
	 * 获取BOX单元格实际扩展个数
	 *
	 * @param col 列
	 * @param row 行
	 * @return 所有子BOX扩展出的单元格总数
	 */
	public int getBoxExpandSize(int col, int row) {

		//BOX单元格
		SonBox[] sons = elementCase.getBebGrid()[row][col].getSonBoxElement();
		// Sums the result cells of every son box of the grid entry at [row][col], with null arrays
		// counting as zero. For example, son boxes holding 3 and 4 cells give 7, and a null son
		// array gives 0.
		int result = 0;
		if (sons != null) {
			for (int i = 0; i < sons.length; i++) {
				ExpandableCell[] expandCels = ((ReportBox) sons[i]).getResultBoxCE();
				if (expandCels != null)
					result += expandCels.length;
			}
		}
		return result;
	}

	//获取单元格对应数据列的数据集名
	private String getDatasetName(ElementNode cellElement) {
		// Requires the template cell at the node's position to hold a DSColumn; otherwise the cast
		// throws ClassCastException.
		DSColumn curEle = (DSColumn) elementCase.getElementCase()
				.getTemplateCellElement(cellElement.element.getColumn(), cellElement.element.getRow())
				.getValue();
		return curEle.getDSName();
	}

	/**
	 * Pre-order traversal: the node's template cell is added before its children, in children-list
	 * order. Null children are skipped.
	 */
	private void collectExpandCells(TemplateElementCase tElementCase, ElementNode cur, List lst) {
		lst.add(tElementCase.getTemplateCellElement(cur.element.getColumn(), cur.element.getRow()));

		List list = cur.children;
		//如果不存在子节点
		if (list == null || list.size() <= 0) {
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			ElementNode child = (ElementNode) list.get(i);
			if (child != null) {
				collectExpandCells(tElementCase, child, lst);
			}
		}
	}

	/**
	 * Runs the submit action once per expanded cell of the longest related reference, and returns
	 * the number of those cells, including any that were skipped. The pushed namespace wraps the
	 * host calculator, so the action's calculator can also resolve the host's names while the loop
	 * runs.
	 */
	public int setCurrentColumnRow(ColumnRow[] relatedCells, ColumnRow currentCell,
								   Calculator calculator, DBWritable.Action action) throws Exception {
		//获取与单元格相关的扩展单元格
		ExpandableCell[] relatedExpandCells = getRelatedCells(currentCell, relatedCells);

		CalculatorNameSpace cns = new CalculatorNameSpace(elementCase.calculator);
		calculator.pushNameSpace(cns);

		// An insert submission skips cells marked deleted, so deleted rows are not inserted. Other
		// DML configs still visit them.
		boolean isAppend = (DMLConfig) calculator.getAttribute(DMLConfig.class) instanceof InsertConfig;
		for (int i = 0; i < relatedExpandCells.length; i++) {
			ExpandableCell commonCell = relatedExpandCells[i];
			if (commonCell instanceof WriteCellElement
					&& isAppend
					&& ((WriteCellElement) commonCell).isDel()) {
				continue;
			}
			// Both calculators get the same current cell, so expressions evaluated through either
			// one see the expanded position and not the template position. Both attributes are
			// removed after each action.
			ColumnRow cr = ColumnRow.valueOf(commonCell.getColumn(), commonCell.getRow());

			//将当前单元格位置存入两个计算器中
			elementCase.calculator.setAttribute(ColumnRow.class, cr);
			calculator.setAttribute(ColumnRow.class, cr);
			// Only extraction jobs get the per-record state namespace. Each action receives the
			// index i of the cell in the expansion, which the state lookup depends on.
			if (action instanceof ClassSubmitJob.ExtractionSubmitJob) {
				runWithRecordState(relatedCells, currentCell, calculator, commonCell, i, action);
			} else {
				action.run(i, calculator);
			}
			calculator.removeAttribute(ColumnRow.class);

			elementCase.calculator.removeAttribute(ColumnRow.class);
		}
		calculator.removeNameSpace(cns);

		return relatedExpandCells.length;
	}

	/**
	 * 与setCurrentColumnRow的不同在于，这里需要把各个单元格记录的状态传给NameSpace
	 *
	 * @param relatedCells 所有的相关单元格
	 * @param currentCell  当前单元格
	 * @param calculator   单元格的计算器
	 * @param commonCell   当前相关单元格
	 * @param i            当前相关单元格在扩展结果中的下标
	 * @param action       所要执行的动作
	 * @throws Exception
	 */
	private void runWithRecordState(ColumnRow[] relatedCells, ColumnRow currentCell,
									Calculator calculator, ExpandableCell commonCell,
									int i, DBWritable.Action action) throws Exception {

		// Builds a parameter map that exposes, to this action only, the deletion flag and a value
		// state for every related reference, then removes it again.
		Map keyValueState = new HashMap();

		ExpandableCell referenceCell = null;
		if (ColumnRow.validate(currentCell)) {
			referenceCell = (ExpandableCell) getCellElement(currentCell.column, currentCell.row);
		}
		ExpandableCell[] now = null;
		boolean isDeleted = false;
		// The deletion flag comes from the driving cell, so a deleted row reports state 3 for
		// every reference.
		if (commonCell instanceof WriteCellElement) {
			isDeleted = ((WriteCellElement) commonCell).isDel();
			keyValueState.put(new String("RECORD_ISDELETED"), new Boolean(isDeleted));
		}
		for (int j = 0; j < relatedCells.length; j++) {
			int state = 0;
			if (relatedCells[j] == null) {
				continue;
			}
			// Each reference is resolved again against the same reference cell. Its i-th result is
			// assumed to lie in the same row as commonCell, and a shorter result is skipped, so
			// that key is left out of the map.
			now = elementCase.boxesFor(relatedCells[j], referenceCell);
			//now[i]与commonCell一一对应
			if (now.length <= i) {
				continue;
			}
			if (now[i] instanceof WriteCellElement2) {
				WriteCellElement2 vCell = (WriteCellElement2) now[i];
				// 3: 删除, 1: 新增, 2: 修改
				if (isDeleted) {
					state = 3;
				} else if (now[i] instanceof InsertCellElement) {
					state = 1;
				} else {
					boolean valueChanged = isValueChanged(vCell);
					if (valueChanged) {
						state = 2;
					}
				}
			}
			// The key is the template reference plus "_value_state", e.g. "A1_value_state"; state
			// stays 0 when the cell is not a WriteCellElement2 or its value is unchanged.
			keyValueState.put(new String(relatedCells[j].toString() + "_value_state"), new Integer(state));
		}

		ParameterMapNameSpace cns = ParameterMapNameSpace.create(keyValueState);
		calculator.pushNameSpace(cns);
		action.run(i, calculator);
		calculator.removeNameSpace(cns);
	}

	/**
	 * Null original: changed only if a value is now present. An original of the exact class
	 * java.lang.Object is never treated as changed. Otherwise values are compared by equality; for
	 * example, original "a" and current "b" give true.
	 */
	private boolean isValueChanged(WriteCellElement2 vCell) {
		if (vCell.getOriValue() == null) {
			return (vCell.getValue() != null);
		} else if (!ComparatorUtils.equals("java.lang.Object", vCell.getOriValue().getClass().getName())) {
			return !ComparatorUtils.equals(vCell.getValue(), vCell.getOriValue());
		}
		return false;
	}

	/**
	 * 取得单元格range映射表, 这里并没有检查单元格range的合法性
	 *
	 * @param relatedCells 相关单元格
	 * @param cellLocation 当前提交的单元格位置
	 * @return 扩展后单元格range数组
	 */
	public List getExtendedColumnRowList(ColumnRow[] relatedCells, ColumnRow cellLocation) {
		//获取相关单元格
		ExpandableCell[] relatedExpandCells = getRelatedCells(cellLocation, relatedCells);

		// Builds one array per expanded cell, parallel to relatedCells. For example, with
		// relatedCells {A1, B1} and three expanded rows, the list holds three arrays such as {A3,
		// B3}.
		List columnRowList = new ArrayList();
		for (int i = 0; i < relatedExpandCells.length; i++) {
			ExpandableCell commonCell = relatedExpandCells[i];
			if (commonCell == null) {
				// With no current cell the attribute is cleared, so boxesFor resolves without a
				// position. After the loop the last cell's attribute stays set.
				elementCase.calculator.removeAttribute(ColumnRow.class);
			} else {
				//将current column row存入环境变量中
				elementCase.calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(commonCell.getColumn(), commonCell.getRow()));
			}

			ColumnRow[] newRelatedCells = new ColumnRow[relatedCells.length];
			for (int j = 0; j < relatedCells.length; j++) {
				if (relatedCells[j] == null) {
					newRelatedCells[j] = null;
					continue;
				}
				//扩展range
				ExpandableCell[] resultExpandCells = elementCase.boxesFor(relatedCells[j], commonCell);
				// Only a reference that resolves to exactly one cell relative to this row keeps a
				// location. Zero or several cells give null in that slot.
				if (resultExpandCells.length != 1) {
					newRelatedCells[j] = null;
				} else {
					newRelatedCells[j] = ColumnRow.valueOf(resultExpandCells[0].getColumn(), resultExpandCells[0].getRow());
				}
			}
			columnRowList.add(newRelatedCells);
		}
		return columnRowList;
	}

	/**
	 * Evaluates each value verifier once per expanded cell of its related references and returns
	 * the deduplicated results. Sheets whose report is not a WorkSheet, or that have no verifiers,
	 * return an empty array.
	 */
	@Override
	public ValueVerifier[] checkValueVerifiers() {
		if (!(elementCase.getReport() instanceof WorkSheet)) {
			return new ValueVerifier[0];
		}
		ReportWriteAttr rwa = ((WorkSheet) elementCase.getReport()).getReportWriteAttr();
		if (rwa == null || rwa.getValueVerifierCount() == 0) {
			return new ValueVerifier[0];
		}

		List list = new ArrayList();
		// Pushed on the host calculator for all verifiers and removed only after the loop.
		SimpleCellValueNameSpace verifierNameSpace = SimpleCellValueNameSpace.getInstance();
		elementCase.calculator.pushNameSpace(verifierNameSpace);
		for (int i = 0, count = rwa.getValueVerifierCount(); i < count; i++) {
			ValueVerifier verifier = rwa.getValueVerifier(i);
			Formula formula = verifier.getFormula();
			if (formula == null) {
				continue;
			}
			ColumnRow[] relatedCells = formula.getRelatedColumnRows();
			// No reference cell is given, so the longest expansion over the whole sheet drives the
			// iterations.
			ExpandableCell[] relatedExpandCells = getRelatedCells(null, relatedCells);
			// A formula with no resolvable references is still evaluated once, with no current
			// cell.
			if (relatedExpandCells.length == 0) {
				relatedExpandCells = new ExpandableCell[]{null};
			}

			for (int j = 0; j < relatedExpandCells.length; j++) {
				ExpandableCell commonCell = relatedExpandCells[j];

				// A non-null cell is assumed to be a WriteCellElement. Rows marked deleted are not
				// validated.
				if (commonCell != null) {
					// 对于被标记删除的单元格, 忽略校验错误
					if (((WriteCellElement) commonCell).isDel()) {
						continue;
					}
				}
				if (commonCell == null) {
					elementCase.calculator.removeAttribute(ColumnRow.class);
				} else {
					//将current column row存入环境变量中
					elementCase.calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(commonCell.getColumn(), commonCell.getRow()));
				}

				ValueVerifier nv = verifier;
				try {
					// Each result is a clone, so per-cell type, message and cell lists do not
					// touch the configured verifier. If cloning fails, nv is still the configured
					// verifier and is what gets added.
					nv = (ValueVerifier) verifier.clone();
					nv.setMessage(nv.getMessage());
					try {
						// substring(1) strips the leading '='. For example, "=A1>0" becomes
						// "A1>0".
						String correctFormulaContent = nv.getFormula().getContent().substring(1);
						nv.setColumnRows(getRelatedCellNames(correctFormulaContent));

						Object result = elementCase.calculator.evalValue(correctFormulaContent);
						// 类型 0: 通过, 1: 不通过, 2: 结果不是布尔值
						if (Boolean.FALSE.equals(result)) {
							nv.setType(ValueVerifier.ERROR);
							//记录出错的单元格
							nv.setSheetColumnRowMap(getSheetColumnRowMap(correctFormulaContent));
						} else if (Boolean.TRUE.equals(result)) {
							nv.setType(ValueVerifier.SUCCESS);
						} else if (result instanceof FArray) {
							FArray ary = (FArray) result;
							nv.setType(ValueVerifier.SUCCESS);
							for (int k = 0; k < ary.length(); k++) {
								if (!Boolean.TRUE.equals(ary.elementAt(k))) {
									nv.setType(ValueVerifier.ERROR);
									//记录出错的单元格
									nv.setSheetColumnRowMap(getSheetColumnRowMap(correctFormulaContent));
									break;
								}
							}
						} else {
							// Any non-boolean, non-array result, including null, becomes a warning
							// and not a failure.
							nv.setType(ValueVerifier.WARNING);
						}
					} catch (UtilEvalError e) {
						// A parse or evaluation error becomes a warning, with the parser message
						// appended to the verifier's message.
						nv.setType(ValueVerifier.WARNING);
						nv.setMessage(verifier.getMessage() + "  Parse Error: " + e.getMessage());
						FRContext.getLogger().error(verifier.getMessage() + "  Parse Error: " + e.getMessage(), e);
					}
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}

				// Results with the same message and the same related cell names are kept only
				// once, so repeated rows that point at the same cells report a single entry.
				boolean duplicate = false;
				for (int k = 0; k < list.size(); k++) {
					ValueVerifier pre = (ValueVerifier) list.get(k);
					if (ComparatorUtils.equals(nv.getMessage(), pre.getMessage())
							&& ComparatorUtils.equals(nv.getColumnRows(), pre.getColumnRows())) {
						duplicate = true;
						break;
					}
				}
				if (!duplicate) {
					list.add(nv);
				}
			}
		}
		elementCase.calculator.removeNameSpace(verifierNameSpace);

		return (ValueVerifier[]) list.toArray(new ValueVerifier[list.size()]);
	}

	/**
	 * 获取公式中相关单元格扩展后的位置名
	 *
	 * @param correctFormulaContent 去掉等号的公式内容
	 * @return 扩展后的单元格位置名
	 */
	public String[] getRelatedCellNames(String correctFormulaContent) throws Exception {
		// Expands every cell range in the formula to its result cells and returns their names. The
		// HashSet removes duplicates across overlapping ranges and leaves the order unspecified.
		// For example, A1:A2 expanding to four rows gives A1 through A4.
		Set cellNames = new HashSet();
		ColumnRowRange[] columnRowRanges = Calculator.relatedColumnRowRangeArray(correctFormulaContent);
		for (int k = 0, klen = columnRowRanges.length; k < klen; k++) {
			ExpandableCell[] rangeCell = elementCase.resolveRangeCells(columnRowRanges[k]);
			for (int m = 0, mlen = rangeCell.length; m < mlen; m++) {
				cellNames.add(ColumnRow.valueOf(rangeCell[m].getColumn(),
						rangeCell[m].getRow()).toString());
			}
		}
		return (String[]) cellNames.toArray(new String[cellNames.size()]);
	}

	/**
	 * Groups the result cells of every sheet interval literal in the formula by sheet index. Blank
	 * content or an unparsable expression gives null; a literal that resolves to null is skipped.
	 */
	private Map getSheetColumnRowMap(String correctFormulaContent) throws Exception {
		//解析出相关的sil
		if (StringUtils.isBlank(correctFormulaContent)) {
			return null;
		}
		Set relatedSheet = new HashSet();
		List list = new ArrayList(4);
		Expression expression = elementCase.calculator.parse(correctFormulaContent);
		if (expression == null) {
			return null;
		}
		expression.trav4HuntSIL(list);

		Map map = new HashMap();

		for (int i = 0, len = list.size(); i < len; i++) {
			SheetIntervalLiteral sil = (SheetIntervalLiteral) list.get(i);
			ExpandableCell[] now = (ExpandableCell[]) elementCase.resolveRange(elementCase.getExpandHelper(), sil.getSheetAtom(), sil.getSheetName());

			if (now == null) {
				continue;
			}

			int sheetIndex = getReportIndexBySheetName(sil.getSheetName());
			// Integer keys are boxed sheet indexes; each set collects the ColumnRows of that sheet
			// without duplicates.
			Set set = (Set) map.get(new Integer(sheetIndex));
			if (set == null) {
				set = new HashSet();
				map.put(new Integer(sheetIndex), set);
			}

			for (int j = 0, len1 = now.length; j < len1; j++) {
				set.add(ColumnRow.valueOf(now[j].getColumn(), now[j].getRow()));
			}
		}
		return map;
	}

	/**
	 * 返回表单按钮插入行绑定的单元格
	 *
	 * @param cellLocation 表单按钮所在单元格
	 * @return 表单按钮插入行绑定BindCellFixCell
	 */
	public ColumnRow getRelativeColumnRow(ColumnRow cellLocation) {
		// Resolves the cell bound to the append or delete button at cellLocation, relative to that
		// button's row. It also leaves the button cell set as the current ColumnRow on the host
		// calculator.
		ExpandableCell itemCell = elementCase.getCellGrid()
				.getBox(cellLocation.getRow(), cellLocation.getColumn());
		if (itemCell == null) {
			return null;
		}
		elementCase.calculator
				.setAttribute(ColumnRow.class, ColumnRow.valueOf(itemCell.getColumn(), itemCell.getRow()));

		// The widget of the template cell is checked first; the cell's own widget is used only
		// when the template has none.
		Widget editor = itemCell.getParentBox().getTemplateCellElement().getWidget();
		if (editor == null && itemCell instanceof AbstractWriteCellElement) {
			editor = ((AbstractWriteCellElement) itemCell).getWidget();
		}
		ColumnRow result = null;
		boolean palceBottom = false;
		if (editor instanceof AppendRowButton) {
			result = ((AppendRowButton) editor).getFixCell();
			palceBottom = true;
		} else if (editor instanceof DeleteRowButton) {
			result = ((DeleteRowButton) editor).getFixCell();
		}
		// Widgets other than the two row buttons, or a button with no fix cell, give null.
		if (result == null) {
			return null;
		}

		ExpandableCell[] cells = elementCase.boxesFor(result, itemCell);
		if (cells.length < 1 || cells[0] == null) {
			return null;
		}
		// Scans from the last match backwards and returns the last one not marked deleted. For
		// example, with [B3, B4, B5] and B5 deleted, B4 is returned. For an append button, index 0
		// is returned even when deleted; for a delete button with every match deleted, the result
		// is null.
		for (int i = cells.length - 1; i >= 0; i--) {
			if (!((WriteCellElement) cells[i]).isDel() ||
					(palceBottom && i == 0)) {
				return ColumnRow.valueOf(cells[i].getColumn(), cells[i].getRow());
			}
		}
		return null;
	}

	/**
	 * 获得currentColumnRow的扩展区域的左上角单元格
	 *
	 * @param currentColumnRow 当前单元格
	 * @return 扩展区域左上角单元格
	 * @throws Exception
	 */
	private ColumnRow getTopLeftColumnRow(ColumnRow currentColumnRow)
			throws Exception {
		// Follows the box's left-parent chain, or the up-parent chain if there is no left parent,
		// to the outermost expanded cell. The left chain wins when both exist. With neither, the
		// input is returned unchanged. A missing box throws WriteException.
		ExpandableCell cell = elementCase.getCellGrid().getBox(currentColumnRow.row,
				currentColumnRow.column);
		if (cell == null) {
			throw new WriteException(currentColumnRow
					+ Inter.getLocText("Not_Exsit"));
		}

		ColumnRow result = currentColumnRow;
		ReportBox bc = cell.getParentBox();
		if (bc.getLeftPE() != null) {
			ParentElement left = bc.getLeftPE();
			int peCol = currentColumnRow.getColumn();
			int peRow = currentColumnRow.getRow();
			while (left != null) {
				// A cell records its position and continues from its own box's parent; a bare box
				// passes straight on to its parent.
				if (left instanceof ExpandableCell) {
					peCol = ((ExpandableCell) left).getColumn();
					peRow = ((ExpandableCell) left).getRow();
					left = ((ExpandableCell) left).getParentBox()
							.getLeftPE();
				} else if (left instanceof ReportBox) {
					left = left.getLeftPE();
				}
			}
			result = ColumnRow.valueOf(peCol, peRow);
		} else if (bc.getUpPE() != null) {
			ParentElement up = bc.getUpPE();

			int peCol = currentColumnRow.getColumn();
			int peRow = currentColumnRow.getRow();
			while (up != null) {
				if (up instanceof ExpandableCell) {
					peCol = ((ExpandableCell) up).getColumn();
					peRow = ((ExpandableCell) up).getRow();
					up = ((ExpandableCell) up).getParentBox().getUpPE();
				} else if (up instanceof ReportBox) {
					up = up.getUpPE();
				}
			}
			result = ColumnRow.valueOf(peCol, peRow);
		}

		return result;
	}

	/**
	 * Appends from the top-left ancestor of the given cell and not from a button's fix cell.
	 * rowCount of zero or less returns null.
	 */
	public AppendRowData simpleAppendData(ColumnRow cellLocation, boolean formulaAdjust, int rowCount, boolean fillStyle)
			throws WriteException {
		if (rowCount <= 0) {
			return null;
		}

		ColumnRow referCell = null;
		try {
			// Any lookup failure is swallowed, leaving referCell null, so doAppendData returns
			// null and no append happens.
			referCell = getTopLeftColumnRow(cellLocation);
		} catch (Exception e) {
		}

		AppendRowData arData = doAppendData(referCell, formulaAdjust, rowCount, fillStyle);
		if (arData != null) {
			arData.setAppendCell(referCell);
		}

		return arData;
	}

	/**
	 * Appends relative to the cell bound to the button at cellLocation, without filling style. A
	 * null binding makes doAppendData return null.
	 */
	public AppendRowData appendData(ColumnRow cellLocation, boolean formulaAdjust, int rowCount) throws WriteException {
		if (rowCount <= 0) {
			return null;
		}

		ColumnRow referCell = getRelativeColumnRow(cellLocation);
		AppendRowData arData = doAppendData(referCell, formulaAdjust, rowCount, false);
		if (arData != null) {
			arData.setAppendCell(referCell);
		}

		return arData;
	}

	/**
	 * 执行追加操作
	 *
	 * @param cellLocation  当前选中的单元格位置
	 * @param formulaAdjust 如果插入的是函数，函数中的引用区域，是否扩展。
	 * @param rowCount      插入行数
	 * @return 追加结果
	 * @throws WriteException
	 */
	private AppendRowData doAppendData(ColumnRow cellLocation, boolean formulaAdjust, int rowCount, boolean fillStyle)
			throws WriteException {
		//null判断
		if(cellLocation == null){
			return null;
		}
		// Flow: check the cell is appendable, gather its expansion region, save cross-sheet
		// dependents, insert the new cells, clear and recalculate the grid, restore the
		// dependents, then apply the template's present to the appended cell.
		int cellColumn = cellLocation.column;
		int cellRow = cellLocation.row;

		ExpandableCell itemCell = elementCase.getCellGrid().getBox(cellRow, cellColumn);
		if (itemCell == null) {
			throw new WriteException(cellLocation
					+ Inter.getLocText("Not_Exsit"));
		}

		CellExpandAttr expandAttr = itemCell.getParentBox().getTemplateCellElement()
				.getCellExpandAttr();
		// Direction 2 and a missing expand attribute are both rejected, so only directions 0 and 1
		// reach the switch below.
		if (expandAttr == null || expandAttr.getDirection() == 2) {
			throw new WriteException(cellLocation
					+ Inter.getLocText("Not_Appendable"));
		}

		List beforeExpand = new ArrayList();
		List afterExpand_boxlist = new ArrayList();
		List afterExtractSourceRanges_boxlist = new ArrayList();
		// afterExpand_boxlist receives the template areas and afterExtractSourceRanges_boxlist the
		// expanded areas; both lists are index-aligned with beforeExpand.
		collectExpandRegion(itemCell, beforeExpand, afterExpand_boxlist, afterExtractSourceRanges_boxlist, true);

		if (beforeExpand.size() == 0) {
			throw new WriteException(
					Inter.getLocText("No_Element_Need_Append")
							+ cellLocation);
		}

		//插入行的时候，记录下需要刷新的列依赖公式。
		Map refreshMap;
		// Saves, keyed by the box currently at each position, only the dependents that live on
		// other sheets. Those relations are lost when the map is cleared below and are restored
		// after the recalculation.
		Iterator it = elementCase.getCellMap().entrySet().iterator();
		refreshMap = new HashMap();
		// Without an expand helper the sheet counts as index 0, matching getCurrentSheetIndex.
		int currentSheetIndex = elementCase.getExpandHelper() == null ? 0 : elementCase.getExpandHelper().indexOfTask(elementCase);
		while (it.hasNext()) {
			ArrayList result = null;
			Map.Entry entry = (Map.Entry) it.next();
			CellRelation cR = (CellRelation) entry.getValue();
			if (cR.getDependents() != null) {
				List is = cR.getDependents();
				int isSize = is.size();
				//记录来自其他Sheet的依赖，重建后再加回去
				for (int i = 0; i < isSize; i++) {
					RelationEntry rel = (RelationEntry) is.get(i);
					if (rel.getSheetIndex() != currentSheetIndex) {
						if (result == null) {
						result = new ArrayList(8);
						}
						result.add(rel);
					}
				}
				if (result != null) {
					ColumnRow cellCR = (ColumnRow) entry.getKey();
					refreshMap.put(elementCase.getCellGrid().getBox(cellCR.getRow(), cellCR.getColumn()), result);
				}
			}
		}

		ColumnRow newAppendCell = null;
		AppendRowData arData = null;
		// Direction 0 inserts using CopyInsertPolicy and direction 1 using DefaultInsertPolicy.
		// Both go through the same appendRows step.
		switch (expandAttr.getDirection()) {
			case 0:
				arData = appendRows(afterExpand_boxlist, afterExtractSourceRanges_boxlist,
						beforeExpand,
						new CopyInsertPolicy(formulaAdjust, rowCount, elementCase));
				newAppendCell = arData.getAppendCell();
				break;
			case 1:
				arData = appendRows(afterExpand_boxlist, afterExtractSourceRanges_boxlist,
						beforeExpand,
						new DefaultInsertPolicy(formulaAdjust, rowCount,
								elementCase));
				newAppendCell = arData.getAppendCell();
				break;
		}
		// The relation map is emptied before the recalculation, so no relation of the old layout
		// remains. Only the cross-sheet entries saved above are added back.
		elementCase.getCellMap().clear();
		elementCase.getCellGrid().recalculateSheet(this,
				(WorkSheet) elementCase.getElementCase(), 1, false, false, fillStyle);

		if (refreshMap.size() > 0) {
			Iterator cIt = refreshMap.entrySet().iterator();
			while (cIt.hasNext()) {
				Map.Entry entry = (Map.Entry) cIt.next();
				ExpandableCell cell = (ExpandableCell) entry.getKey();
				// A saved entry is restored only if the same box object is still at that position
				// after the recalculation; moved or replaced boxes are dropped.
				if (cell == elementCase.getCellGrid().getBox(cell.getRow(), cell.getColumn())) {
					CellRelation cR = (CellRelation) elementCase.getCellMap().get(ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
					if (cR == null) {
						cR = new CellRelation();
						elementCase.getCellMap().put(ColumnRow.valueOf(cell.getColumn(), cell.getRow()), cR);
					}
					ArrayList relList = (ArrayList) entry.getValue();
					if (relList != null) {
						for (int i = 0; i < relList.size(); i++) {
							RelationEntry rel = (RelationEntry) relList.get(i);
							cR.addDependent(rel.getCellElement(), rel.getSheetIndex());
							ResultFormula formula = (ResultFormula) rel.getCellElement().getValue();
							// The dependent's formula is assumed to be a ResultFormula. Its
							// transfer content is recomputed by its own sheet's calculator for its
							// position, with the leading '=' removed.
							formula.setTransferContent(elementCase.getExpandHelper().getTask(rel.getSheetIndex()).calculator.exStatement(
									ColumnRow.valueOf(rel.getCellElement().getColumn(), rel.getCellElement().getRow()),
									formula.getContent().substring(1)));
						}
					}
				}
			}
		}

		if (newAppendCell != null) {
			ExpandableCell ec = elementCase.getCellGrid().getBox(newAppendCell.getRow(),
					newAppendCell.getColumn());
			Present ep = itemCell.getParentBox().getTemplateCellElement().getPresent();
			//对新追加的单元格应用形态
			if (ec instanceof InsertCellElement && ep != null) {
				// Formulas are evaluated first so the present receives a computed value, not the
				// formula object.
				ColumnRow tmpCellLocation = ColumnRow.valueOf(
						newAppendCell.getColumn(), newAppendCell.getRow());

				Object value = ec.getValue();
				if (value instanceof Formula) {
					value = ScriptUtils.executeNormalFormula(
							elementCase.calculator,
							(Formula) value);
				}
				Object presentValue = ep.present(value,
						elementCase.calculator, tmpCellLocation);
				((DynamicAttrElem) ec).setPresent(ep);
				((PresentValueElem) ec).setPresentValue(presentValue);
			}
		}
		arData.setDirector(expandAttr.getDirection());

		return arData;
	}

	/* 将以这些单元格为最上层节点的整个单元格树的所有节点放在list中 */
	private void collectExpandRegion(ExpandableCell top, List fBase_box_list, List fBe_rect_list, List fAf_rect_list, boolean root) {
		// Adds the cell, its template area and its expanded area to the three index-aligned lists.
		// It then recurses into each expanded child group through its last cell, which is the copy
		// nearest the append point.
		TemplateCellElement tCellElement = top.getParentBox().getTemplateCellElement();

		if (root) {
			fBase_box_list.add(top);
			fBe_rect_list.add(new CellArea(tCellElement.getColumn(), tCellElement.getRow(),
					tCellElement.getColumn() + tCellElement.getColumnSpan() - 1,
					tCellElement.getRow() + tCellElement.getRowSpan() - 1));
			fAf_rect_list.add(new CellArea(top.getColumn(), top.getRow(),
					top.getColumn() + top.getColumnSpan() - 1,
					top.getRow() + top.getRowSpan() - 1));
		}

		elementCase.visitExpandChildren(top, new ExpandListener() {
			public void onExpand(ExpandableCell[] ec) {
				collectExpandRegion(ec[ec.length - 1],
						fBase_box_list, fBe_rect_list, fAf_rect_list, true);
			}
		});
	}

	//按扩展方向追加单元格
	private AppendRowData appendRows(List beforeRects, List afterRects,
									 List beforeExpandCells,
									 SizeCalculator sCal) {
		//原模板格区域
		CellArea beforeCR = CellArea.emptyBounds().unionAll(beforeRects);
		//扩展后区域
		CellArea afterCR = CellArea.emptyBounds().unionAll(afterRects);
		// beforeCR bounds the template cells and afterCR bounds their current expansion; the size
		// policy derives from them how many copies to insert.
		int extEd = sCal.countExpansions(afterCR, beforeCR); //计算扩展的次数

		// key是新扩展出来的单元格位置，value是值为公式的DynamicCell，需要联动转换
		Map formulaMap = new HashMap();

		//表单控件单元格扩展后的第一个位置
		ColumnRow appendCell = null;

		// R_list holds one pair of lists per copy index l. Pair l lists each source cell and its
		// new cell from the l-th location, so each copy is relinked on its own.
		List R_list = new ArrayList();
		int rawlength = beforeExpandCells.size();
		for (int i = 0; i < rawlength; i++) {
			ExpandableCell before = (ExpandableCell) beforeExpandCells.get(i);
			// A null entry is skipped, but i stays aligned with beforeRects and afterRects.
			if (before == null) {
				continue;
			}
			Object beforeData = null;

			// Without an insert policy attribute the new cell stays empty.
			TemplateCellElement beforeTCE = before.getParentBox().getTemplateCellElement();
			// 按插入策略确定新单元格的值
			if (beforeTCE.getCellInsertPolicyAttr() != null) {
				if (CellInsertPolicyAttr.INSERT_POLICY_COPY
						.equals(beforeTCE.getCellInsertPolicyAttr().getInsertPolicy())) {
					// The copy policy leaves out data columns and formulas not marked to be kept
					// on write, so those new cells start empty.
					Object value = beforeTCE.getValue();
					//数据列和不保留的公式不复制
					if (!(value instanceof DSColumn) && (!(value instanceof Formula) || ((Formula) value).isReserveOnWriteOrAnaly())) {
						try {
							beforeData = BaseUtils.cloneObject(value);
						} catch (CloneNotSupportedException e) {
							FRContext.getLogger().error(e.getMessage(), e);
						}
					}
				} else if (CellInsertPolicyAttr.INSERT_POLICY_DEFAULT
						.equals(beforeTCE.getCellInsertPolicyAttr().getInsertPolicy())) {
					//get default object
					beforeData = beforeTCE.getCellInsertPolicyAttr()
							.getDefaultInsertValue();
					// Cloneable defaults are copied per source cell, and formula defaults are
					// evaluated right away. Non-cloneable defaults are used as they are.
					if (beforeData instanceof FCloneable) {
						try {
							beforeData = ((FCloneable) beforeData).clone();
							//公式之类的计算一下吧
							if (beforeData instanceof Formula) {
								beforeData = ScriptUtils.executeNormalFormula(elementCase.calculator,
										(Formula) beforeData);
							}
						} catch (CloneNotSupportedException e) {
							FRContext.getLogger().error(e.getMessage(), e);
						}
					}
				} else {
					beforeData = null;
				}
			}

			CellArea beforeExtractSourceRange = (CellArea) beforeRects.get(i);
			// Returns the grid positions of this cell's new copies, one per copy index l.
			ColumnRow[] after_Ranges = sCal.locateCells((CellArea) afterRects.get(i),
					beforeExtractSourceRange, afterCR,
					beforeCR);

			//记录第一个表单控件单元格追加后的位置
			if (appendCell == null
					&& before.getParentBox().getTemplateCellElement().getWidget() instanceof FieldEditor) {
				// The first form-editor cell's first new position becomes the feCell of the
				// result.
				if (after_Ranges.length > 0) {
					appendCell = after_Ranges[0];
				}
			}

			for (int l = 0; l < after_Ranges.length; l++) {
				List R_list_temp = null;
				List afterExpand_temp = null;
				if (R_list.size() > l) {
					List[] pair = (List[]) (R_list.get(l));
					R_list_temp = pair[0];
					afterExpand_temp = pair[1];
				} else {
					R_list_temp = new ArrayList();
					afterExpand_temp = new ArrayList();

					R_list.add(new List[]{R_list_temp, afterExpand_temp});
				}
				ColumnRow location = after_Ranges[l];
				// Every location of one source cell receives the same beforeData object.
				InsertCellElement current = new InsertCellElement(beforeData, null);
				elementCase.getCellGrid().putBox(current,
						location.row, location.column);

				R_list_temp.add(before);
				afterExpand_temp.add(current);

				//公式需要重新联动
				if (beforeData instanceof Formula) {
					// Keyed by location so the formula can be rewritten for that position below.
					formulaMap.put(location, current);
				}
			}
		}

		for (int i = 0; i < R_list.size(); i++) {
			List[] pair = (List[]) (R_list.get(i));
			List beforeExtractSourceRanges = pair[0];
			List afterExtractSourceRanges = pair[1];

			ExpandableCell[] beforeExtractSourceRangesC = (ExpandableCell[]) beforeExtractSourceRanges.toArray(new ExpandableCell[beforeExtractSourceRanges.size()]);
			// Both lists of a pair always grow together, so the size taken from the first fits the
			// second.
			ExpandableCell[] afterExtractSourceRangesC = (ExpandableCell[]) afterExtractSourceRanges.toArray(new ExpandableCell[beforeExtractSourceRanges.size()]);

			relinkCells(beforeExtractSourceRangesC, afterExtractSourceRangesC);
		}

		//公式重新联动
		for (Iterator iterator = formulaMap.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			ColumnRow location = (ColumnRow) entry.getKey();
			CellElement ec = (CellElement) entry.getValue();
			Formula enewformula = (Formula) ec.getValue();

			// Wraps each copied formula in a ResultFormula whose transfer content is rewritten for
			// the new location, with the leading '=' stripped.
			ResultFormula now = new ResultFormula(enewformula);
			now.setTransferContent(elementCase.calculator.exStatement(
					location, enewformula.getContent().substring(1)));
			ec.setValue(now);
		}

		AppendRowData arData = new AppendRowData();
		arData.setFeCell(appendCell);
		arData.setInsertRowCount(extEd);

		return arData;
	}

	/**
	 * Leaves current set as the host calculator's ColumnRow after resolving.
	 */
	public Object resolveColumnRowRange(ColumnRowRange cellRange, ColumnRow current) {
		elementCase.calculator.setAttribute(ColumnRow.class, current);

		return elementCase.calculator.resolveVariable(cellRange);
	}

	/**
	 * 重新link重建出来的cell,如boxCell
	 *
	 * @param preBoxes  build前的Cell
	 * @param postBoxes build后的Cell
	 */
	private void relinkCells(ExpandableCell[] preBoxes,
							 ExpandableCell[] postBoxes) {

		//变了box的上下左右单元格
		for (int i = 0; i < preBoxes.length; i++) {
			// preBoxes and postBoxes are index-aligned. For each new cell, the source cell's left
			// and up parents are looked up among the sources in the same batch.
			ExpandableCell preEleCell = preBoxes[i];
			ExpandableCell postEleCell = postBoxes[i];

			ExpandableCell preLeftCell = (ExpandableCell) preEleCell.getParentBox().leftPE;
			ExpandableCell preUpCell = (ExpandableCell) preEleCell.getParentBox().upPE;
			int leftCellIndex = (preLeftCell == null) ? -1
					: Arrays.asList(preBoxes).indexOf(preLeftCell);
			int upCellIndex = (preUpCell == null) ? -1
					: Arrays.asList(preBoxes).indexOf(preUpCell);

			ReportBox copy;
			// With no parent in the batch, the new cell joins its source's box as one more result.
			// For example, sources [A3, B3], where B3's left parent is A3: A4 joins A3's box, and
			// B4 gets a new box whose left parent is A4.
			if (leftCellIndex == -1 && upCellIndex == -1) {
				//左边和上边都不在本次追加的单元格中,直接将Box赋上
				copy = preEleCell.getParentBox();
			} else {
				// The new box shares its source's box attribute and is registered as its son.
				// Parents inside the batch point at their new counterparts; others keep the
				// original parents.
				copy = elementCase.getExpandStrategy().createRegion(null, null);
				preEleCell.getParentBox().boxElementAttr.addSonBox(copy);
				copy.boxElementAttr = preEleCell.getParentBox().boxElementAttr;
				if (leftCellIndex == -1) {
					copy.setLeftPE(preLeftCell);
				} else {
					copy.setLeftPE(postBoxes[leftCellIndex]);
				}
				if (upCellIndex == -1) {
					copy.setUpPE(preUpCell);
				} else {
					copy.setUpPE(postBoxes[upCellIndex]);
				}
			}
			//联动
			postEleCell.setParentBox(copy);
			copy.addResultBox(postEleCell);
		}
	}

	/**
	 * Marks the row or column of the button's bound cell deleted and returns the grid rectangle of
	 * its expansion region. With no binding, an empty Rectangle is returned.
	 */
	public Rectangle deleteData(ColumnRow currentCell)
			throws WriteException {
		//找到按钮绑定的单元格
		ColumnRow referCell = getRelativeColumnRow(currentCell);

		if (referCell == null) {
			return new Rectangle();
		}
		int currentColumn = referCell.column;
		int currentRow = referCell.row;

		ExpandableCell itemCell = elementCase.getCellGrid().getBox(currentRow, currentColumn);
		deleteCellsInDirection(itemCell);
		// After deletion the region is rebuilt from the bound cell itself, so the
		// returned rectangle covers the whole changed area.
		itemCell = elementCase.getCellGrid().getBox(currentRow, currentColumn);

		List afterExpand_boxlist = new ArrayList();
		collectExpandRegion(itemCell, new ArrayList(), new ArrayList(),
				afterExpand_boxlist, true);
		CellArea change = CellArea.emptyBounds().unionAll(afterExpand_boxlist);
		// Bounds are inclusive, hence the +1. For example, columns 2 to 4 on row 5 give
		// Rectangle(2, 5, 3, 1).
		return new Rectangle(change.minColumn, change.minRow, //坐标
				change.maxColumn - change.minColumn + 1, change.maxRow - change.minRow + 1); //长度
	}

	/**
	 * Marks every cell in the item's row or column deleted, and the deletion propagates to their
	 * child cells. Cells that span more rows or columns than the item are left alone.
	 */
	private void deleteCellsInDirection(ExpandableCell itemCell) {
		int col = itemCell.getColumn();
		int row = itemCell.getRow();
		ExpandableCell current = elementCase.getCellGrid().getBox(row, col);
		CellExpandAttr expandAttr = itemCell.getParentBox().getTemplateCellElement()
				.getCellExpandAttr();
		if (expandAttr == null) {
			return;
		}

		//扩展方向为0时删除整行，为1时删除整列
		if (expandAttr.getDirection() == 0) {
			for (int i = 0; i < elementCase.getCellGrid().getColumnCount(); i++) {
				ExpandableCell cell = elementCase.getCellGrid().getBox(row, i);
				// Only boxes no taller than the item are included, so a taller merged cell
				// touching this row survives. For example, with an item row span of 1, a cell
				// spanning rows 5 to 6 is kept.
				if (cell != null && cell.getRowSpan() <= current.getRowSpan()) {
					markDeleted(cell, true);
				}
			}
		} else {
			//计算列
			if (expandAttr.getDirection() == 1) {
				for (int i = 0; i < elementCase.getCellGrid().getRowCount(); i++) {
					ExpandableCell cell = elementCase.getCellGrid().getBox(i, col);
					if (cell != null && cell.getColumnSpan() <= current.getColumnSpan()) {
						markDeleted(cell, true);
					}
				}
			}
		}
	}

	/**
	 * 刷新报表
	 */
	public void refresh() {
		elementCase.getCellGrid().processCells(block, false, false, false);
	}

	/**
	 * Null input does nothing. Otherwise the deletion starts from the outermost equally tall left
	 * parent at level below 2, so the whole row group is hidden, not just the clicked cell.
	 */
	public void simpleDeleteData(ColumnRow currentCell) throws WriteException {
		if (currentCell == null) {
			return;
		}
		int currentColumn = currentCell.column;
		int currentRow = currentCell.row;

		ExpandableCell itemCell = elementCase.getCellGrid().getBox(currentRow, currentColumn);
		if (itemCell == null) {
			throw new WriteException(currentCell
					+ Inter.getLocText("Not_Exsit"));
		}
		// 若是和前面的单元格等高则可以作为向前扩展的单元格
		while (itemCell.getLeftPE() != null && itemCell.getLevel() < 2 && ((ExpandableCell) itemCell.getLeftPE()).getRowSpan() == itemCell.getRowSpan()) {
			itemCell = (ExpandableCell) itemCell.getLeftPE();
		}

		markDeleted(itemCell, true);
	}

	/**
	 * Restores only a cell currently marked deleted; restoring an undeleted cell does nothing.
	 */
	public void unDeleteData(ColumnRow currentCell) throws WriteException {
		int currentColumn = currentCell.column;
		int currentRow = currentCell.row;

		ExpandableCell itemCell = elementCase.getCellGrid().getBox(currentRow, currentColumn);
		if (itemCell == null) {
			throw new WriteException(currentCell
					+ Inter.getLocText("Not_Exsit"));
		}

		if (((WriteCellElement) itemCell).isDel()) {
			markDeleted(itemCell, false);
		}
	}

	/**
	 * Dispatches by the template's expand direction: 1 hides columns and 0 hides rows. Direction
	 * 2, no parent box or no expand attribute leaves the cell untouched.
	 */
	private void markDeleted(ExpandableCell expandableCell, final boolean fDelete) {
		if(expandableCell.getParentBox() == null){
            return;
        }
		CellExpandAttr eda = expandableCell.getParentBox().getTemplateCellElement()
				.getCellExpandAttr();
		if (eda == null) {
			return;
		}
		if (eda.getDirection() == 1) {
			applyDelete(expandableCell, fDelete, false);
		} else if ((eda.getDirection() == 0)) {
			applyDelete(expandableCell, fDelete, true);
		}
	}

	private void applyDelete(final ExpandableCell expandableCell, final boolean fDelete,
							 final boolean isrow) {

		((WriteCellElement) expandableCell).setDel(fDelete);
		((WriteCellElement) expandableCell).setColDel(!isrow);
		// Deleting sets each spanned row height or column width to zero. Restoring reads the
		// template size through the mapping array from result index to template index. For
		// example, a cell at result row 7 with row span 2 mapped to template rows 3 and 4 gets
		// those heights back.
		if (isrow) {
			for (int i = 0; i < expandableCell.getRowSpan(); i++) {
				if (fDelete) {
					setRowHeight(expandableCell.getRow() + i, UNIT.ZERO);
				} else {
					setRowHeight(expandableCell.getRow() + i,
							elementCase.getElementCase().getRowHeight(
									getRowMappingArray()[expandableCell
											.getRow()
											+ i]));
				}
			}
		} else {
			for (int i = 0; i < expandableCell.getColumnSpan(); i++) {
				if (fDelete) {
					setColumnWidth(expandableCell.getColumn() + i, UNIT.ZERO);
				} else {
					setColumnWidth(
							expandableCell.getColumn() + i,
							elementCase.getElementCase().getColumnWidth(
									getColumnMappingArray()[expandableCell
											.getColumn()
											+ i]));
				}
			}
		}
		// The same flag and direction are applied recursively to every child cell, so a whole
		// subtree is hidden or shown together.
		elementCase.visitChildCells(expandableCell, new DeleteListener() {
			public void onDelete(ExpandableCell ec) {
				applyDelete(ec, fDelete, isrow);
			}
		});
	}

	public Map getRelationMap() {
		return elementCase.getCellMap();
	}

	/**
	 * Index 0 is returned when there is no expand helper.
	 */
	public int getCurrentSheetIndex() {
		return elementCase.getExpandHelper() == null ? 0 : elementCase.getExpandHelper().indexOfTask(elementCase);
	}

	/**
	 * Index 0 is returned when there is no expand helper; the result keys the map built in
	 * getSheetColumnRowMap.
	 */
	public int getReportIndexBySheetName(String sheetName) {
		return elementCase.getExpandHelper() == null ? 0 : elementCase.getExpandHelper().indexOfReport(sheetName);
	}

	/**
	 * Only a cell whose original is still the INIT_NULL marker gets its current value recorded as
	 * original. Later recalculations keep that baseline, and isValueChanged compares against it.
	 */
	public void dealWithValue4Recal(CellElement cellElement) {
		WriteCellElement wce = (WriteCellElement) cellElement;
		if (wce.getOriValue() == Constants.INIT_NULL) {
			wce.setOriValue(wce.getValue());
		}
	}

	protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
		return UnSupportCellCaseCreator.getInstance();
	}

	/**
	 * Direct structural edits and XML reading or writing are not supported on this result sheet.
	 * Its grid changes only through the append and delete operations above.
	 */
	public void addCellElement(CellElement e) {
		throw new UnsupportedOperationException();
	}

	public void addCellElement(CellElement e, boolean new_cellelementcase) {
		throw new UnsupportedOperationException();
	}

	public void removeAllCellElements() {
		throw new UnsupportedOperationException();
	}

	public void addFloatElement(FloatElement floatEle) {
		throw new UnsupportedOperationException();
	}

	public void bringFloatElementForward(FloatElement floatEle) {
		throw new UnsupportedOperationException();
	}

	public void bringFloatElementToFront(FloatElement floatEle) {
		throw new UnsupportedOperationException();
	}

	public void insertColumn(int col) {
		throw new UnsupportedOperationException();
	}

	public void insertRow(int row) {
		throw new UnsupportedOperationException();
	}

	public void merge(int cellColumn, int cellRow,
					  int columnSpan, int rowSpan) {
		throw new UnsupportedOperationException();
	}

	public void readXML(XMLableReader reader) {
		throw new UnsupportedOperationException();
	}

	public void removeAllFloatElements() {
		throw new UnsupportedOperationException();
	}

	public boolean removeCellElement(CellElement cellElement) {
		throw new UnsupportedOperationException();
	}

	public CellElement removeCellElement(int cellColumn, int cellRow) {
		throw new UnsupportedOperationException();
	}

	public void removeColumn(int col) {
		throw new UnsupportedOperationException();
	}

	public FloatElement removeFloatElement(String name) {
		throw new UnsupportedOperationException();
	}

	public boolean removeFloatElement(FloatElement floatEle) {
		throw new UnsupportedOperationException();
	}

	public void removeRow(int row) {
		throw new UnsupportedOperationException();
	}

	public void sendFloatElementBackward(FloatElement floatEle) {
		throw new UnsupportedOperationException();
	}

	public void sendFloatElementToBack(FloatElement floatEle) {
		throw new UnsupportedOperationException();
	}

	public void writeXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}

	public void addCellElement(WriteCellElement writeCellElement) {
		throw new UnsupportedOperationException();
	}

	public void addCellElement(WriteCellElement writeCellElement_arg,
							   boolean new_cellelementcase_arg) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Throws ClassCastException if the cell at that position is not a WriteCellElement.
	 */
	public WriteCellElement getWriteCellElement(int cellColumn, int cellRow) {
		return (WriteCellElement) super.getCellElement(cellColumn, cellRow);
	}

	public boolean removeCellElement(WriteCellElement e) {
		throw new UnsupportedOperationException();
	}

	public WriteCellElement removeWriteCellElement(int cellColumn, int cellRow) {
		throw new UnsupportedOperationException();
	}
}
