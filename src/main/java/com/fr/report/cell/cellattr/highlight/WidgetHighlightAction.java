/*
 * Highlight action that sets the widget of a cell that can hold one. Each cell gets a clone of the
 * held widget, and a null widget clears the cell's widget. The widget is persisted under a Widget
 * tag.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.form.ui.EBaseXMLUtils;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class WidgetHighlightAction extends AbstractHighlightAction {
	private Widget widget;

	public WidgetHighlightAction(){

	}

	public WidgetHighlightAction(Widget widget){
		this.widget = widget;
	}

	public void action(CellElement cellEle, Calculator cal) {
		// Cells that are not WidgetAttrElem are ignored.
		if(cellEle == null || !(cellEle instanceof WidgetAttrElem)){
			return;
		}
		WidgetAttrElem widgetAttrElem = (WidgetAttrElem)cellEle;
        // A null widget removes any widget the cell had.
        if(this.widget == null){
            widgetAttrElem.setWidget(null);
        }else{
            // Falls back to the shared instance if cloning throws. Otherwise each cell gets its
            // own copy, so editing one cell's widget leaves the action unchanged.
            Widget copy = this.widget;
			try {
				copy = (Widget)this.widget.clone();
			} catch (CloneNotSupportedException e) {
			}
            widgetAttrElem.setWidget(copy);
        }
	}

	public Widget getWidget() {
		return widget;
	}

	public void readXML(XMLableReader reader) {
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			if("Widget".equals(tagName)){
				// Only a Widget child node is read. Other tags leave the widget unchanged.
				this.widget = EBaseXMLUtils.readWidget(reader);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer){
		// The widget is written under the tag name that readXML expects.
		GeneralXMLTools.writeXMLable(writer, this.widget, "Widget");
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof WidgetHighlightAction)) {
			return false;
		}
		// The base class's equality must hold as well as the widget comparison.
		if (!super.equals(obj)) {
			return false;
		}

		WidgetHighlightAction hyperAction = (WidgetHighlightAction) obj;

		return ComparatorUtils.equals(widget, hyperAction.widget);
	}

}
