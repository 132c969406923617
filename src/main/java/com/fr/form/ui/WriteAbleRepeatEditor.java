/*
 * A base for dictionary editors with two flags, both on by default: removeRepeat drops repeated
 * choices and directEdit allows typing. The flags go to the client as "norepeat" and "directEdit".
 * They are saved as attributes of a "RAAttr4Repeat" element, and an attribute is written only when
 * its flag is off. Subclasses inherit the reading, writing and equality of the flags through their
 * super calls.
 */
package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * An editor whose choices come from a dictionary and where a value can also be typed in: repeated
 * choices are dropped unless told otherwise, and typing can be switched off.
 */
public abstract class WriteAbleRepeatEditor extends FieldEditor {

    private boolean removeRepeat = true;
    private boolean directEdit = true;

    public boolean isRemoveRepeat() {
        return removeRepeat;
    }

    public void setRemoveRepeat(boolean removeRepeat) {
        this.removeRepeat = removeRepeat;
    }

    public boolean isDirectEdit() {
        return directEdit;
    }

    public void setDirectEdit(boolean directEdit) {
        this.directEdit = directEdit;
    }

    /**
     * Only the values that differ from the defaults are sent.
     */
    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator);
        if (!directEdit) {
            // directEdit is sent only when it is off.
            jo.put("directEdit", false);
        }
        if (removeRepeat) {
            // "norepeat" is sent when removeRepeat is on, which is its default. A default editor
            // thus gets {"norepeat": true} and no "directEdit" key.
            jo.put("norepeat", true);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "RAAttr4Repeat".equals(reader.getTagName())) {
            // A missing attribute reads as true. Since only false values are written, the flags
            // survive a round trip, and with no element at all both keep their default of true.
            removeRepeat = reader.getAttrAsBoolean("removeRepeat", true);
            directEdit = reader.getAttrAsBoolean("directEdit", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The element is left out entirely when both flags are at their defaults.
        if (!removeRepeat || !directEdit) {
            writer.startTAG("RAAttr4Repeat");
            if (!removeRepeat) {
                writer.attr("removeRepeat", false);
            }
            if (!directEdit) {
                writer.attr("directEdit", false);
            }
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof WriteAbleRepeatEditor && super.equals(obj)
                && removeRepeat == ((WriteAbleRepeatEditor) obj).removeRepeat
                && directEdit == ((WriteAbleRepeatEditor) obj).directEdit;
    }
}
