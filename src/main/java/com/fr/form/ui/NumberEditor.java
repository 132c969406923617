/*
 * A number text box with two flags, both on by default, that refuse decimals or negative numbers
 * when turned off. Both flags always go into the client config. They are saved as attributes of a
 * "NumberAttr" child element.
 */
package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A text box for numbers; decimals and negative numbers can each be refused.
 */
public class NumberEditor extends TextEditor {

    private boolean allowDecimals = true;
    private boolean allowNegative = true;

    public String getXType() {
        return "number";
    }

    public boolean isAllowDecimals() {
        return allowDecimals;
    }

    public void setAllowDecimals(boolean allowDecimals) {
        this.allowDecimals = allowDecimals;
    }

    public boolean isAllowNegative() {
        return allowNegative;
    }

    public void setAllowNegative(boolean allowNegative) {
        this.allowNegative = allowNegative;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator cal) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal);
        // Both flags are always sent, defaults included, while XML keeps only the flags that are
        // off.
        jo.put("allowDecimals", allowDecimals);
        jo.put("allowNegative", allowNegative);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "NumberAttr".equals(reader.getTagName())) {
            // A missing attribute reads as true. writeXML leaves true flags out, so a save and
            // reload keeps both values, e.g. allowDecimals false and allowNegative true
            // round-trips to the same pair.
            allowDecimals = reader.getAttrAsBoolean("allowDecimals", true);
            allowNegative = reader.getAttrAsBoolean("allowNegative", true);
        }
    }

    /**
     * Only what differs from the defaults is written.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The element is written even when both flags are on, and is then empty.
        writer.startTAG("NumberAttr");
        if (!allowDecimals) {
            writer.attr("allowDecimals", false);
        }
        if (!allowNegative) {
            writer.attr("allowNegative", false);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof NumberEditor && super.equals(obj)
                && allowDecimals == ((NumberEditor) obj).allowDecimals
                && allowNegative == ((NumberEditor) obj).allowNegative;
    }
}
