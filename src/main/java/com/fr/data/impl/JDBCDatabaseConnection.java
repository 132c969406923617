/*
 * Holds the JDBC driver, URL, credentials, charset pair and pool settings of one database
 * connection, and hands out pooled java.sql.Connection objects through MemoryConnection.create.
 * The settings are saved as up to three XML child elements: DatabaseAttr for the charsets,
 * JDBCDatabaseAttr for the driver, URL, user and password, and the pool element written by
 * DBCPConnectionPoolAttr. clone gives the copy its own pool settings. equals and hashCode look
 * only at the connection fields, never at the charsets or the pool settings.
 */
package com.fr.data.impl;

import com.fr.data.core.db.DBUtils;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.data.pool.MemoryConnection;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 通过JDBC驱动与URL建立的数据连接, 连接来自连接池.
 */
public class JDBCDatabaseConnection implements Connection, Serializable {
	private String driver;
	private String url;
	private String user;
	private String password;
	private String originalCharsetName;
	private String newCharsetName;
	/**
	 * Starts as a fresh pool setting, so an object made with either constructor has pool values to
	 * pass and write.
	 */
	private DBCPConnectionPoolAttr dbcpAttr = new DBCPConnectionPoolAttr();

	public JDBCDatabaseConnection() {
	}

	public JDBCDatabaseConnection(String driver, String url, String user, String password) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public DBCPConnectionPoolAttr getDbcpAttr() {
		return dbcpAttr;
	}

	public void setDbcpAttr(DBCPConnectionPoolAttr dbcpAttr) {
		this.dbcpAttr = dbcpAttr;
	}

	public void testConnection() throws Exception {
		// Opens a pooled connection and closes it straight away; a failure to load the driver or
		// to connect propagates to the caller.
		DBUtils.closeConnection(createConnection());
	}

	/**
	 * 从连接池取一个连接; 驱动类找不到时抛出异常
	 */
	public java.sql.Connection createConnection() throws Exception {
		// The driver class is loaded first, so a wrong driver name fails here with
		// ClassNotFoundException before the pool is asked.
		Class.forName(driver);
		return MemoryConnection.create(driver, url, user, password, dbcpAttr);
	}

	public boolean isDatabaseConnection() {
		return true;
	}

	public void readXML(XMLableReader reader) {
		// Called for each child element: each recognised tag fills its own fields, an absent
		// attribute becomes null, and unknown tags are ignored.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("DatabaseAttr".equals(tagName)) {
				originalCharsetName = reader.getAttrAsString("originalCharsetName", null);
				newCharsetName = reader.getAttrAsString("newCharsetName", null);
			} else if ("JDBCDatabaseAttr".equals(tagName)) {
				driver = reader.getAttrAsString("driver", null);
				url = reader.getAttrAsString("url", null);
				user = reader.getAttrAsString("user", null);
				password = reader.getAttrAsString("password", null);
			} else if (DBCPConnectionPoolAttr.XML_TAG.equals(tagName)) {
				// Starting from a fresh object makes absent pool attributes fall back to the
				// defaults instead of the previous values, because the pool readXML uses the
				// current values as defaults.
				dbcpAttr = new DBCPConnectionPoolAttr();
				dbcpAttr.readXML(reader);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// DatabaseAttr is written only when a charset is set, which matches readXML leaving both
		// charsets null when the tag is absent.
		if (originalCharsetName != null || newCharsetName != null) {
			writer.startTAG("DatabaseAttr");
			if (originalCharsetName != null) {
				writer.attr("originalCharsetName", originalCharsetName);
			}
			if (newCharsetName != null) {
				writer.attr("newCharsetName", newCharsetName);
			}
			writer.end();
		}
		// JDBCDatabaseAttr is always written, even when all four fields are null.
		writer.startTAG("JDBCDatabaseAttr");
		if (driver != null) {
			writer.attr("driver", driver);
		}
		if (url != null) {
			writer.attr("url", url);
		}
		if (user != null) {
			writer.attr("user", user);
		}
		if (password != null) {
			writer.attr("password", password);
		}
		writer.end();
		if (dbcpAttr != null) {
			dbcpAttr.writeXML(writer);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		// super.clone shares the String fields, which is enough because strings are immutable;
		// only the mutable pool object gets its own copy.
		JDBCDatabaseConnection cloned = (JDBCDatabaseConnection) super.clone();
		if (dbcpAttr != null) {
			cloned.dbcpAttr = (DBCPConnectionPoolAttr) dbcpAttr.clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		return obj instanceof JDBCDatabaseConnection
				&& ComparatorUtils.equals(driver, ((JDBCDatabaseConnection) obj).driver)
				&& ComparatorUtils.equals(url, ((JDBCDatabaseConnection) obj).url)
				&& ComparatorUtils.equals(user, ((JDBCDatabaseConnection) obj).user)
				&& ComparatorUtils.equals(password, ((JDBCDatabaseConnection) obj).password);
	}

	public int hashCode() {
		// Uses only url and user, a subset of the fields that equals compares, so equal objects
		// still get the same hash.
		return (url == null ? 0 : url.hashCode()) + (user == null ? 0 : user.hashCode() * 31);
	}

	public String toString() {
		return "[JDBC " + url + "]";
	}
}
