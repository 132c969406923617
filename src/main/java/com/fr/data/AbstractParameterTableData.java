/*
 * Base for table data that carries a parameter array: it reads the array from a Parameters XML
 * element, writes it back, deep-copies it on clone and resolves it through the calculator before
 * data is built. The two extra createDataModel overloads drop the session id or report index and
 * call the one-argument createDataModel, so subclasses only need to supply that one.
 */
package com.fr.data;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 带参数的TableData抽象类
 */
public abstract class AbstractParameterTableData implements TableData {
	/**
	 * Null until parameters are read or set; getParameters turns null into an empty array.
	 */
	protected Parameter[] parameters;

	/**
	 * 取得Table Data的所有参数
	 * @return 参数列表
	 */
	public Parameter[] getParameters(Calculator calculator) {
		// When set, the stored array itself is returned, so callers see and can change the same
		// elements.
		return parameters == null ? new Parameter[0] : parameters;
	}

	/**
	 * 处理参数
	 * @param calculator 计算器
	 * @return 参数
	 */
	protected Parameter[] processParameters(Calculator calculator) {
		// Parameters are evaluated by the calculator, and the results are converted back into
		// Parameter objects.
		return Parameter.providers2Parameter(Calculator.processParameters(calculator, parameters));
	}

	/**
	 * 将继承该接口的类从流中恢复出来
	 *
	 * @param reader 从中读取xml的reader
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
			final List tmpParameterList = new ArrayList();
			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					if ("Parameter".equals(reader.getTagName())) {
						tmpParameterList.add(BaseXMLUtils.readParameter(reader));
					}
				}
			});

			// An empty Parameters element leaves the existing array unchanged rather than clearing
			// it.
			if (tmpParameterList.size() > 0) {
				parameters = new Parameter[tmpParameterList.size()];
				tmpParameterList.toArray(parameters);
			}
		}
	}

	/**
	 * 将该对象的属性写入到XMLPrintWriter中
	 *
	 * @param writer 用于输出XML流的XMLPrintWriter
	 */
	public void writeXML(XMLPrintWriter writer) {
		StableXMLUtils.writeParameters(writer, parameters);
	}


	/**
	 * 判断两个类是否相等
	 *
	 * @return 两个类相等返回true
	 */
	public boolean equals(Object o) {
		return o instanceof AbstractParameterTableData
				&& ComparatorUtils.equals(parameters, ((AbstractParameterTableData) o).parameters);
	}



	/**
	 * @return clone object
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies only the array reference, so a new array of cloned Parameter elements
		// replaces it to keep the copy independent.
		AbstractParameterTableData nb = (AbstractParameterTableData) super.clone();

		if (parameters != null) {
			nb.parameters = new Parameter[parameters.length];
			for (int i = 0; i < parameters.length; i++) {
				nb.parameters[i] = (Parameter) parameters[i].clone();
			}
		}
		return nb;
	}


	/**
	 * 从计算器中创建表数据。
	 *
	 * @param calculator 计算器
	 * @return 数据模型
	 */
	public DataModel createDataModel(Calculator calculator, String sessionID) {
		return createDataModel(calculator);
	}

	/**
	 * 从计算器中创建表数据。
	 *
	 * @param calculator 计算器
	 * @return 数据模型
	 */
	public DataModel createDataModel(Calculator calculator, int reportIndex) {
		return createDataModel(calculator);
	}

}
