/*
 * Keeps a button's text, icon name and hot keys, and adds them after the keys that Widget puts,
 * both in the page's config and in the template's XML, where they are "Text", "IconName" and
 * "Hotkeys" children. A null text is left out, but an empty text is still sent and written. An
 * empty icon name or hot key is left out just as null is.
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
 * A button: its text, the name of its icon (see WidgetManager's icons) and the keys that press it.
 */
public class Button extends Widget {

    /**
     * Null and empty differ here: only a null text is left out of the config and the XML, while ""
     * is kept.
     */
    protected String text;
    protected String iconName;
    protected String hotkeys;

    public Button() {
    }

    public Button(String text) {
        this.text = text;
    }

    public Button(String text, String iconName) {
        this.text = text;
        this.iconName = iconName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getHotkeys() {
        return hotkeys;
    }

    public void setHotkeys(String hotkeys) {
        this.hotkeys = hotkeys;
    }

    /**
     * MenuButton overrides this with "menubutton".
     */
    public String getXType() {
        return "button";
    }

    public boolean isEditor() {
        return false;
    }

    /**
     * A button offers only the click event to listeners.
     */
    public String[] supportedEvents() {
        return new String[]{Widget.EVENT_CLICK};
    }

    /**
     * Text, icon name and hot keys are sent only when set.
     */
    public JSONObject createJSONConfig(Repository repository, Calculator cal) throws JSONException {
        // The superclass builds the object first, and the button's keys are put into that same
        // object.
        JSONObject jo = super.createJSONConfig(repository, cal);
        if (text != null) {
            jo.put("text", text);
        }
        if (StringUtils.isNotEmpty(iconName)) {
            jo.put("iconName", iconName);
        }
        if (StringUtils.isNotEmpty(hotkeys)) {
            jo.put("hotkeys", hotkeys);
        }
        return jo;
    }

    /**
     * Called for each node of the widget's element; only the three children named here are
     * handled, and every node is handed to the superclass first.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Text".equals(tagName)) {
                this.text = reader.getElementValue();
            } else if ("IconName".equals(tagName)) {
                this.iconName = reader.getElementValue();
            } else if ("Hotkeys".equals(tagName)) {
                this.hotkeys = reader.getElementValue();
            }
        }
    }

    /**
     * Example: text "" and iconName "" give an empty "Text" element and no "IconName", so reading
     * it back gives text "" and leaves iconName as it was, null on a new button.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (text != null) {
            writer.startTAG("Text").textNode(text).end();
        }
        if (StringUtils.isNotEmpty(iconName)) {
            writer.startTAG("IconName").textNode(iconName).end();
        }
        if (StringUtils.isNotEmpty(hotkeys)) {
            writer.startTAG("Hotkeys").textNode(hotkeys).end();
        }
    }

    /**
     * Two buttons are equal when the superclass's equality holds and their text, icon name and hot
     * keys match, null counting as equal to null.
     */
    public boolean equals(Object obj) {
        return obj instanceof Button
                && super.equals(obj)
                && ComparatorUtils.equals(text, ((Button) obj).text)
                && ComparatorUtils.equals(iconName, ((Button) obj).iconName)
                && ComparatorUtils.equals(hotkeys, ((Button) obj).hotkeys);
    }
}
