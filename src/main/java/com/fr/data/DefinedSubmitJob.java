package com.fr.data;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 自定义数据库操作类的抽象基类，继承后即可实现各种数据库操作。
 */
public abstract class DefinedSubmitJob implements SubmitJob {
	//属性对象
	public static final Object PROPERTY_VALUE = new Object();


	/**
	 * 从流中恢复出来
	 *
	 * @param reader  用于读取XML的XMLableReader
	 */
	public void readXML(XMLableReader reader) {

	}

	/**
	 * 输出节点的xml
	 *
	 * @param writer 用于输出XML的XMLPrintWriter
	 */
	public void writeXML(XMLPrintWriter writer) {

	}

	/**
	 * 克隆自己
	 * @throws CloneNotSupportedException
	 * @return   克隆好的SubmitJob
	 */
	public Object clone() throws CloneNotSupportedException{
		// Object.clone copies field references only, so object fields of a subclass are shared
		// with the clone.
		return super.clone();
	}
}
