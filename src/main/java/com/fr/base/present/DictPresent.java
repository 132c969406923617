/*
 * Maps cell values through a Dictionary: present looks a value up with the calculator and falls
 * back to the value itself when the lookup gives null. Arrays are mapped element by element, so an
 * FArray of keys becomes an FArray of looked-up values, and a JSONArray is first converted to an
 * FArray. XML reading and writing, equality and cloning each work on the single dict field.
 */
package com.fr.base.present;

import com.fr.base.BaseUtils;
import com.fr.base.Formula;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 词典展现方式
 *
 */

public class DictPresent extends AbstractPresent {

    //词典
    private Dictionary dict;

    public DictPresent() {
    }

    /**
     * 构造函数
     * @param dict 词典
     */
    public DictPresent(Dictionary dict){
        this.dict = dict;
    }

    /**
     * 获取词典
     * @return 词典
     */
    public Dictionary getDictionary() {
        return this.dict;
    }

    /**
     * 设置词典
     * @param dict 词典
     */
    public void setDictionary(Dictionary dict) {
        this.dict = dict;
    }

    /**
     * 展现数据
     * @param value 数据源
     * @param c 计算器
     * @return 词典在key值处的value
     */
    public Object present(Object value, Calculator c){

        // With no dictionary or a null value the base behaviour applies: a Formula is replaced by
        // its result and anything else is returned as is.
        if (dict == null || value == null){
            return super.present(value, c);
        }

        // A Formula is unwrapped first so the lookup key, and the fallback value, is its result
        // rather than the Formula object.
        if (value instanceof Formula){
            value = ((Formula)value).getResult();
        }

        Object obj = null;
        // Each element goes through present again, so nested arrays and Formula elements are
        // mapped too. For example, if dict.get gives "A" for 1 and null for 2, keys [1, 2] become
        // ["A", 2].
        if(value instanceof FArray) {
        	FArray tmp = new FArray();
        	FArray pArray = (FArray)value;
    		for(int i = 0; i < pArray.length(); i++) {
    			tmp.add(present(pArray.elementAt(i),c));
    		}
    		obj = tmp;
    	} else if(value instanceof JSONArray) {
    		obj = present(BaseUtils.JSONArrayToFArray((JSONArray)value), c);
    	} else{
    		obj = dict.get(value, c);
    	}

        // 词典中查不到时返回原值
        if (obj == null){
            return value;
        }
        return obj;
    }

    /**
     * 展现数据
     * @param value 数据源
     * @param c 计算器
     * @param cr 当前列行号
     * @return 词典在key值处的value
     */
    public Object present(Object value, Calculator c, ColumnRow cr) {
        return present(value, c);
    }

    /**
     * 分析词典相关性
     * @param provider CalculatorProvider
     * @param tool ExTool
     * @param cr 列行号
     */
    public void analyzeCorrelative(CalculatorProvider provider, ExTool tool, ColumnRow cr) {
        if (dict != null){
            dict.analyzeCorrelative(provider, tool, cr);
        }
    }

    /**
     * 读取xml
     * @param reader xml reader
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            // Both the Dictionary tag and the shorter Dict tag are accepted; other child tags are
            // ignored.
            if ("Dictionary".equals(name) || "Dict".equals(name)) {
                dict = DataXMLUtils.readXMLDictionary(reader);
            }
        }
    }

    /**
     * 生成xml
     * @param writer xml writer
     */
    public void writeXML(XMLPrintWriter writer) {
        if (dict != null){
            DataXMLUtils.writeXMLDictionary(writer, dict);
        }
    }

    /**
     * 判断DictPresent是否相等
     * @param rhs 相比较的对象
     */
    public boolean equals(Object rhs) {
        // Equal when both dictionaries match under ComparatorUtils.equals; because instanceof is
        // used, a subclass instance can also be equal.
        return rhs instanceof DictPresent
                 && ComparatorUtils.equals(dict, ((DictPresent)rhs).dict);
    }

    /**
     * clone
     * @throws CloneNotSupportedException
     * @return clone的对象
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies only the reference, so the dictionary is cloned separately to keep
        // the two presents from sharing it.
        DictPresent dp = (DictPresent)super.clone();
        if (this.dict != null){
            dp.dict = (Dictionary)this.dict.clone();
        }
        return dp;
    }
}
