/*
 * Supplies the security-management DAO layer with its settings. The connection comes from
 * PlatformDB.getDB, and the mapper array is whatever FSHelper.getNecessaryMapper returns, so
 * neither is decided in this class.
 */
package com.fr.fs.dao.properties;

import com.fr.data.dao.JdbcDaoProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.FSHelper;
import com.fr.web.core.db.PlatformDB;

/**
 * 封装FR安全管理的JDBCDaoProperties的相关属性。
 */
public class FsJdbcDaoProperties implements JdbcDaoProperties {
    /**
     * 创建与数据库的连接对象，对此连接对象的相关属性进行配置。
     * @see com.fr.data.dao.JdbcDaoProperties#createDataBaseConnection()
     */
    public JDBCDatabaseConnection createDataBaseConnection() {
        return PlatformDB.getDB();
    }

    /**
     * 返回要对其进行自动数据库交互的对象与表格的映射器的数组。
     * @see JdbcDaoProperties#getAllObjTableMappers()
     * @return 对象和表格的映射器数组
     */
    public ObjectTableMapper[] getAllObjTableMappers() {
        return FSHelper.getNecessaryMapper();
    }
}
