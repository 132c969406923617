/*
 * A toggle-button widget that holds a WidgetValue. It reads the value from one of three XML child
 * tags and writes it back after the inherited Button XML. It hands the value to WidgetValue when
 * building value results, and includes it in equality and hashing alongside the Button state.
 */
package com.fr.form.ui;

import com.fr.form.formData.DataBinding;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class ToggleButton extends Button implements DataControl {

    /**
     * The button's value, or null until it is set or read from XML; while null, writeXML emits
     * nothing for it and it adds zero to hashCode.
     */
    private WidgetValue widgetValue;

    public String getXType() {
        return "togglebutton";
    }

    public int[] getValueType() {
        return new int[]{5, 3, 2};
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    @Override
    public WidgetValue getWidgetValue() {
        return this.widgetValue;
    }

    public String[] supportedEvents() {
        return new String[]{Widget.AFTERINIT, Widget.EVENT_STATECHANGE};
    }

    public Object value2Config(Object value, Repository repository) {
        return "";
    }

    public void createValueResult(DataControl widget, Calculator calculator, JSONObject rowObject,
                                  JSONObject columnObject) {
        // The widget parameter is not used: this instance is passed, so the result is built from
        // this button's own value.
        WidgetValue.createWidgetValueResult(this, calculator, rowObject, columnObject);
    }

    public void readXML(XMLableReader reader) {
        // Button reads its own tags first; a child node then replaces the value only when its tag
        // is one of the three below.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Each branch replaces any earlier value, so the last matching tag wins: "text" gives
            // a plain value and "databinding" a binding parsed from the element text.
            if ("widgetValue".equals(tagName)) {
                this.widgetValue = new WidgetValue();
                reader.readXMLObject(widgetValue);
            } else if ("text".equals(tagName)) {
                this.widgetValue = new WidgetValue(reader.getElementValue());
            } else if ("databinding".equals(tagName)) {
                this.widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        if (widgetValue != null) {
            widgetValue.writeXML(writer);
        }
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && (obj instanceof ToggleButton) && ComparatorUtils.equals(((ToggleButton) obj).widgetValue, this.widgetValue);
    }

    public int hashCode() {
        // A button with no value contributes zero here, so its hash equals the inherited Button
        // hash.
        return super.hashCode() + 82 * (widgetValue == null ? 0 : widgetValue.hashCode());
    }

}
