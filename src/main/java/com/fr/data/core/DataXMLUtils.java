/*
 * Saves and restores table data, connections, conditions and dictionaries as XML, recording the
 * implementation class in a class attribute and letting each object write and read its own
 * content. Every writer goes through writeByClass and every reader through readByClass. Each typed
 * reader returns null unless the rebuilt object has the expected type. A round trip needs the
 * written class to be loadable and to have a no-argument constructor.
 */
package com.fr.data.core;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.impl.Connection;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 表数据, 数据连接, 条件与数据字典的XML读写: 标签的class属性是实现类, 内容由对象自己读写.
 * 例: &lt;TableData name="ds1" class="com.fr.data.impl.DBTableData"&gt;...&lt;/TableData&gt;
 */
public class DataXMLUtils {

	private DataXMLUtils() {
	}

	/**
	 * 按当前标签的class属性创建对象并从XML读入; 没有class或不能创建时为null
	 */
	private static Object readByClass(XMLableReader reader) {
		// Must be called while the reader is on the element whose attributes hold the class; a
		// missing attribute yields null without any logging.
		String className = reader.getAttrAsString("class", null);
		if (className == null) {
			return null;
		}
		Object obj;
		try {
			// Any failure to load or instantiate, such as a missing no-argument constructor, is
			// logged and turns into null rather than an exception.
			obj = GeneralUtils.classForName(className).newInstance();
		} catch (Exception e) {
			FRContext.getLogger().error("Can not create " + className + ": " + e.getMessage(), e);
			return null;
		}
		if (obj instanceof XMLReadable) {
			reader.readXMLObject((XMLReadable) obj);
		}
		return obj;
	}

	private static void writeByClass(XMLPrintWriter writer, String tag, String name, XMLWriter obj) {
		// A null object writes nothing, not even an empty tag.
		if (obj == null) {
			return;
		}
		writer.startTAG(tag);
		if (name != null) {
			writer.attr("name", name);
		}
		// The runtime class is written, so a subclass is restored as itself.
		writer.attr("class", obj.getClass().getName());
		obj.writeXML(writer);
		writer.end();
	}

	public static TableData readXMLTableData(XMLableReader reader) {
		Object obj = readByClass(reader);
		return obj instanceof TableData ? (TableData) obj : null;
	}

	public static void writeXMLTableData(XMLPrintWriter writer, XMLWriter tableData) {
		writeXMLTableData(writer, tableData, null);
	}

	public static void writeXMLTableData(XMLPrintWriter writer, XMLWriter tableData, String name) {
		writeByClass(writer, "TableData", name, tableData);
	}

	public static Connection readXMLConnection(XMLableReader reader) {
		Object obj = readByClass(reader);
		return obj instanceof Connection ? (Connection) obj : null;
	}

	public static void writeXMLConnection(XMLPrintWriter writer, Connection connection) {
		writeByClass(writer, "Connection", null, connection);
	}

	public static Condition readXMLCondition(XMLableReader reader) {
		Object obj = readByClass(reader);
		return obj instanceof Condition ? (Condition) obj : null;
	}

	public static Condition readCondition(XMLableReader reader) {
		return readXMLCondition(reader);
	}

	public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
		writeByClass(writer, "Condition", null, condition);
	}

	public static Dictionary readXMLDictionary(XMLableReader reader) {
		Object obj = readByClass(reader);
		return obj instanceof Dictionary ? (Dictionary) obj : null;
	}

	public static void writeXMLDictionary(XMLPrintWriter writer, Dictionary dictionary) {
		writeByClass(writer, "Dictionary", null, dictionary);
	}
}
