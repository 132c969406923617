/*
 * Keeps a cell's present, highlight group and widget in the optional attribute map, with
 * subclasses naming the attribute key each one uses. Every setter goes through
 * putOptionalAttribute, which leaves the map as the shared empty instance while nothing is set.
 * writeXML appends the three after the base content, and readXML recognizes their child tags.
 */
package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.EBaseXMLUtils;
import com.fr.form.ui.Widget;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

/**
 * 单元格之上再带形态, 条件属性和控件, 都放在可选属性里.
 */
public abstract class AbstractDynamicCellElement extends AbstractCellElement implements DynamicAttrElem {

	protected abstract CellElementAttribute getHighLightGroupAttr();

	protected abstract CellElementAttribute getPresentAttr();

	protected abstract CellElementAttribute getWidgetAttr();

	/**
	 * 与其它可选属性一样: 放入前换掉共享的空属性, 最后一个属性移除后换回.
	 */
	protected void putOptionalAttribute(CellElementAttribute attr, Object value) {
		// Null removes the key. If that empties the map, it is swapped back to EMPTY_ATTR, so
		// cells without options share one object.
		if (value == null) {
			this.optionalAttributes.remove(attr);
			if (optionalAttributes.size() == 0) {
				optionalAttributes = OptionalAttribute.EMPTY_ATTR;
			}
		} else {
			// The shared EMPTY_ATTR is never written into here; a map of this cell's own replaces
			// it before the first put, because otherwise every cell holding EMPTY_ATTR would see
			// the value.
			if (optionalAttributes == OptionalAttribute.EMPTY_ATTR) {
				optionalAttributes = new OptionalAttribute();
			}
			optionalAttributes.put(attr, value);
		}
	}

	public Present getPresent() {
		return (Present) this.optionalAttributes.get(getPresentAttr());
	}

	public void setPresent(Present present) {
		putOptionalAttribute(getPresentAttr(), present);
	}

	public HighlightGroup getHighlightGroup() {
		return (HighlightGroup) this.optionalAttributes.get(getHighLightGroupAttr());
	}

	public void setHighlightGroup(HighlightGroup highlightGroup) {
		putOptionalAttribute(getHighLightGroupAttr(), highlightGroup);
	}

	public Widget getWidget() {
		return (Widget) this.optionalAttributes.get(getWidgetAttr());
	}

	public void setWidget(Widget widget) {
		putOptionalAttribute(getWidgetAttr(), widget);
	}

	public void writeXML(XMLPrintWriter writer) {
		// Output order is the base content, then Present, then the highlight group written by
		// itself, then Widget, each only when set.
		super.writeXML(writer);
		Present present = getPresent();
		if (present != null) {
			GeneralXMLTools.writeXMLable(writer, present, "Present");
		}
		HighlightGroup group = getHighlightGroup();
		if (group != null) {
			group.writeXML(writer);
		}
		Widget widget = getWidget();
		if (widget != null) {
			GeneralXMLTools.writeXMLable(writer, widget, "Widget");
		}
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Present".equals(tagName)) {
				this.setPresent(ReportXMLUtils.readPresent(reader));
			} else if ("HighlightList".equals(tagName)) {
				HighlightGroup group = new HighlightGroup();
				reader.readXMLObject(group);
				// An empty highlight list is stored as null, which removes the key rather than
				// keeping an empty group.
				this.setHighlightGroup(group.size() == 0 ? null : group);
			} else if ("Widget".equals(tagName)) {
				this.setWidget(EBaseXMLUtils.readWidget(reader));
			}
		}
	}
}
