/*
 * A text box whose value is held in a WidgetValue. Reading accepts a "widgetValue" element or the
 * older "text" and "databinding" children. Writing always uses the widgetValue form, so an older
 * template takes the new form the next time it is saved. The value sent to the client is worked
 * out by WidgetValue.createWidgetValueResult.
 */
package com.fr.form.ui;

import com.fr.form.formData.DataBinding;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A one-line text box; its value may be a text, a formula or a data binding.
 */
public class TextEditor extends FieldEditor implements DataControl {

    /**
     * Null while no value is set; writeXML then writes nothing for it.
     */
    private WidgetValue widgetValue;

    public TextEditor() {
    }

    public String getXType() {
        return "text";
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    public int[] getValueType() {
        // A new array on each call, so callers may change it.
        return new int[]{1, 2, 3};
    }

    public void createValueResult(DataControl widget, Calculator calculator, JSONObject result, JSONObject dependence) {
        // The value is always taken from this editor; the widget argument is not used.
        WidgetValue.createWidgetValueResult(this, calculator, result, dependence);
    }

    /**
     * As the other value widgets: "widgetValue", or the older "text" and "databinding" children.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (WidgetValue.XML_TAG.equals(tagName)) {
                widgetValue = new WidgetValue();
                reader.readXMLObject(widgetValue);
            } else if ("text".equals(tagName)) {
                // An old "text" element is kept as a plain value, not a formula, even when it
                // begins with "=".
                widgetValue = new WidgetValue(reader.getElementValue());
            } else if ("databinding".equals(tagName)) {
                widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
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
        return obj instanceof TextEditor && super.equals(obj)
                && ComparatorUtils.equals(widgetValue, ((TextEditor) obj).widgetValue);
    }
}
