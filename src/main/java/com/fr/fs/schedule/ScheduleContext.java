/*
 * Static holder for scheduling: a JDBC DAO manager built from ScheduleDAOProperties on first use,
 * and a Quartz scheduler that is set from outside.
 */
package com.fr.fs.schedule;

import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.JDBCDAOManager;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import org.quartz.Scheduler;

/**
 *
 * 定时任务需要入库一些数据
 *
 */
public abstract class ScheduleContext {

    private static JDBCDAOManager jdbcDaoManager;

    private static Scheduler scheduler;

    static{
        //跟着配置一起变的
        GeneralContext.addEnvChangedListener(new EnvChangedListener(){
            public void envChanged() {
                jdbcDaoManager = null;
            }
        });
    }

    public static JDBCDAOManager getJdbcDaoManager(){
        if(jdbcDaoManager == null){
            jdbcDaoManager = DAOManagerFactory.createJDBCDAOManager(ScheduleDAOProperties.getInstance());
        }
        return jdbcDaoManager;
    }

    public static DAOSession createDAOSession() {
        // Each call starts a new session on the shared manager.
        return getJdbcDaoManager().startSession();
    }

    public static void setScheduler(Scheduler scheduler){
        ScheduleContext.scheduler = scheduler;
    }

    /**
     * Null until setScheduler has been called.
     */
    public static Scheduler getScheduler(){
        return scheduler;
    }
}
