/*
 * Holds an ordered list of named scripts and applies template-wide operations to each one. The
 * constructors and addNameHyperlink fill the list, dropping nulls. modFormulaString and
 * analyzeCorrelative reach every script's parameters or the script itself. readXML and writeXML
 * round-trip the list as child elements, and clone copies each entry.
 */
package com.fr.js;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.general.ComparatorUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The named hyperlinks of a cell, a float element or a chart, in order. Written as a
 * "NameJavaScriptGroup" element of "NameJavaScript" children.
 */
public class NameJavaScriptGroup implements XMLable, Serializable {

	public static final String XML_TAG = "NameJavaScriptGroup";

	/**
	 * Entries are NameJavaScript objects in insertion order; addNameHyperlink drops nulls.
	 */
	private List nameJavaScriptList = new ArrayList();

	public NameJavaScriptGroup() {
	}

	/**
	 * A group of the one script, named after its kind.
	 */
	public NameJavaScriptGroup(JavaScript javaScript) {
		// The entry's name is the script's fully qualified class name.
		addNameHyperlink(new NameJavaScript(javaScript.getClass().getName(), javaScript));
	}

	public NameJavaScriptGroup(NameJavaScript[] nameJavaScripts) {
		// A null array gives an empty group, and null elements are skipped.
		for (int i = 0; nameJavaScripts != null && i < nameJavaScripts.length; i++) {
			addNameHyperlink(nameJavaScripts[i]);
		}
	}

	public int size() {
		return nameJavaScriptList.size();
	}

	public NameJavaScript getNameHyperlink(int index) {
		// An index outside 0 to size minus 1 throws, as the backing ArrayList does.
		return (NameJavaScript) nameJavaScriptList.get(index);
	}

	public void addNameHyperlink(NameJavaScript nameJavaScript) {
		if (nameJavaScript != null) {
			nameJavaScriptList.add(nameJavaScript);
		}
	}

	/**
	 * Moves the cell references of the scripts' formula parameters after rows or columns change.
	 */
	public void modFormulaString(MOD_COLUMN_ROW mod) {
		for (int i = 0; i < size(); i++) {
			JavaScript js = getNameHyperlink(i).getJavaScript();
			if (js == null) {
				continue;
			}
			ParameterProvider[] parameters = js.getParameters();
			for (int j = 0; parameters != null && j < parameters.length; j++) {
				// Each parameter's value is replaced by what mod maps it to, so formula parameters
				// follow the moved cells; scripts without parameters are skipped.
				parameters[j].setValue(mod.mod_object(parameters[j].getValue()));
			}
		}
	}

	/**
	 * Lets each script record what its parameters' formulas refer to.
	 */
	public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow columnRow) {
		for (int i = 0; i < size(); i++) {
			JavaScript js = getNameHyperlink(i).getJavaScript();
			// Entries without a script are skipped.
			if (js != null) {
				js.analyzeCorrelative(calculator, exTool, columnRow);
			}
		}
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// The attribute pass clears the list, so reading into a used group replaces its
			// entries instead of adding to them.
			nameJavaScriptList.clear();
		} else if (reader.isChildNode() && NameJavaScript.XML_TAG.equals(reader.getTagName())) {
			NameJavaScript nameJavaScript = new NameJavaScript();
			reader.readXMLObject(nameJavaScript);
			addNameHyperlink(nameJavaScript);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		for (int i = 0; i < size(); i++) {
			getNameHyperlink(i).writeXML(writer);
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof NameJavaScriptGroup
				&& ComparatorUtils.equals(nameJavaScriptList, ((NameJavaScriptGroup) obj).nameJavaScriptList);
	}

	public int hashCode() {
		// Using only the size keeps hashCode consistent with equals, since equal lists have equal
		// sizes.
		return nameJavaScriptList.size();
	}

	public Object clone() throws CloneNotSupportedException {
		NameJavaScriptGroup cloned = (NameJavaScriptGroup) super.clone();
		// A fresh list of cloned entries keeps the copy from sharing the list or the scripts with
		// this group.
		cloned.nameJavaScriptList = new ArrayList();
		for (int i = 0; i < size(); i++) {
			cloned.nameJavaScriptList.add(getNameHyperlink(i).clone());
		}
		return cloned;
	}
}
