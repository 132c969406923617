package com.fr.data;

import com.fr.base.Parameter;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * 表数据: 按参数计算出数据集.
 */
public interface TableData extends XMLable {

	/**
	 * 用计算器中的参数生成数据集
	 */
	public DataModel createDataModel(Calculator calculator);

	/**
	 * 表数据的参数
	 */
	public Parameter[] getParameters(Calculator calculator);
}
