/*
 * Highlight action that replaces a cell's value. The new value is either a stored constant or the
 * result of a stored Formula evaluated against the cell's current value. Formulas marked to be
 * kept in the result are wrapped in a ResultFormula. analyzeCorrelative records a formula's
 * references as relations for the cell position.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.general.ComparatorUtils;
import com.fr.report.Report;
import com.fr.report.cell.CellElement;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;

/**
 * 值.
 *
 */
public class ValueHighlightAction extends AbstractHighlightAction {
	/**
	 * Either a plain value returned unchanged or a Formula evaluated on each action.
	 */
	private Object obj;

	public ValueHighlightAction() {
		
	}

	/**
	 * 构造.
	 */
	public ValueHighlightAction(Object obj) {
		this.obj = obj;
	}
	
	public Object getValue(){
		return this.obj;
	}
	
	public void setValue(Object obj){
		this.obj = obj;
	}
	/**
	 * A null cell yields Primitive.NULL, and that value is not written to any cell.
	 */
	public Object getActionResult(CellElement cellEle, Calculator cal) {
		if(cellEle == null) {
			return Primitive.NULL;
		}
		Object o = this.obj;
		// Only formulas are evaluated. Any other stored value is returned as the same object.
		if (this.obj instanceof Formula) {
			//保存原来的值
            Object original = cellEle.getValue();
            // When the cell itself holds a formula, its computed result stands as the current
            // value, not the formula object.
            if (original instanceof Formula){
                original = ((Formula) original).getResultForCurrentValue();
            }

			CurrentValueNameSpace nameSpace = new CurrentValueNameSpace(original);
			// The namespace exposes the cell's current value to the highlight formula. It must be
			// removed once the formula has run, so later evaluations on this calculator do not see
			// it.
			cal.pushNameSpace(nameSpace);
			//当前单元格如果有公式，当前值就是公式计算的最新的值
            Formula formula = (Formula)this.obj;
            Object result = ScriptUtils.executeNormalFormula(cal, formula);
            // If either keep flag is set, the result keeps its formula. The ResultFormula holds
            // the statement rewritten for the ColumnRow attribute on the calculator, the new
            // result and the cell's prior value. Otherwise only the raw result is returned.
            if(formula.isReserveInResult() || formula.isReserveOnWriteOrAnaly()){
                ResultFormula rf = new ResultFormula(formula);
	            rf.setTransferContent(cal.exStatement((ColumnRow) cal.getAttribute(ColumnRow.class), formula.getContent()));
                rf.setResult(result);
                rf.setOriginResult(original);
                o = rf;
            }else{
	            o = result;
            }
			cal.removeNameSpace(nameSpace);
		}
		return o;
	}
	/**
	 * 动作.
	 */
	public void action(CellElement cellEle, Calculator cal) {
		if(cellEle == null) {
			return;
		}
		// The computed value, or the constant, replaces the cell's value directly.
		Object newValue = getActionResult(cellEle, cal);
        cellEle.setValue(newValue);
	}

	private void recalculateCertainCell(CellElement cellEle, Calculator cal){
		Report report = (Report) cal.getAttribute(Report.class);
		if(report instanceof CalculatableResWorkSheet){
			ColumnRow column_row = ColumnRow.valueOf(cellEle.getColumn(), cellEle.getRow());
			CalculatableResWorkSheet reportContainer = (CalculatableResWorkSheet) report;
			try {
				reportContainer.recalculateCertainCell(column_row, cellEle.getShowValue(), new HashMap());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Analyz Action
	 * @param cp, counter
	 *
	 */
	public void analyzeCorrelative(CalculatorProvider cp, ExTool counter,
								   ColumnRow columnRow) {
		// Only formula values have references to analyze. Relation creation is switched on for
		// this one statement, so the formula's references are recorded against columnRow, and then
		// switched off again.
		if (obj instanceof FormulaProvider) {
			counter.setCreateRelation(true);
			cp.exStatement(columnRow, ((FormulaProvider) obj).getPureContent());
			counter.setCreateRelation(false);				
		}
	}
	
	public void readXML(XMLableReader reader){
		// The value is read only from an O child node.
		if(reader.isChildNode() && "O".equals(reader.getTagName())){
			this.setValue(BaseXMLUtils.readObject(reader));
		}
	}
	
	public void writeXML(XMLPrintWriter writer){
		BaseXMLUtils.writeObject(writer, this.getValue());
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ValueHighlightAction)) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}

		ValueHighlightAction vha = (ValueHighlightAction) obj;

		return	ComparatorUtils.equals(this.obj, vha.obj);
	}

}
