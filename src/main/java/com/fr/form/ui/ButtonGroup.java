/*
 * Keeps how many buttons the group shows in a row, on top of the editor it extends. The count is
 * sent and written, as a "ButtonGroupAttr" element, only when it is positive.
 */
package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A group of radio buttons or check boxes made from a dictionary, laid out a number of buttons in a
 * row (0: all in one row).
 */
public abstract class ButtonGroup extends WriteUnableRepeatEditor {

    /**
     * Any value of 0 or less is neither sent nor written, so -3 reads back as 0.
     */
    private int columnsInRow = 0;

    public int getColumnsInRow() {
        return columnsInRow;
    }

    public void setColumnsInRow(int columnsInRow) {
        this.columnsInRow = columnsInRow;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator);
        if (columnsInRow > 0) {
            jo.put("columnsInRow", columnsInRow);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // A "ButtonGroupAttr" without the attribute reads as 0.
        if (reader.isChildNode() && "ButtonGroupAttr".equals(reader.getTagName())) {
            columnsInRow = reader.getAttrAsInt("columnsInRow", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (columnsInRow > 0) {
            writer.startTAG("ButtonGroupAttr").attr("columnsInRow", columnsInRow).end();
        }
    }
}
