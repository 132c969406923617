/*
 * Keeps a label's value, font and text layout, and turns them into the page's keys. Alignment
 * becomes "left", "center" or "right", and the font gives decoration, colour, size, weight, style
 * and family. The label writes its value as a WidgetValue child, its layout as a "LabelAttr"
 * element and its font as an "FRFont" element. Working out its value result is left to
 * WidgetValue.createWidgetValueResult.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.base.BaseXMLUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A text shown on a form: its value, font, horizontal alignment (SwingConstants: 0 centre,
 * 2 left, 4 right) and whether it is centred vertically.
 */
public class Label extends Widget implements DataControl {

    private WidgetValue widgetValue;
    private FRFont font;
    /**
     * Starts at 2, which alignStr turns into "left".
     */
    private int textalign = 2;
    /**
     * Off by default and on for autoLine. Only a value other than these is sent or written, and
     * readXML falls back to the same defaults, so a round trip keeps them.
     */
    private boolean verticalCenter;
    private boolean autoLine = true;

    public String getXType() {
        return "label";
    }

    public boolean isEditor() {
        return false;
    }

    public String[] supportedEvents() {
        return new String[]{Widget.AFTERINIT, Widget.EVENT_CLICK};
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    public int[] getValueType() {
        return new int[]{1, 2};
    }

    /**
     * The widget argument is not used; the label passes itself.
     */
    public void createValueResult(DataControl widget, Calculator calculator, JSONObject result, JSONObject dependence) {
        WidgetValue.createWidgetValueResult(this, calculator, result, dependence);
    }

    public FRFont getFont() {
        return font;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    public int getTextalign() {
        return textalign;
    }

    public void setTextalign(int textalign) {
        this.textalign = textalign;
    }

    public boolean isVerticalCenter() {
        return verticalCenter;
    }

    public void setVerticalCenter(boolean verticalCenter) {
        this.verticalCenter = verticalCenter;
    }

    /**
     * Whether a long text wraps onto more lines.
     */
    public boolean isAutoLine() {
        return autoLine;
    }

    public void setAutoLine(boolean autoLine) {
        this.autoLine = autoLine;
    }

    /**
     * The CSS text-decoration of the font: "underline", "line-through", both, or "none".
     */
    public static String decorationStr(FRFont font) {
        // Example: an underlined, struck-through font gives "underline line-through"; the space is
        // added only when "underline" already stands before it.
        StringBuffer sb = new StringBuffer();
        // Any non-zero underline style counts as underlined.
        if (font.getUnderline() != 0) {
            sb.append("underline");
        }
        if (font.isStrikethrough()) {
            sb.append(sb.length() > 0 ? " " : "").append("line-through");
        }
        return sb.length() == 0 ? "none" : sb.toString();
    }

    private static String alignStr(int align) {
        // Only 0 and 4 are told apart; 2 and any other value give "left".
        return align == 0 ? "center" : (align == 4 ? "right" : "left");
    }

    public JSONObject createJSONConfig(Repository repository, Calculator cal) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal);
        // The alignment is always sent, even when it is the default.
        jo.put("textalign", alignStr(textalign));
        if (verticalCenter) {
            jo.put("verticalcenter", true);
        }
        if (!autoLine) {
            jo.put("autoline", false);
        }
        if (font != null) {
            jo.put("decoration", decorationStr(font));
            jo.put("color", StableUtils.javaColorToCSSColor(font.getForeground()));
            // The shown size depends on the repository's resolution, so a label with a font needs
            // a non-null repository here.
            jo.put("fontsize", font.getShowSize(repository.getResolution()));
            if (font.isBold()) {
                // Bold is sent as weight "600"; a font that is not bold sends no weight.
                jo.put("fontweight", "600");
            }
            if (font.isItalic()) {
                jo.put("fontstyle", "italic");
            }
            jo.put("fontfamily", font.getFontName());
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (WidgetValue.XML_TAG.equals(tagName)) {
                // Each WidgetValue child replaces the value read before.
                widgetValue = new WidgetValue();
                reader.readXMLObject(widgetValue);
            } else if ("LabelAttr".equals(tagName)) {
                // A missing attribute falls back to the same default as the field, so a
                // "LabelAttr" carrying only textalign resets verticalCenter to false and autoLine
                // to true.
                textalign = reader.getAttrAsInt("textalign", 2);
                verticalCenter = reader.getAttrAsBoolean("verticalcenter", false);
                autoLine = reader.getAttrAsBoolean("autoline", true);
            } else if ("FRFont".equals(tagName)) {
                font = BaseXMLUtils.readFRFont(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (widgetValue != null) {
            widgetValue.writeXML(writer);
        }
        // The "LabelAttr" element is always written with the alignment, and the other two
        // attributes are added only when they differ from their defaults.
        writer.startTAG("LabelAttr").attr("textalign", textalign);
        if (verticalCenter) {
            writer.attr("verticalcenter", true);
        }
        if (!autoLine) {
            writer.attr("autoline", false);
        }
        writer.end();
        // A label without a font writes no "FRFont" element, so reading it back leaves the font
        // null.
        if (font != null) {
            BaseXMLUtils.writeFRFont(writer, font);
        }
    }

    public boolean equals(Object obj) {
        // Two labels are equal when all five of the label's fields match and the superclass's
        // equality holds.
        return obj instanceof Label && super.equals(obj)
                && ComparatorUtils.equals(widgetValue, ((Label) obj).widgetValue)
                && ComparatorUtils.equals(font, ((Label) obj).font)
                && textalign == ((Label) obj).textalign
                && verticalCenter == ((Label) obj).verticalCenter
                && autoLine == ((Label) obj).autoLine;
    }
}
