/*
 * Highlight action that replaces a cell's named hyperlink group with this action's
 * NameJavaScriptGroup. A null group clears the cell's hyperlinks. The cell receives its own clone
 * of the group. Dependency analysis, cloning and equality all go through the held group.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class HyperlinkHighlightAction extends AbstractHighlightAction {
	private NameJavaScriptGroup jsGroup;

	public HyperlinkHighlightAction(){

	}

	public HyperlinkHighlightAction(NameJavaScriptGroup jsGroup){
		this.jsGroup = jsGroup;
	}

	public void setHyperlink(NameJavaScriptGroup jsGroup){
		this.jsGroup = jsGroup;
	}

	public NameJavaScriptGroup getHperlink(){
		return jsGroup;
	}
	
	/**
	 * A null cell is ignored.
	 */
	public void action(CellElement cellEle, Calculator cal) {
		if (cellEle == null) {
			return;
		}
		try {
			// Each cell gets a separate copy, so later changes to one cell's links do not touch
			// the action or other cells. If cloning throws, the exception is raised before the
			// setter runs, so the error is logged and the cell keeps its previous hyperlinks.
			cellEle.setNameHyperlinkGroup(jsGroup == null ? null : (NameJavaScriptGroup)jsGroup.clone());
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().error(e.getMessage(), e);			
		}

	}

	/**
	 * Analyz Action 
	 * @param cp, counter
	 *            计算器
	 */
	public void analyzeCorrelative(CalculatorProvider cp, ExTool counter,
			ColumnRow columnRow) {
			// Without a group there is nothing to analyze.
			if (jsGroup != null) {
				jsGroup.analyzeCorrelative(cp, counter, columnRow);
			}
	}


	/**
	 * clone the object
	 */
	public Object clone() throws CloneNotSupportedException {
		HyperlinkHighlightAction hyperAction = (HyperlinkHighlightAction) super
				.clone();
		// Deep copy, so the cloned action does not share its group with this one.
		if (this.jsGroup != null) {
			hyperAction.jsGroup = (NameJavaScriptGroup) this.jsGroup.clone() ;
		}
		return hyperAction;
	}


	/**
	 * read xml
	 * 
	 */
	public void readXML(XMLableReader reader) {
				// Handles only a NameJavaScriptGroup child node. Any other tag leaves the current
				// group unchanged.
				if ((reader.isChildNode())) {
					String tagName = reader.getTagName();
					if ("NameJavaScriptGroup".equals(tagName)){
						NameJavaScriptGroup nameJavaScriptGroup = new NameJavaScriptGroup();
						reader.readXMLObject(nameJavaScriptGroup);
						this.setHyperlink(nameJavaScriptGroup);
					}
				}
	}

	/**
	 * Write Xml
	 * 
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Writes nothing when no group is set, so a reread action keeps a null group.
		if (jsGroup != null){
			jsGroup.writeXML(writer);
		}
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof HyperlinkHighlightAction)) {
			return false;
		}
		// The base class's equality must hold as well as the group comparison.
		if (!super.equals(obj)) {
			return false;
		}

		HyperlinkHighlightAction hha = (HyperlinkHighlightAction) obj;

		return
			ComparatorUtils.equals(this.jsGroup, hha.jsGroup);
				
	}

}
