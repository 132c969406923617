package com.fr.data.impl;

import com.fr.stable.xml.XMLable;

/**
 * 所有建立数据库连接的接口。
 */
public interface Connection extends XMLable{

    /**
     * The xml tag of ConnectionMap.
     */
    public static final String XML_MAP_TAG = "ConnectionMap"; //$NON-NLS-1$

    // The xml tag of Connection.
    public static final String XML_TAG = "Connection"; //$NON-NLS-1$

    /**
     * 获取原始字符集名称.
     *
     * @return 原始字符集名称.
     */
    public String getOriginalCharsetName();

    /**
     * 设置原始字符集名称.
     *
     * @param originalCharsetName 原始字符集名称
     */
    public void setOriginalCharsetName(String originalCharsetName);

    /**
     * 获取新的字符集名称.
     *
     * @return 新的字符集名称.
     */
    public String getNewCharsetName();

    /**
     * Returns the driver name of this connection.
     */
    public String getDriver();

    /**
     * 设置新的字符集名称.
     *
     * @param newCharsetName 新的字符集名称
     */
    public void setNewCharsetName(String newCharsetName);

    /**
     * 测试连接是否正确
     *
     * @throws Exception 连接非法时，扔出异常
     */
    public void testConnection() throws Exception;

    /**
     * 建立连接.
     *
     * @return JDBC的连接.
     * @throws Exception if error occurs when create database connection.
     */
    public java.sql.Connection createConnection() throws Exception;

    /**
     *   是否数据库连接.
     *   是返回true,否则返回false.
     *
     *   @return 是数据连接返回true,否则返回false.
     */
    public boolean isDatabaseConnection();
}
