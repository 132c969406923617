/*
 * A Connection that refers to a data connection by name. On first use it looks the name up through
 * DatasourceManager, caches the result in a transient field, and forwards every Connection call to
 * it. Equality and hashing depend only on the name, and XML stores nothing but the name under
 * DatabaseName.
 */
package com.fr.data.impl;

import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

public class NameDatabaseConnection implements Connection,Serializable {
    private String name = null;

    //缓存按名称从数据源中查找到的数据库连接
    private transient Connection _database = null;
    
    public NameDatabaseConnection() {
    }

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Once set, the cache is never refreshed, so a later change to the named connection is not
     * seen by this instance. A missing name throws a RuntimeException carrying a localized message
     * and the name, on every call until the lookup succeeds.
     */
    private Connection createDatabase() {
        if(_database == null){
            _database = DatasourceManager.getInstance().getConnection(getName());
            if (_database == null) {
                throw new RuntimeException(Inter.getLocText("Can_not_find_Data_Connection") + ":" + name);
            }
        }
        return _database;
    }

    public String getOriginalCharsetName() {
        return createDatabase().getOriginalCharsetName();
    }

    public void setOriginalCharsetName(String originalName) {
        // Charset settings are applied to the resolved connection and are not stored in this
        // object.
        createDatabase().setOriginalCharsetName(originalName);
    }

    public String getNewCharsetName() {
        return createDatabase().getNewCharsetName();
    }

    public String getDriver() {
        return createDatabase().getDriver();
    }

    public void setNewCharsetName(String newName) {
        createDatabase().setNewCharsetName(newName);
    }

    public void testConnection() throws Exception {
        createDatabase().testConnection();
    }

    public java.sql.Connection createConnection() throws Exception {
        return createDatabase().createConnection();
    }

    public boolean isDatabaseConnection() {
        return createDatabase().isDatabaseConnection();
    }

    public int hashCode() {
      // Consistent with equals: two instances with the same name, including two null names, hash
      // alike.
      return name != null ? name.hashCode() : 0;
    }

    public boolean equals(Object obj) {
        return obj instanceof NameDatabaseConnection
                && ComparatorUtils.equals(getName(), ((NameDatabaseConnection)obj).getName());
    }
    
    public String toString() {
        return "[" + getName() + " Database]";
    }


    /**
     * 读取XML
     * @param reader 读取器
     */
    public void readXML(XMLableReader reader) {
        String value;
        if (reader.isChildNode()) {
            String  tagName = reader.getTagName();

            if ("DatabaseName".equals(tagName)) {
                // Tags other than DatabaseName are ignored, and an element with no value keeps the
                // previous name.
                if ((value = reader.getElementValue()) != null) {
                    name = value;
                }
            }
        }
    }

    /**
     * 写XML
     * @param writer 写出器
     */
    public void writeXML(XMLPrintWriter writer) {
        // With no name, nothing is written, so reading the output back gives a null name.
        if(getName() != null){
            writer.startTAG("DatabaseName");
            writer.textNode(getName()).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow, so the clone shares the cached connection with the original.
        return super.clone();
    }
}
