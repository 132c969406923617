/*
 * Keeps the date format of the text editor, sends it to the page and writes it in a "DateAttr"
 * element. The default "yyyy-MM-dd" is not written as an attribute, and reading an element without
 * it restores the default.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A text box with a calendar; the date is shown and returned in its format.
 */
public class DateEditor extends TextEditor {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd";

    private String format = DEFAULT_FORMAT;

    public String getXType() {
        return "datetime";
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator cal) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal);
        // A blank format such as "" or " " sends the default to the page, while the field itself
        // stays blank.
        jo.put("format", StringUtils.isBlank(format) ? DEFAULT_FORMAT : format);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "DateAttr".equals(reader.getTagName())) {
            format = reader.getAttrAsString("format", DEFAULT_FORMAT);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The element is written even for the default format, so reading finds it and the missing
        // attribute falls back to DEFAULT_FORMAT. "yyyy/MM/dd" is written as format="yyyy/MM/dd".
        writer.startTAG("DateAttr");
        if (!DEFAULT_FORMAT.equals(format)) {
            writer.attr("format", format);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof DateEditor && super.equals(obj) && ComparatorUtils.equals(format, ((DateEditor) obj).format);
    }
}
