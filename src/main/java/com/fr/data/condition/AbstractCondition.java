/*
 * Gives Condition inert defaults so subclasses override only what they need. eval matches nothing,
 * evalTableData keeps no rows and getDependence reports none. The XML and JSON hooks read and
 * write nothing, and the position and formula hooks do nothing. clone delegates to Object.clone, a
 * shallow field copy, so a subclass holding mutable parts must copy them itself.
 */
package com.fr.data.condition;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * 提供方法的一些默认实现， 简化Condition的实现
 */
public abstract class AbstractCondition implements Condition {
    /**
     * Never matches, whatever the object or context.
     */
    public boolean eval(Object o, CalculatorProvider ctx) {
        return false;
    }

    public void analyzeCorrelative(CalculatorProvider cp, ExTool exTool, ColumnRow columnRow) {
    }

    /**
     * 每一个列筛选的值(行号)
     *
     * @param data         DataModel的数据
     * @param srcColumnRow 原始的行号
     * @param colIdx       列号
     * @param ctx          计算器
     * @return 过滤出来的值的集合
     */
    public int[] evalTableData(DataModel data, int[] srcColumnRow, int colIdx, CalculatorProvider ctx) {
        // An empty array means no row passes; all arguments are ignored.
        return new int[0];
    }

    /**
     * 返回所有的位置依赖
     */
    public String[] getDependence() {
        // A fresh empty array rather than null, so callers can loop over the result without a
        // check.
        return new String[0];
    }

    /**
     * ColumnRow变化了.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod_columnRow) {
    }

    public void formula2Value(Calculator c) {
    }

    public void buidExecuteSequenceList(List seqList, Calculator calculator) {
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    /**
     * clone
     *
     * @return 复制的对象
     * @throws CloneNotSupportedException 克隆出现异常
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public JSONObject createJSON() throws Exception {
        // A fresh empty object, so a subclass can call super.createJSON() and add its own keys.
        return new JSONObject();
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
    }
}
