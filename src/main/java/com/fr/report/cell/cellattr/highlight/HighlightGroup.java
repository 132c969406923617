/*
 * Holds the ordered highlights configured for one cell and applies them to a cell element. execute
 * first evaluates every highlight's condition and only then runs the actions of those that
 * matched. analyzeCorrelative forwards dependency analysis to each highlight. clone makes a deep
 * copy of the highlights. writeXML and readXML persist the group as a HighlightList of Highlight
 * children. An empty group is held as a null array both in memory and after reading.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * high light group
 * 
 */
public class HighlightGroup implements XMLable {
	/**
	 * A null array means the group has no highlights; size() reports 0 in that case.
	 */
	private Highlight[] highlight_array = null;

	public HighlightGroup() {

	}

	public HighlightGroup(Highlight[] highlight_array) {
		this.highlight_array = highlight_array;
	}

	public int size() {
		return (highlight_array == null) ? 0 : highlight_array.length;
	}

	/**
	 * The index must be below size(); there is no range check here.
	 */
	public Highlight getHighlight(int i) {
		return highlight_array[i];
	}

	/**
	 * execute action
	 * 
	 * @param ele
	 *            cell
	 * @param cal
	 *            calculator
	 */
	public void execute(CellElement ele, Calculator cal) {
			// Indices of the matching highlights, collected before any action runs.
			IntList indexList = new IntList();
			// create the smallest set of highlights to execute in
			// this pass over the ElementCase
			for (int i = 0; i < this.size(); i++) {
				// All conditions are evaluated before any action changes the cell, so later
				// conditions still see the original cell state. For example, if highlights 0 and 2
				// of three match, indexList is [0, 2].
				Highlight highlightI = this.getHighlight(i);
				boolean doesHighlightApply = highlightI.eval(ele, cal);
				if (doesHighlightApply) {
					// get the smallest possible set of highlights for execution
					indexList.add(i);
				}
			}
			// now execute the short list
			for (int i = 0; i < indexList.size(); i++) {
				// Actions run in index order, so with [0, 2] highlight 2 acts last. Where both
				// actions set the same cell property, its value is the one that remains.
				Highlight highlight_cell = this.getHighlight(indexList.get(i));
				highlight_cell.action(ele, cal);
			}
	}

	/**
	 * analyz action correlative
	 * @param cp, counter
	 * 
	 */
	public void analyzeCorrelative(CalculatorProvider cp, ExTool counter, ColumnRow columnRow) {
		for (int i = 0; i < this.size(); i++) {
			Highlight hi = this.getHighlight(i);
			hi.analyzeCorrelative(cp, counter, columnRow);			
		}
	}

	/**
	 * clone object
	 * @return obj
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone would share the array with the original, so the array and each highlight are
		// copied. Edits to the clone then do not reach the original.
		HighlightGroup highlightGroup = (HighlightGroup) super.clone();
		if (this.highlight_array != null) {
			//copy
			highlightGroup.highlight_array = new Highlight[this.highlight_array.length];
			for (int i = 0; i < highlightGroup.highlight_array.length; i++) {
				highlightGroup.highlight_array[i] = (Highlight) this.getHighlight(i).clone();
			}
		}
		return highlightGroup;
	}

	/**
	 * write xml
	 */
	public void writeXML(XMLPrintWriter writer) {
		//没有高亮
		if (this.size() == 0) {
			// An empty group writes no HighlightList tag at all.
			return;
		}
		writer.startTAG("HighlightList");
		for (int i = 0, size = this.size(); i < size; i++) {
			GeneralXMLTools.writeXMLable(writer, this.getHighlight(i), "Highlight");
		}
		writer.end();
	}

	/**
	 * read xml
	 */
	public void readXML(XMLableReader reader) {
		// Reads only on an attribute event, then collects the Highlight child nodes. Other child
		// tags are ignored, and highlights that fail to parse (null) are skipped.
		if (reader.isAttr()) {
			final java.util.List higlight_list = new ArrayList();
			reader.readXMLObject(new XMLObject(higlight_list) {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()) {
						String tagName = reader.getTagName();
						if (tagName.equals("Highlight")) {
							//获取高亮
							Highlight higlight = ReportXMLUtils.readHighlight(reader);
							if (higlight != null) {
								((List) getObject()).add(higlight);
							}
						}
					}
				}
			});
			//没有配置高亮
			if (higlight_list.size() == 0) {
				// Nothing was read, so the array is stored as null, matching the empty state that
				// size() and writeXML expect.
				this.highlight_array = null;				
			} else {
				this.highlight_array = (Highlight[]) higlight_list.toArray(new Highlight[higlight_list.size()]);
			}
		}
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof HighlightGroup)) {
			return false;
		}
		HighlightGroup hg = (HighlightGroup) obj;

		return ComparatorUtils.equals(highlight_array, hg.highlight_array);
	}
}
