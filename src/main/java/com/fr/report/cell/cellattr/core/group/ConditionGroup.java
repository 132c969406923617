/*
 * Pairs a display label with a Condition. CustomGrouper evaluates that condition on rows to fill
 * one group. In XML, the label is an attribute and the condition a Condition child, both read and
 * written through GeneralXMLTools. equals compares both parts, and hashCode uses only the label.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 自定义分组里的一组: 满足条件的行, 显示为display.
 */
public class ConditionGroup implements XMLable, FCloneable, java.io.Serializable {

	private String display;
	private Condition condition;

	public ConditionGroup() {
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// An absent display attribute gives null.
			this.display = reader.getAttrAsString("display", null);
		} else if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
			this.condition = (Condition) GeneralXMLTools.readXMLable(reader);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// A null label is not written, so it stays null after reading back.
		if (display != null) {
			writer.attr("display", display);
		}
		GeneralXMLTools.writeXMLable(writer, condition, "Condition");
	}

	public Object clone() throws CloneNotSupportedException {
		ConditionGroup cloned = (ConditionGroup) super.clone();
		// The condition is copied only when it is FCloneable. Otherwise the clone shares the same
		// condition object.
		if (condition instanceof FCloneable) {
			cloned.condition = (Condition) ((FCloneable) condition).clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		return obj instanceof ConditionGroup
				&& ComparatorUtils.equals(display, ((ConditionGroup) obj).display)
				&& ComparatorUtils.equals(condition, ((ConditionGroup) obj).condition);
	}

	public int hashCode() {
		// Only the label is hashed. Equal objects share it, so the contract holds.
		return display == null ? 0 : display.hashCode();
	}
}
