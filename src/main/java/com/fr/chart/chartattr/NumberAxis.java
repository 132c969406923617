/*
 * Holds the attributes of a numeric axis: a display unit, a log scale with a formula base, a
 * percentage flag and a list of alert values. Values come in through readXML, go back out through
 * writeXML, and reach drawing through initAxisGlyph, which copies them onto a NumberAxisGlyph.
 * alertValueList is a working list used only while XML is being read, and its contents are copied
 * into the alertValues array after each change. The three formula passes visit logBase and then
 * every alert value, after the superclass pass.
 */
package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.Utils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.chartglyph.ChartAlertValue;
import com.fr.chart.chartglyph.NumberAxisGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数字的坐标轴
 */
public abstract class NumberAxis extends Axis {
    private static final long serialVersionUID = 3873330991309244365L;
    private String showUnit = null;
    private boolean isLog = false;
    /**
     * initAxisGlyph falls back to base 10 when this formula cannot be turned into a number.
     */
    private Formula logBase = new Formula("10");
    private boolean isPercentage = false;
    private ChartAlertValue[] alertValues = new ChartAlertValue[0];//默认对象非空，避免空指针异常

    /**
     * 构造函数
     */
    public NumberAxis() {
    }

    /**
     * 设置报警值
     *
     * @param alertValue 报警值
     */
    public void setAlertValues(ChartAlertValue[] alertValue) {
        this.alertValues = alertValue;
    }

    /**
     * 获取报警值
     *
     * @return 报警值
     */
    public ChartAlertValue[] getAlertValues() {
        // Returns a new empty array instead of null, so the loops below never have to check.
        // equals, writeXML, clone and initAxisGlyph read the field directly, so they can still see
        // null.
        return this.alertValues == null ? new ChartAlertValue[0] : this.alertValues;
    }

    public void checkSimpleAxis4PlotDemo() {
        // Stores null, which getAlertValues then reports as an empty array.
        this.setAlertValues(null);
    }

    /**
     * 设置显示单位
     *
     * @param showUnit 显示单位
     */
    public void setShowUnit(String showUnit) {
        this.showUnit = showUnit;
    }

    /**
     * 获得显示单位
     *
     * @return 显示单位
     */
    public String getShowUnit() {
        return this.showUnit;
    }

    /**
     * 设置对数坐标底数
     */
    public void setLogBase(Formula logBase) {
        this.logBase = logBase;
    }

    /**
     * 获取对数坐标底数
     */
    public Formula getLogBase() {
        return this.logBase;
    }

    /**
     * 设置对数坐标
     *
     * @param isLog 是否为对数坐标
     */
    public void setLog(boolean isLog) {
        this.isLog = isLog;
    }

    /**
     * 获取对数坐标
     *
     * @return 对数坐标
     */
    public boolean isLog() {
        return isLog;
    }

    /**
     * 设置百分比坐标
     *
     * @param isPercentage 百分比坐标
     */
    public void setPercentage(boolean isPercentage) {
        this.isPercentage = isPercentage;
    }

    /**
     * 获取百分比坐标
     *
     * @return 百分比坐标
     */
    public boolean isPercentage() {
        return isPercentage;
    }

    /**
     * 设计器处理公式
     *
     * @param calculator 执行栈
     */
    public void dealFormula(Calculator calculator) {
        super.dealFormula(calculator);

        if (this.logBase != null) {
            Utils.dealFormulaValue(this.logBase, calculator);
        }

        // getAlertValues is called again on each pass, but it returns the stored array whenever
        // that array is non-null.
        for (int i = 0; i < getAlertValues().length; i++) {
            getAlertValues()[i].dealFormula(calculator);
        }

    }

    public void buidExecuteSequenceList(List paintSequenceList, Calculator calculator) {
        super.buidExecuteSequenceList(paintSequenceList, calculator);
        if (this.logBase != null) {
            Utils.dealBuidExecuteSequence(this.logBase, paintSequenceList, calculator);
        }

        for (int i = 0; i < getAlertValues().length; i++) {
            getAlertValues()[i].buidExecuteSequenceList(paintSequenceList, calculator);
        }
    }

    public void modFormulaString(MOD_COLUMN_ROW mod) {
        super.modFormulaString(mod);
        if (logBase != null) {
            logBase.modColumnRow(mod);
        }
        for (int i = 0; i < getAlertValues().length; i++) {
            getAlertValues()[i].modFormulaString(mod);
        }
    }

    /**
     * 返回是否相等
     *
     * @param obj 对象
     * @return 是否相等
     */
    public boolean equals(Object obj) {
        // All five fields must match along with the superclass fields. The two flags are compared
        // with ==, and the other three through ComparatorUtils.
        return obj instanceof NumberAxis
                && super.equals(obj)
                && ComparatorUtils.equals(((NumberAxis) obj).showUnit, this.showUnit)
                && ComparatorUtils.equals(((NumberAxis) obj).logBase, this.logBase)
                && ComparatorUtils.equals(((NumberAxis) obj).alertValues, this.alertValues)
                && ((NumberAxis) obj).isLog == this.isLog && ((NumberAxis) obj).isPercentage == this.isPercentage;

    }

    /**
     * When the attribute is missing, showUnit stays as it was. A numeric string in the table is
     * replaced by unit text, so "10000" becomes the Unit_Ten_Thousand text. A number that is not
     * in the table, such as "500", is kept as "500", and text that is not a number is stored
     * unchanged.
     */
    private void readShowUnit(XMLableReader reader) {
        String value = "";
        if ((value = reader.getAttrAsString("value", null)) != null) {
            // 数字形式的显示单位转换为对应的单位文字
            if (Utils.string2Number(value) != null) {
                // The table is rebuilt on every call.
                Map<String, String> map = new HashMap<String, String>();
                map.put("10000", Inter.getLocText("Unit_Ten_Thousand"));
                map.put("100000", Inter.getLocText(new String[]{"Unit_Ten", "Unit_Ten_Thousand"}));
                map.put("10000000", Inter.getLocText(new String[]{"Unit_Thousand", "Unit_Ten_Thousand"}));
                map.put("100000000", Inter.getLocText("Unit_Hundred_Million"));
                value = map.containsKey(value) ? map.get(value) : value;
            }
            this.setShowUnit(value);
        }
    }

    /**
     * 读入XML数据
     *
     * @param reader xml读取流
     */
    public void readXML(XMLableReader reader) {

        // Only the current child tag is handled here. super.readXML is then called for every tag,
        // including the ones handled here.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if (tagName.equals("ShowUnit")) {
                this.readShowUnit(reader);
            } else if (tagName.equals("Percentage")) {
                this.setPercentage(reader.getAttrAsBoolean("value", false));
            } else if (ComparatorUtils.equals("Log", tagName)) {
                this.setLog(reader.getAttrAsBoolean("value", false));
                // The base is replaced only when baseLog is present. Otherwise logBase keeps its
                // current value, "10" by default.
                if (reader.getAttrAsString("baseLog", null) != null) {
                    this.setLogBase(new Formula(reader.getAttrAsString("baseLog", "10")));
                }
            } else if (ComparatorUtils.equals(tagName, "alertValueList")) {
                // The working list is cleared first, so the ones read here replace any alert
                // values read before. The array is rebuilt after each child, so alertValues always
                // holds every value read so far.
                alertValueList.clear();
                reader.readXMLObject(new XMLReadable() {

                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if (reader.getTagName().equals("ChartAlertValue")) {
                                alertValueList.add(reader.readXMLObject(new ChartAlertValue()));
                                alertValues = list2Array(alertValueList);
                            }
                        }
                    }

                });
            } else if (ComparatorUtils.equals(tagName, "AxisRangeIncr")) {
                // The single "value" attribute is used twice: as the main unit, default "0", and
                // as the log base, default "10".
                this.setCustomMainUnit(reader.getAttrAsBoolean("isCustomIncrement", false));
                this.setMainUnit(new Formula(reader.getAttrAsString("value", "0")));
                this.setLogBase(new Formula(reader.getAttrAsString("value", "10")));
            } else if (ComparatorUtils.equals(tagName, "TickUnit")) {
                // Reads the main and secondary tick units, each with its own custom flag and
                // value. Both values default to "0".
                this.setCustomMainUnit(reader.getAttrAsBoolean("mainUnit", false));
                this.setMainUnit(new Formula(reader.getAttrAsString("mainUnitValue", "0")));
                this.setCustomSecUnit(reader.getAttrAsBoolean("secUnit", false));
                this.setSecUnit(new Formula(reader.getAttrAsString("secUnitValue", "0")));
            } else if (ComparatorUtils.equals(tagName, "AxisAlert")) {
                combiAxisAlert(reader);
            }
        }
        super.readXML(reader);
    }

    /* startValue,endValue,alertValue三个属性合并到同一个报警值列表里 */
    private void combiAxisAlert(XMLableReader reader) {
        String value = "";
        alertValueList.clear();
        if ((value = reader.getAttrAsString("startValue", null)) != null) {
            if (value.startsWith("=")) {
                value = value.substring(1);
            }
            alertValueList.add(new ChartAlertValue(new Formula("=[" + value + "]")));
        }
        if ((value = reader.getAttrAsString("endValue", null)) != null) {
            if (value.startsWith("=")) {
                value = value.substring(1);
            }
            alertValueList.add(new ChartAlertValue(new Formula("=[" + value + "]")));
        }
        if ((value = reader.getAttrAsString("alertValue", null)) != null) {
            alertValueList.add(new ChartAlertValue(new Formula(value)));
        }
        alertValues = list2Array(alertValueList);

    }

    private ChartAlertValue[] list2Array(List alertValueList2) {
        // Passing a typed array of the right size makes toArray return a ChartAlertValue[] that
        // the cast accepts.
        return (ChartAlertValue[]) alertValueList2.toArray(new ChartAlertValue[alertValueList2.size()]);
    }

    /**
     * It is initialised with the other instance fields when the object is created, even though it
     * is declared after the methods that use it.
     */
    private List alertValueList = new ArrayList();

    /**
     * 输出XML
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // The superclass is written first. Each tag below is written only when it differs from its
        // default: Percentage only when true, ShowUnit only when set, Log only when the log scale
        // is on, and alertValueList only when there are alert values. readXML reads back the same
        // tag names.
        super.writeXML(writer);
        if (this.isPercentage) {
            writer.startTAG("Percentage").attr("value", this.isPercentage).end();
        }

        if (this.getShowUnit() != null) {
            writer.startTAG("ShowUnit").attr("value", this.getShowUnit()).end();
        }

        if (this.isLog()) {
            // The log base is written as text in baseLog, which readXML turns back into a Formula.
            writer.startTAG("Log").attr("value", this.isLog).attr("baseLog", logBase.toString()).end();
        }

        if (!ArrayUtils.isEmpty(alertValues)) {
            writer.startTAG("alertValueList");
            for (int i = 0; i < this.alertValues.length; i++) {
                this.alertValues[i].writeXML(writer);
            }
            writer.end();
        }

    }

    /**
     * 克隆
     *
     * @throws CloneNotSupportedException 克隆不支持异常
     * @return 返回克隆的对象
     */
    public Object clone() throws CloneNotSupportedException {

        // logBase and each alert value are cloned, so later edits to the copy do not change the
        // original. When there are no alert values, the copy keeps the field exactly as
        // super.clone left it.
        NumberAxis na = (NumberAxis) super.clone();

        if (this.logBase != null) {
            na.logBase = (Formula) this.logBase.clone();
        }

        if (!ArrayUtils.isEmpty(alertValues)) {
            List copy = new ArrayList();
            for (int i = 0; i < alertValues.length; i++) {
                copy.add(alertValues[i].clone());
            }
            na.setAlertValues((ChartAlertValue[]) copy.toArray(new ChartAlertValue[copy.size()]));
        }

        return na;
    }

    public void initAxisGlyph(NumberAxisGlyph numberAxisGlyph) {
        super.initAxisGlyph(numberAxisGlyph);

        numberAxisGlyph.setLog(isLog);
        // This step converts the formula to a number. A result of null falls back to base 10 in
        // the else branch below.
        Number d = ChartBaseUtils.formula2Number(getLogBase());
        if (d != null) {
            numberAxisGlyph.setBaseLog(d.doubleValue());
        } else {
            // 设定不好的情况下底数设定为10
            numberAxisGlyph.setBaseLog(10);
        }

        numberAxisGlyph.setPercentage(isPercentage);
        numberAxisGlyph.setShowUnit(showUnit);
        // This passes the field directly, so a null stored by setAlertValues reaches the glyph as
        // null.
        numberAxisGlyph.setAlertValues(alertValues);

    }
}
