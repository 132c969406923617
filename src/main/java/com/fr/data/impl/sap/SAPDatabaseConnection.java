/*
 * Describes a connection to an SAP system by destination name alone, and reaches the JCo library
 * only through reflection, so no JCo type appears at compile time. getConnection calls
 * getDestination on the destination manager class, testConnection pings the returned object, and
 * createConnection always throws because there is no JDBC connection to give. Only the destination
 * is saved to XML; the two charset names are kept in memory only.
 */
package com.fr.data.impl.sap;

import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.lang.reflect.Method;

/**
 * SAP系统的连接. 通过反射使用SAP JCo 3: 按目标名(destination)取得连接对象.
 */
public class SAPDatabaseConnection implements com.fr.data.impl.Connection {
	private static final String DESTINATION_MANAGER = "com.sap.conn.jco.JCoDestinationManager";

	private String destination;
	private String originalCharsetName;
	private String newCharsetName;

	public SAPDatabaseConnection() {
	}

	public SAPDatabaseConnection(String destination) {
		this.destination = destination;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	/**
	 * JCo的目标对象, 它给出repository与函数
	 */
	public Object getConnection() throws Exception {
		Class manager = GeneralUtils.classForName(DESTINATION_MANAGER);
		Method getDestination = manager.getMethod("getDestination", new Class[]{String.class});
		// The null receiver invokes getDestination as a static method; an error thrown inside JCo
		// arrives wrapped in InvocationTargetException.
		return getDestination.invoke(null, new Object[]{destination});
	}

	public String getOriginalCharsetName() {
		return originalCharsetName;
	}

	public void setOriginalCharsetName(String originalCharsetName) {
		this.originalCharsetName = originalCharsetName;
	}

	public String getNewCharsetName() {
		return newCharsetName;
	}

	public void setNewCharsetName(String newCharsetName) {
		this.newCharsetName = newCharsetName;
	}

	public String getDriver() {
		// Returns the manager class name in the slot where JDBC connections return their driver
		// class.
		return DESTINATION_MANAGER;
	}

	public void testConnection() throws Exception {
		Object connection = getConnection();
		// ping is looked up by name on the runtime class of the destination object and called with
		// no arguments; a failing ping surfaces as InvocationTargetException.
		connection.getClass().getMethod("ping", new Class[0]).invoke(connection, new Object[0]);
	}

	/**
	 * SAP连接不是JDBC连接
	 */
	public java.sql.Connection createConnection() throws Exception {
		throw new UnsupportedOperationException("SAP connection is not a JDBC connection");
	}

	public boolean isDatabaseConnection() {
		return false;
	}

	public void readXML(XMLableReader reader) {
		// Only the SAPAttr child is read, so the charsets are not restored from XML.
		if (reader.isChildNode() && "SAPAttr".equals(reader.getTagName())) {
			destination = reader.getAttrAsString("destination", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("SAPAttr");
		if (destination != null) {
			writer.attr("destination", destination);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
