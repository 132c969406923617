/*
 * A condition that applies one Compare directly to the object being tested. Every method passes
 * through to the Compare, and a null Compare makes it empty: eval is false, it has no dependences,
 * writes nothing and prints as an empty string.
 */
package com.fr.data.condition;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.data.core.Compare;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 直接用被判断的值与比较对象比较的条件.
 */
public class ObjectCondition extends AbstractCondition {
	private Compare compare;

	public ObjectCondition() {
	}

	public ObjectCondition(Compare compare) {
		this.compare = compare;
	}

	public Compare getCompare() {
		return compare;
	}

	public boolean eval(Object o, CalculatorProvider ctx) {
		// The calculator context is not used; formula values must already be resolved through
		// formula2Value.
		return compare != null && compare.eval(o);
	}

	public String[] getDependence() {
		return compare == null ? new String[0] : compare.getDependence();
	}

	public void modColumnRow(MOD_COLUMN_ROW mod_columnRow) {
		if (compare != null) {
			compare.modColumnRow(mod_columnRow);
		}
	}

	public void formula2Value(Calculator c) {
		if (compare != null) {
			compare.fm2Value(c);
		}
	}

	public void readXML(XMLableReader reader) {
		// Both "Compare" and "Condition" child tags are accepted; each match creates a new Compare
		// and replaces any earlier one.
		if (reader.isChildNode() && ("Compare".equals(reader.getTagName()) || "Condition".equals(reader.getTagName()))) {
			compare = new Compare(0, "");
			reader.readXMLObject(compare);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (compare != null) {
			compare.writeXML(writer);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		ObjectCondition cloned = (ObjectCondition) super.clone();
		if (compare != null) {
			// The Compare is cloned so the copy's value can change independently.
			cloned.compare = (Compare) compare.clone();
		}
		return cloned;
	}

	public String toString() {
		return compare == null ? "" : compare.toString();
	}
}
