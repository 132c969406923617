package com.fr.base.present;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 *  Present定义展现数据的格式和效果的接口。
 * */

public interface Present extends XMLable{

	/**
	 * Tag name for a stored Present. The implementations shown write only their inner content
	 * under it.
	 */
	public final static String XML_TAG = "Present";

	/**
	 * 展现数据
	 * @param value
	 * @param c
	 * @return Object
	 */
	public Object present(Object value, Calculator c);

	/**
	 * 根据列行号展现数据
	 * @param value
	 * @param c
	 * @param cr
	 * @return Object
	 */
	public Object present(Object value, Calculator c, ColumnRow cr);

	/**
	 * 分析相关性
	 * @param provider
	 * @param tool
	 * @param cr
	 */
	public void analyzeCorrelative(CalculatorProvider provider, ExTool tool, ColumnRow cr);
}
