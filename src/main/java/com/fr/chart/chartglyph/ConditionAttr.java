/*
 * A named condition paired with the attributes to apply where it holds. Formula work reaches the
 * condition only when it is an AbstractCondition. XML is one ConditionAttr element with an
 * optional name, an AttrList whose children are named by attribute class, and a Condition element.
 * Reading creates each attribute from its tag name and adds it through addDataSeriesCondition, so
 * the one-per-class rule holds for read data too. toJSONObject(DataSeries[]) also lists the
 * indexes of the series for which eval holds.
 */
package com.fr.chart.chartglyph;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.data.condition.AbstractCondition;
import com.fr.data.condition.Result;
import com.fr.data.core.DataXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 条件属性: 一个条件和满足条件时用的一组属性(每种属性类最多一个).
 */
public class ConditionAttr implements XMLable {
	private static final long serialVersionUID = -6379416520424006787L;
	public static final String XML_TAG = "ConditionAttr";
	/**
	 * Attribute tag names are appended to this package name to find their class.
	 */
	private static final String ATTR_PACKAGE = "com.fr.chart.base.";

	private String name;
	private Condition condition;
	private List dataSeriesConditionList = new ArrayList();

	public ConditionAttr() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * 加入一个属性, 已有的同类属性被替换
	 */
	public void addDataSeriesCondition(DataSeriesCondition dsc) {
		if (dsc == null) {
			return;
		}
		// Classes must match exactly, so a subclass does not replace its parent. The replacement
		// goes to the end: adding a colour to [AttrColor, AttrAlpha] gives [AttrAlpha, AttrColor].
		DataSeriesCondition existed = getExisted(dsc.getClass());
		if (existed != null) {
			dataSeriesConditionList.remove(existed);
		}
		dataSeriesConditionList.add(dsc);
	}

	public int getDataSeriesConditionCount() {
		return dataSeriesConditionList.size();
	}

	public DataSeriesCondition getDataSeriesCondition(int index) {
		return (DataSeriesCondition) dataSeriesConditionList.get(index);
	}

	/**
	 * 取出这一类的属性, 没有时为null
	 */
	public DataSeriesCondition getExisted(Class attrClass) {
		for (int i = 0; i < dataSeriesConditionList.size(); i++) {
			Object o = dataSeriesConditionList.get(i);
			// This compares with ==, so an instance of a subclass of attrClass is not found.
			if (o != null && o.getClass() == attrClass) {
				return (DataSeriesCondition) o;
			}
		}
		return null;
	}

	public void remove(DataSeriesCondition dsc) {
		// Removal goes by the list's equals check, so an equal attribute that is a different
		// object is also removed.
		dataSeriesConditionList.remove(dsc);
	}

	public void clear() {
		dataSeriesConditionList.clear();
	}

	/**
	 * 条件对数据点或系列是否成立; 没有条件时不成立
	 */
	public boolean eval(Result result, Calculator calculator) {
		// A null result also gives false, so a missing condition or result never applies the
		// attributes.
		if (condition == null || result == null) {
			return false;
		}
		return result.evalWithCondition(condition, calculator);
	}

	public void dealFormula(Calculator calculator) {
		if (condition instanceof AbstractCondition) {
			((AbstractCondition) condition).formula2Value(calculator);
		}
	}

	public void modFormulaString(MOD_COLUMN_ROW mod) {
		if (condition instanceof AbstractCondition) {
			((AbstractCondition) condition).modColumnRow(mod);
		}
	}

	public void buidExecuteSequenceList(List expList, Calculator calculator) {
		if (condition instanceof AbstractCondition) {
			((AbstractCondition) condition).buidExecuteSequenceList(expList, calculator);
		}
	}

	public String getConditionAttrType() {
		return XML_TAG;
	}

	/**
	 * 读自己的元素: 先是ConditionAttr元素, 再读其中的名字, 属性列表与条件
	 */
	public void readXML(XMLableReader reader) {
		// Acts only when positioned on a ConditionAttr element. The name is replaced only when the
		// attribute is present, and the child elements go to readContent.
		if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
			String attrName = reader.getAttrAsString("name", null);
			if (attrName != null) {
				this.name = attrName;
			}
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					readContent(reader);
				}
			});
		}
	}

	private void readContent(XMLableReader reader) {
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		if ("AttrList".equals(tagName)) {
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()) {
						// Unknown tags produce null and are skipped. Attributes are added through
						// the replace-by-class rule, so when XML holds two of one class, the later
						// one wins.
						DataSeriesCondition attr = createAttr(reader.getTagName());
						if (attr != null) {
							addDataSeriesCondition((DataSeriesCondition) reader.readXMLObject(attr));
						}
					}
				}
			});
		} else if ("Condition".equals(tagName)) {
			this.condition = DataXMLUtils.readXMLCondition(reader);
		}
	}

	/**
	 * 属性的元素名就是它在com.fr.chart.base中的类名, 不认识的元素返回null
	 */
	private static DataSeriesCondition createAttr(String tagName) {
		try {
			// The class needs a public no-argument constructor. Any failure, such as a missing
			// class or a failed instantiation, gives null instead of an exception.
			Object attr = GeneralUtils.classForName(ATTR_PACKAGE + tagName).newInstance();
			return attr instanceof DataSeriesCondition ? (DataSeriesCondition) attr : null;
		} catch (Exception e) {
			return null;
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// The name is left out when null or empty, and the AttrList element is written even when
		// it is empty.
		if (StringUtils.isNotEmpty(name)) {
			writer.attr("name", name);
		}
		writer.startTAG("AttrList");
		for (int i = 0; i < dataSeriesConditionList.size(); i++) {
			getDataSeriesCondition(i).writeXML(writer);
		}
		writer.end();
		if (condition != null) {
			DataXMLUtils.writeXMLCondition(writer, condition);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		ConditionAttr cloned = (ConditionAttr) super.clone();
		if (condition != null) {
			cloned.condition = (Condition) condition.clone();
		}
		// A fresh list holding clones of each attribute, so edits to the clone's attributes leave
		// the original untouched.
		cloned.dataSeriesConditionList = new ArrayList();
		for (int i = 0; i < dataSeriesConditionList.size(); i++) {
			cloned.dataSeriesConditionList.add(getDataSeriesCondition(i).clone());
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		return obj instanceof ConditionAttr && ComparatorUtils.equals(((ConditionAttr) obj).name, name)
				&& ComparatorUtils.equals(((ConditionAttr) obj).condition, condition)
				&& ComparatorUtils.equals(((ConditionAttr) obj).dataSeriesConditionList, dataSeriesConditionList);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		// The condition itself is not exported; only the name, the type tag and the attributes
		// are.
		jo.put("name", name);
		jo.put("type", getConditionAttrType());
		JSONArray ja = new JSONArray();
		for (int i = 0; i < dataSeriesConditionList.size(); i++) {
			ja.put(getDataSeriesCondition(i).toJSONObject());
		}
		jo.put("attrList", ja);
		return jo;
	}

	/**
	 * 连同满足条件的系列序号一起输出
	 */
	public JSONObject toJSONObject(DataSeries[] dss) throws JSONException {
		JSONObject jo = toJSONObject();
		JSONArray indexes = new JSONArray();
		// A new calculator is made for each call; a null array gives an empty index list.
		Calculator calculator = Calculator.createCalculator();
		for (int i = 0; dss != null && i < dss.length; i++) {
			// Each series is evaluated as the Result, and its position in the array is the
			// exported index.
			if (eval(dss[i], calculator)) {
				indexes.put(i);
			}
		}
		jo.put("seriesIndexes", indexes);
		return jo;
	}
}
