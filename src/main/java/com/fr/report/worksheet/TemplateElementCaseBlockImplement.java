/*
 * Block that holds template cells, adding TemplateCellElement-typed versions of add, get and
 * remove that cast and delegate to ElementCaseBlockImplement. It implements TemplateBlock, but its
 * executer creation, block attributes and property listener methods all throw
 * UnsupportedOperationException, so it can only act as a plain cell container. readsCellsItself
 * returns true.
 */
package com.fr.report.worksheet;

import com.fr.report.ElementCaseBlockImplement;
import com.fr.report.TemplateReport;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.element.executer.PolySheetExecuter;
import com.fr.report.core.expand.DataSourceCalculator;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.TemplateBlock;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.core.PropertyChangeListener;

import java.util.Map;

public class TemplateElementCaseBlockImplement extends ElementCaseBlockImplement implements TemplateElementCase, TemplateBlock {
	
	public TemplateElementCaseBlockImplement(CellElementCaseCreator cellElementCaseCreator) {
		super(cellElementCaseCreator);
	}
	
	public void addCellElement(TemplateCellElement cellCase){ 
		super.addCellElement(cellCase);
	}

	public void addCellElement(TemplateCellElement cellCase,boolean shouldcalculate){
		super.addCellElement(cellCase,shouldcalculate);
	}
	
	public TemplateCellElement getTemplateCellElement(int col, int row){
		return ( TemplateCellElement)super.getCellElement(col,row);
	}
	
	public boolean removeCellElement(TemplateCellElement cellCase){		
		return super.removeCellElement(cellCase);
	}
	
	public TemplateCellElement removeTemplateCellElement(int col, int row){
		return (TemplateCellElement)super.removeCellElement(col,row);
	}

	/**
	 * Calling any of these four poly-block operations on this block fails at runtime.
	 */
	public DataSourceCalculator createExecuter(TemplateReport templateReport, Map context, PolySheetExecuter polySheetExecuter) {
		throw new UnsupportedOperationException();
	}

	public void setBlockAttr(PolyBlockAttr attr) {
		throw new UnsupportedOperationException();
	}

	public void addPropertyListener(PropertyChangeListener p) {
		throw new UnsupportedOperationException();
	}

	public void firePropertyChange() {
		throw new UnsupportedOperationException();
	}

	/**
	 * WorkSheet reads its own cell list, float list and page attributes.
	 */
	protected boolean readsCellsItself() {
		return true;
	}


}
