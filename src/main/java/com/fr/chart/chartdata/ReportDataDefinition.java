/*
 * Base for chart data definitions whose parts come from report cells or formulas, adding one
 * category definition to TopDefinition. Each override handles categoryName and chains to the
 * superclass, and subclasses chain to these overrides for their own series lists. The static
 * calculateChartDataDefinition turns any such definition part into an FArray, evaluating formulas
 * with the given Calculator.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * 以单元格(公式)为来源的图表数据定义. 值在报表计算时由计算器算出.
 */
public abstract class ReportDataDefinition extends TopDefinition {
	private static final long serialVersionUID = -8046183420693451384L;

	private Object categoryName;

	/**
	 * 分类的定义: 文本或公式
	 */
	public Object getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(Object categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * The category goes to mod first, then the superclass handles its own parts.
	 */
	public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
		mod.mod_object(categoryName);
		super.modDefinitionFormulaString(mod);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "Category".equals(reader.getTagName())) {
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if (reader.isChildNode() && "O".equals(reader.getTagName())) {
						categoryName = BaseXMLUtils.readObject(reader);
					}
				}
			});
		}
	}

	/**
	 * Writes no wrapping tag of its own; subclasses open their tag before calling this. A null
	 * category writes nothing, so it reads back as null.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (categoryName != null) {
			writer.startTAG("Category");
			BaseXMLUtils.writeObject(writer, categoryName);
			writer.end();
		}
	}

	public Object clone() throws CloneNotSupportedException {
		ReportDataDefinition cloned = (ReportDataDefinition) super.clone();
		// Only FCloneable categories are copied; other values, such as strings, are shared with
		// the clone.
		if (categoryName instanceof FCloneable) {
			cloned.categoryName = ((FCloneable) categoryName).clone();
		}
		return cloned;
	}

	public boolean equals(Object ob) {
		return ob instanceof ReportDataDefinition && ComparatorUtils.equals(((ReportDataDefinition) ob).categoryName, categoryName)
				&& super.equals(ob);
	}

	/**
	 * 算出定义中一项的值: 公式按计算器求值, 其它对象原样; 结果不是数组时包成一个元素的数组,
	 * null 为空数组.
	 */
	public static FArray calculateChartDataDefinition(Object definition, Calculator calculator) {
		Object result = definition;
		if (definition instanceof Formula) {
			// An evaluation failure is logged and treated as null, which gives an empty array. A
			// plain string such as "Sales" becomes a one-element array, and a result that is
			// already an FArray is returned as it is.
			try {
				result = calculator.eval(((Formula) definition).getContent());
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				result = null;
			}
		}
		if (result instanceof FArray) {
			return (FArray) result;
		}
		if (result == null) {
			return new FArray();
		}
		return new FArray(new Object[]{result});
	}
}
