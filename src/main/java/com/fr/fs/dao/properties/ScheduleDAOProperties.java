/*
 * Singleton holder of the scheduled-task DAO settings: it shares the PlatformDB connection and
 * keeps a growable list of table mappers. Callers register mappers with addTableMapper and read
 * them back with getAllObjTableMappers. Both methods lock the instance, so a read never sees the
 * list in the middle of an add.
 */
package com.fr.fs.dao.properties;

import com.fr.data.dao.JdbcDaoProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.core.db.PlatformDB;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装定时任务配置的JDBCDaoProperties的相关属性
 */
public class ScheduleDAOProperties implements JdbcDaoProperties {

    private static ScheduleDAOProperties instance = new ScheduleDAOProperties();

    private List scheduleTableMapper = new ArrayList();


    private ScheduleDAOProperties() {
    }


    /**
     * @return ScheduleDAOProperties的实例
     */
    public static ScheduleDAOProperties getInstance() {
        return instance;
    }

    /**
     * 创建与数据库的连接对象，对此连接对象的相关属性进行配置。
     * @see com.fr.data.dao.JdbcDaoProperties#createDataBaseConnection()
     */
    public JDBCDatabaseConnection createDataBaseConnection() {
        return PlatformDB.getDB();
    }

    /**
     * 返回要对其进行自动数据库交互的对象与表格的映射器的数组。
     * @see com.fr.data.dao.JdbcDaoProperties#getAllObjTableMappers()
     * @return 对象和表格的映射器数组
     */
    public synchronized ObjectTableMapper[] getAllObjTableMappers() {
        int size = scheduleTableMapper.size();
        // Each call copies into a fresh array, so a mapper added later does not appear in an array
        // already returned. An empty list yields a zero-length array.
        ObjectTableMapper [] result = new ObjectTableMapper[size];
        for(int i = 0;i < size;i++) {
           result[i] = (ObjectTableMapper) scheduleTableMapper.get(i);
        }
        return result;
    }

    /**
     * 增加一个新的表格映射器。
     * @param mapper 表格映射器。
     */
    public synchronized void addTableMapper(ObjectTableMapper mapper) {
        // There is no duplicate check; adding the same mapper twice lists it twice.
        scheduleTableMapper.add(mapper);
    }
}
