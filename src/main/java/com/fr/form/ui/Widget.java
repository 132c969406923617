/*
 * Abstract base for form controls. It holds a name, the disabled and invisible flags and a
 * chart-related flag, and turns them into a JSON config for the client and into XML. The two state
 * flags are stored negated, so their default false means enabled and visible. Subclasses supply
 * the xtype and the editor flag, and extend readXML, writeXML and createJSONConfig by calling
 * super first. DataControl widgets also get needSubmit and their value in the JSON.
 */
package com.fr.form.ui;

import com.fr.form.base.Observer;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 表单中的一个控件。
 */
public abstract class Widget extends Observer implements XMLable, Serializable {

    /**
     * 点击.
     */
    public static final String EVENT_CLICK = "click";


    /**
     * 组件属性AFTERINIT.
     */
    public static final String AFTERINIT = "afterinit";
    /**
     * 组件属性BEFOREEDIT.
     */
    public static final String BEFOREEDIT = "beforeedit";
    /**
     * 组件的属性AFTEREDIT.
     */
    public static final String AFTEREDIT = "afteredit";
    /**
     * 组件的属性CHANGE.
     */
    public static final String CHANGE = "change";

    /**
     * 编辑状态值被终止,stop表示终止编辑.
     */
    public static final String STOPEDIT = "stopedit";
    /**
     * 状态发生变化事件
     */
    public static final String EVENT_STATECHANGE = "statechange";

    /**
     * The tag under which ToolBar and UserDefinedWidgetConfig nest widgets in XML.
     */
    public static final String XML_TAG = "Widget";

    /**
     * Stored inverted so the default false means enabled; isEnabled and setEnabled translate
     * between the two.
     */
    protected boolean disabled;

    protected boolean invisible;

    protected String widgetName;
    
    /**
     * Not written to XML or JSON and not used in equals or hashCode, so it does not survive an XML
     * round trip.
     */
    private boolean isChartRelated = false;

    /**
     * 得到控件的标识名。
     *
     * @return 控件的标识名。
     */
    public String getWidgetName() {
        // Null becomes "", so callers never see null even though the field can be null.
        return widgetName == null ? "" : widgetName;
    }

    /**
     * 设置该控件的标识名
     *
     * @param widgetName 控件标识
     */
    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    /**
     * 返回该控件是否是能用的。
     *
     * @return 该控件是否是能用的。
     */
    public boolean isEnabled() {
        return !this.disabled;
    }

    /**
     * 设置控件能用或者不能用。
     *
     * @param enable 为true表示能用,false表示不能用
     */
    public void setEnabled(boolean enable) {
        this.disabled = !enable;
    }

    /**
     * 如果当前组件可见了, 就返回true.
     *
     * @return 可见则返回true
     */
    public boolean isVisible() {
        return !invisible;
    }

    /**
     * 设置是否可见.
     *
     * @param visible true表示可见
     */
    public void setVisible(boolean visible) {
        this.invisible = !visible;
    }
    
    /**
     * 设置是否是整个表单关联的图表或控件
     * @param isChartRelated 是 或 否
     */
    public void setChartRelated(boolean isChartRelated) {
        this.isChartRelated = isChartRelated;
    }
    
    /**
     * 是否是整个表单关联的图表或控件
     * @return 是 或 否
     */
    public boolean isChartRelated() {
        return isChartRelated;
    }

    /**
     * 是否支持移动端
     *
     * @return 支持移动端返回true
     */
    public boolean supportMobile() {
        return true;
    }

    /**
     * createJSONConfig
     *
     * @param repository repository
     * @param cal        计算器
     * @return 返回配置
     */
    public JSONObject createJSONConfig(Repository repository, Calculator cal) throws JSONException {
        JSONObject jo = new JSONObject();

        jo.put("type", this.getXType());

        if (this.widgetName != null) {
            // The client gets the name in upper case, e.g. "myBtn" becomes "MYBTN"; with a null
            // name the key is left out.
            jo.put("widgetName", widgetName.toUpperCase());
        }

        jo.put("disabled", this.disabled);

        jo.put("invisible", this.invisible);

        // DataControl widgets are flagged for submission; the value adds its own keys only when it
        // is non-null.
        if (this instanceof DataControl) {
            jo.put("needSubmit", true);
            WidgetValue widgetValue = ((DataControl) this).getWidgetValue();
            if (widgetValue != null) {
                widgetValue.createJSONConfig(jo, cal);
            }
        }

        // checkoutObject receives the raw field, not the upper-cased name.
        jo.put("widgetUrl", repository.checkoutObject(widgetName, "widget"));

        JSONArray ja = createJSONListener(repository);
        // The listeners key is left out when there are none.
        if (ja.length() > 0) {
            jo.put("listeners", ja);
        }

        return jo;
    }

    /**
     * By default the input is returned unchanged; subclasses may convert it.
     */
    public Object value2Config(Object value, CalculatorProvider calculatorProvider) {
        return value;
    }

    public abstract String getXType();

    public abstract boolean isEditor();

    /**
     * toString.
     *
     * @return 返回类名的体现
     */
    public String toString() {
        String className = this.getClass().getName();
        // Yields the simple class name, e.g. com.fr.form.ui.ToolBar gives "ToolBar"; a class in
        // the default package gives -1 + 1 = 0, so the whole name.
        return className.substring(className.lastIndexOf(".") + 1);
    }

    /**
     * 读取XML.
     *
     * @param reader xml读取器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Both the Disable element and the WidgetAttr attributes set disabled, so whichever
            // comes later wins; writeXML emits only WidgetAttr.
            if (tagName.equals("Disable")) {
                this.disabled = Boolean.valueOf(reader.getElementValue());
            } else if (tagName.equals("WidgetName")) {
                this.widgetName = reader.getAttrAsString("name", null);
            } else if (tagName.equals("WidgetAttr")) {
                this.disabled = reader.getAttrAsBoolean("disabled", false);
                // Missing attributes default to false, which matches writeXML leaving them out
                // when they are false.
                this.invisible = reader.getAttrAsBoolean("invisible", false);
            }
        }
    }

    /**
     * 写出XML.
     *
     * @param writer xml写出
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        // A null or empty name writes no WidgetName tag, so reading back leaves the field null.
        if (StringUtils.isNotEmpty(widgetName)) {
            writer.startTAG("WidgetName").attr("name", widgetName).end();
        }
        // WidgetAttr is always written, even with no attributes, so a read resets both flags to
        // false unless they are present.
        writer.startTAG("WidgetAttr");
            if (this.disabled) {
                writer.attr("disabled", this.disabled);
            }
        if (this.invisible) {
            writer.attr("invisible", this.invisible);
        }
        writer.end();

    }

    /**
     * Hashcode.
     *
     * @return 哈希值
     */
    public int hashCode() {
        int ret = super.hashCode();
        // isChartRelated is left out, which keeps the hash consistent with equals.
        ret = 89 * ret + (this.disabled ? 1 : 0);
        ret = 89 * ret + (this.invisible ? 1 : 0);
        ret = 89 * ret + (this.widgetName != null ? this.widgetName.hashCode() : 0);
        return ret;
    }

    /**
     * equals比较
     *
     * @param obj 对象
     * @return 相同返回true
     */
    public boolean equals(Object obj) {
        return obj instanceof Widget
                && super.equals(obj)
                && ComparatorUtils.equals(((Widget) obj).widgetName, this.widgetName)
                && this.disabled == ((Widget) obj).disabled
                && this.invisible == ((Widget) obj).invisible;
    }
}
