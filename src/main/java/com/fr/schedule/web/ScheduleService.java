/*
 * Acts as the "fr_schedule" service. Building it starts one shared Quartz scheduler and stores it
 * in ScheduleContext. Each request passes a root-or-schedule-privilege check and then goes to
 * WebActionsDispatcher along with the fixed list of schedule commands. Starting the scheduler
 * first creates the Quartz and schedule tables in the platform database, then sets up a JDBC job
 * store over that same database. releaseSchedule shuts the scheduler down and clears
 * ScheduleContext, so a later construction can start a new one.
 */
package com.fr.schedule.web;

import com.fr.base.FRContext;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.VT4FR;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.schedule.tables.ScheduleTables;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.core.service.NoSessionIDService;
import com.fr.web.platform.tables.QuartzTables;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @brief <p/>
 *        在不需要传递SessionID的情况下，使用该服务，id号为"fr_schedule"
 */
public class ScheduleService extends NoSessionIDService {

    /**
     * WebActionsDispatcher gets this whole array on every request; each action names its command
     * through getCMD, so a new command needs its instance added here.
     */
    private ActionNoSessionCMD[] actions = new ActionNoSessionCMD[] {
            new ScheduleGetTaskAction(), new ScheduleGetAllTasksAction(), new ScheduleGetAllSAPTranTasksAction(),
            new ScheduleAouTaskAction(), new ScheduleAouSAPSynTaskAction(), new ScheduleDelTaskAction(), new ScheduleDelSAPSynTaskAction(),
            new ScheduleSetFileNameAction(), new ScheduleStateJobAction(), new ScheduleSAPSynStateAction(), new ScheduleShowPageAction(),
            new ScheduleMonitorQueryAction(), new ScheduleGetAllTransfersAction()
    };

    public ScheduleService() {
        // Building the service is what starts the scheduler when none is running yet.
        initScheduleServer();
    }

    /**
     * 返回标示"fr_schedule"。
     * 
     * @return 标示
     */
    public String actionOP() {
        return "fr_schedule";
    }

    /**
     * 处理请求..
     * 
     * @param req
     *            请求
     * @param res
     *            响应
     * @param sessionIDInfor
     *            sessionID的信息
     */
    public void process(HttpServletRequest req, HttpServletResponse res,
            String sessionIDInfor) throws Exception {

        // 无权限，打回
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        long userID = ServiceUtils.getCurrentUserID(req);
        // A root login or the schedule module privilege is enough here; ScheduleAouTaskAction and
        // ScheduleGetTaskAction also check report-manager privilege inside.
        if ((auth != null && auth.isRoot()) || ModuleControl.getInstance().hasScheduleModulePrivilege(userID)) {
            WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
        } else {
            throw new NoPrivilegeException();
        }
    }

    private void initScheduleServer() {
        if (!VT4FR.SCHEDULE.support()) {
            return;
        }
        // The scheduler lives in ScheduleContext rather than in this instance, so a second
        // ScheduleService returns here instead of starting another.
        if (ScheduleContext.getScheduler() != null) {
            return;
        }
        JDBCDatabaseConnection db = PlatformDB.getDB();
        Connection con = null;
        try {
            con = db.createConnection();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        // The dialect is read from the live connection so that initProperties can pick the Quartz
        // driver delegate for this database.
        Dialect dialect = DialectFactory.generateDialect(con);
        // Tables are created before the scheduler is built, because the job store set up below
        // keeps its state in QRTZ_-prefixed tables.
        createScheduleTables(con);
        try {
            // This connection is only used for dialect detection and table creation; Quartz opens
            // its own connections through the "myDS" data source.
            con.close();
        } catch (SQLException e1) {
            FRContext.getLogger().error(e1.getMessage(), e1);
        }
        try {
            // If creation or start throws SchedulerException, the error is only logged, so
            // ScheduleContext may hold no scheduler, or one that was set but never started.
            ScheduleContext.setScheduler(new StdSchedulerFactory(initProperties(db, dialect)).getScheduler());
            ScheduleContext.getScheduler().start();

            FRContext.getLogger().info("Scheduler has been started...");
        } catch (SchedulerException e1) {
            FRContext.getLogger().error(e1.getMessage(), e1);
        }
    }

    /**
     * 生成定时任务相关的表.
     */
    public static void createScheduleTables(Connection con) {
        QuartzTables quartzTables = new QuartzTables();
        ScheduleTables fsTables = new ScheduleTables();
        quartzTables.generatorModuleTables(con);
        fsTables.generatorModuleTables(con);
    }

    /**
     * Builds the Quartz configuration: a non-clustered JobStoreTX with the QRTZ_ table prefix over
     * a data source named "myDS", which reuses the platform database's URL, driver, user and
     * password with at most 5 connections. It also sets a SimpleThreadPool of 10 threads and the
     * dialect's delegate class.
     */
    private Properties initProperties(JDBCDatabaseConnection db, Dialect dialect) {
        Properties prop = new Properties();
        prop.put("org.quartz.jobStore.class", "org.quartz.impl.jdbcjobstore.JobStoreTX");
        prop.put("org.quartz.jobStore.dataSource", "myDS");
        prop.put("org.quartz.dataSource."
                + "myDS" + ".maxConnections", "5");
        prop.put("org.quartz.jobStore.isClustered", new Boolean(false));
        prop.put("org.quartz.jobStore.tablePrefix", "QRTZ_");
        prop.put("org.quartz.jobStore.useProperties", new Boolean(false));
        prop.put("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
        prop.put("org.quartz.threadPool.threadCount", "10");

        prop.put("org.quartz.dataSource."
                + "myDS" + ".URL", db.getURL());
        prop.put("org.quartz.dataSource."
                + "myDS" + ".driver", db.getDriver());
        prop.put("org.quartz.dataSource."
                + "myDS" + ".user", db.getUser());
        prop.put("org.quartz.dataSource."
                + "myDS" + ".password", db.getPassword());
        prop.put("org.quartz.jobStore.driverDelegateClass", dialect.quartzDelegateClass());
        return prop;
    }

    /**
     * 关闭和释放定时任务.
     */
    public static synchronized void releaseSchedule() throws Exception {
        // With no scheduler in ScheduleContext this does nothing; the synchronized modifier keeps
        // two concurrent calls from both shutting down and clearing it.
        if (ScheduleContext.getScheduler() != null) {
            ScheduleContext.getScheduler().shutdown();
            ScheduleContext.setScheduler(null);
            System.out.println("FineReport Scheduler has been shutdown successfully!");
        }
    }

}
