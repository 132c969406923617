/*
 * Base for dictionaries whose only shared state is an optional filter condition. It reads and
 * writes that condition as a Condition child in XML. It reports the condition's dependences, or
 * none when the condition is null. Two dictionaries count as equal when both are AbstractDict with
 * equal conditions.
 */
package com.fr.data;

import com.fr.data.core.DataXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 数据字典的抽象基类
 */
public abstract class AbstractDict implements Dictionary{
	/**
	 * Null means no filter: writeXML then emits nothing and getDependence returns an empty array.
	 */
	protected Condition condition;

	public Condition getCondition() {
		return condition;
	}

	/**
	 * 设置条件
	 * @param condition 过滤条件
	 */
	public void setCondition(Condition condition) {
		this.condition = condition;
	}


	/**
	 * 分析字典实现相关性
	 *
	 * @param provider 计算编辑栏
	 * @param tool     工具类
	 * @param cr       单元格
	 */
	public void analyzeCorrelative(CalculatorProvider provider, ExTool tool, ColumnRow cr) {

	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			// Only a child element named Condition is read; other children are ignored and leave
			// the current condition as it was.
			if ("Condition".equals(reader.getTagName())) {
				this.condition = DataXMLUtils.readCondition(reader);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (condition != null) {
			DataXMLUtils.writeXMLCondition(writer, this.condition);
		}
	}


	/**
	 * 返回数据字典的依赖值，参数通常有公式来定义
	 * @return 数据字典的依赖值，参数通常有公式来定义
	 */
	public String[] getDependence(Calculator calculator) {
		if (condition != null) {
			return condition.getDependence();
		} else {
			return new String[0];
		}
	}


	/**
	 * 将缓存数据清除
	 */
	public void reset() {
		// do nothing.
	}


	/**
	 * 显示
	 *
	 * @return 这是一个什么样的数据字典
	 */
	@Override
	public String toString() {
		return this.getClass().getName();
	}


	/**
	 * 相等
	 *
	 * @param dict 待比较的字典对象
	 * @return 如果两个字典一样，则返回true，否则返回false。
	 */
	public boolean equals(Object dict) {
		// Any two AbstractDict instances, of whatever subclass, are equal when their conditions
		// are equal, including when both are null.
		return (dict instanceof AbstractDict) && ComparatorUtils.equals(((AbstractDict) dict).condition, this.condition);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
