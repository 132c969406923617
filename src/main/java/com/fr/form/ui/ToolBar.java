/*
 * A form toolbar that holds an ordered list of child widgets, a flag for the default look and an
 * optional background. createJSONConfig emits an "items" array holding each child's own config in
 * list order. writeXML emits a ToolBar element that nests each child under a Widget tag. readXML
 * rebuilds the list: the attribute pass clears it and each Widget child node is then appended.
 * clone copies the list, every child and the background, so the copy and the original share none
 * of these objects.
 */
package com.fr.form.ui;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.BaseHTMLWriterUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 嵌入到表单中的快速工具条
 */
public class ToolBar extends Widget {

    /**
     * Elements are cast to Widget wherever they are read, so only Widget instances may be added;
     * the add methods recreate the list if it is null.
     */
    protected List widgets = new ArrayList();
    /**
     * While true, the JSON omits toolbarbg and the XML omits both IsDefault and Background.
     */
    private boolean isDefault = true;

    // 背景
    private Background background = null;

    public ToolBar() {
    }

    /**
     * 快速工具条,相当于一个普通页面中提供了一些JS方法的面板
     */
    public ToolBar(Widget[] widgetArray) {
        if (widgetArray != null) {
            // addAll copies the elements, so later changes to the caller's array do not reach this
            // list.
            this.widgets.addAll(Arrays.asList(widgetArray));
        }
    }

    public String getXType() {
        return "toolbar";
    }

    public boolean isEditor() {
        return false;
    }

    public String[] supportedEvents() {
        return new String[0];
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public int getWidgetSize() {
        return this.widgets == null ? 0 : this.widgets.size();
    }

    public Widget getWidget(int index) {
        // Throws IndexOutOfBoundsException for any index outside 0 to size-1, as ArrayList does.
        return (Widget) widgets.get(index);
    }

    public void addWidget(Widget widget) {
        if (this.widgets == null) {
            this.widgets = new ArrayList();
        }
        this.widgets.add(widget);
    }

    public void addWidgetAhead(Widget widget) {
        if (this.widgets == null) {
            this.widgets = new ArrayList();
        }

        // The duplicate check uses equals, so a widget equal to one already present is not
        // inserted again; addWidget has no such check.
        if (this.widgets.contains(widget)) {
            return;
        }

        this.widgets.add(0, widget);
    }

    public Widget removeWidget(int index) {
        // An index at or beyond the size returns null instead of throwing; a negative index passes
        // this check, and ArrayList.remove then throws.
        if (this.widgets != null && this.widgets.size() > index) {
            return (Widget) this.widgets.remove(index);
        }

        return null;
    }

    /**
     * 清空显示在该面板上的所有控件。
     */
    public void clearWidgets() {
        if (widgets != null) {
            this.widgets.clear();
        }
    }

    public JSONObject createJSONConfig(Repository repository, Calculator cal) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal);
        // Replaces the boolean "disabled" that Widget put with the string "true" or "false".
        jo.put("disabled", isEnabled() ? "false" : "true");

        jo.put("items", createJSONComponents(repository, cal));

        // Example: with isDefault false and no background, "toolbarbg" is "none"; with isDefault
        // true, the key is absent.
        if (!isDefault) {
            // 指定toolbar的背景色
            if (background != null) {
                jo.put("toolbarbg", BaseHTMLWriterUtils.jsonBackground(background, repository));
            } else {
                jo.put("toolbarbg", "none");
            }
        }

        return jo;
    }

    private JSONArray createJSONComponents(Repository repository, Calculator cal) throws JSONException {
        JSONArray ab = new JSONArray();

        // Each child builds its own config with the same repository and calculator, and the
        // results keep list order.
        int size = this.widgets.size();

        for (int i = 0; i < size; i++) {
            ab.put(((Widget) widgets.get(i)).createJSONConfig(repository, cal));
        }

        return ab;
    }

    /**
     * 输出为xml。
     *
     * @param writer xml书写器
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ToolBar");

        int size = getWidgetSize();

        for (int i = 0; i < size; i++) {
            GeneralXMLTools.writeXMLable(writer, getWidget(i), "Widget");
        }
        // IsDefault is written only when false, so when the tag is absent on read the field keeps
        // its initial true.
        if (!isDefault()) {
            writer.startTAG("IsDefault").textNode(String.valueOf(isDefault)).end();
            // 背景
            if (background != null) {
                // The background is written only inside the non-default branch, so a background on
                // a default toolbar does not reach the XML.
                BaseXMLUtils.writeBackground(writer, background);
            }
        }
        writer.end();

    }

    /**
     * 读取xml。
     *
     * @param reader xml解析器。
     */
    public void readXML(XMLableReader reader) {
        // The attribute pass comes at the start of the ToolBar element; clearing here keeps a
        // re-read into an existing toolbar from appending the same children again.
        if (reader.isAttr()) {
            clearWidgets();
        }

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Widget")) {
                this.addWidget(EBaseXMLUtils.readWidget(reader));
            } else if ("Background".equals(tagName)) {
                this.setBackground(BaseXMLUtils.readBackground(reader));
            } else if ("IsDefault".equals(tagName)) {
                Boolean isDefault = null;
                String content;
                if ((content = reader.getElementValue()) != null) {
                    // valueOf is static and is called through the variable's type, so the null
                    // variable is never dereferenced; text other than "true" in any case yields
                    // false.
                    this.setDefault(isDefault.valueOf(content));
                }
            }
        }
    }

    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ToolBar)) {
            return false;
        }
        ToolBar tb = (ToolBar) obj;

        // ComparatorUtils compares the two child lists, whose children sit in list order.
        return super.equals(obj) &&
                ComparatorUtils.equals(widgets, tb.widgets) && isDefault == tb.isDefault &&
                ComparatorUtils.equals(background, tb.background);
    }

    public Object clone() throws CloneNotSupportedException {
        ToolBar tb = (ToolBar) super.clone();
        if (this.widgets != null) {
            // Each child is cloned, so edits to the copy's widgets do not reach this toolbar.
            tb.widgets = new ArrayList(this.widgets.size());

            int size = this.widgets.size();
            for (int i = 0; i < size; i++) {
                Widget wi = (Widget)this.widgets.get(i);
                tb.widgets.add(wi.clone());
            }
        }

        if (background != null) {
            tb.background = (Background) background.clone();
        }

        return tb;

    }
}
