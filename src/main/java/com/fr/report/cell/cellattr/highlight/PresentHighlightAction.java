/*
 * Highlight action that sets a Present on a cell. It acts only on cells that are DynamicAttrElem.
 * Cloning copies the held Present, and readXML and writeXML persist it under a Present tag.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.present.Present;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

public class PresentHighlightAction extends AbstractHighlightAction {
	private Present present;

	public PresentHighlightAction( ){

	}

	public PresentHighlightAction(Present present){
		this.present = present;
	}

	public Present getPresent(){
		return present;
	}

	public void setPresent(Present present){
		this.present = present;
	}

	public void action(CellElement cellEle, Calculator cal) {
		// Only cells that implement DynamicAttrElem are changed. A null present leaves the cell's
		// present untouched, so unlike the hyperlink and widget actions this action cannot clear
		// it.
		if(cellEle != null && present != null && cellEle instanceof DynamicAttrElem){
		    DynamicAttrElem dynamicAttr =(DynamicAttrElem)cellEle;
		    // The action's own Present instance is set on the cell, not a copy.
		    dynamicAttr.setPresent(this.present);
		}
	}

	/**
	 * Analyz Action
	 * @param cp, counter
	 *
	 */
	public void analyzeCorrelative(CalculatorProvider cp, ExTool counter,
								   ColumnRow columnRow) {
		// Dependency analysis is delegated to the Present when one is set.
		if(present!= null){
			present.analyzeCorrelative(cp, counter, columnRow);
		}
	}


	/**
	 * clone the object
	 */
	public Object clone() throws CloneNotSupportedException {
		PresentHighlightAction presentAction = (PresentHighlightAction) super
				.clone();
		if (this.present != null) {
			// Deep copy, so the cloned action does not share its Present with this one.
			presentAction.present = (Present) this.present.clone();
		}
		return presentAction;
	}

	public void readXML(XMLableReader reader){
		if(reader.isChildNode() && "Present".equals(reader.getTagName())){
			// Only a Present child node is read. Other tags leave the field unchanged.
			this.setPresent(ReportXMLUtils.readPresent(reader));
		}
	}

	public void writeXML(XMLPrintWriter writer){
		// Nothing is written for a null present, so rereading leaves the field null.
		if(this.present == null){
			return;
		}
		GeneralXMLTools.writeXMLable(writer, this.present, "Present");
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof PresentHighlightAction)) {
			return false;
		}
		// The base class's equality must hold as well as the Present comparison.
		if (!super.equals(obj)) {
			return false;
		}

		PresentHighlightAction pha = (PresentHighlightAction) obj;

		return 	ComparatorUtils.equals(present, pha.present);
	}

}
