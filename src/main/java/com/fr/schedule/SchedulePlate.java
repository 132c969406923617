/*
 * Plugs the scheduling feature into the platform. It registers a reportlet generator and the
 * ScheduleSearch workbook lookup with the report engine, supplies three web services and the table
 * mappers for registration, and shuts down the scheduler held in ScheduleContext on release. When
 * the schedule feature is supported, refreshManager migrates fr_schedule_task if it still has a
 * groupid column. The migration first adds the new columns in its own transaction, then copies
 * data from each task's ReportletEntry into the task, then drops groupid. Several of the plate's
 * interface methods return null or an empty array.
 */
package com.fr.schedule;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.base.entity.Module;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.schedule.trigger.CalendarITrigger;
import com.fr.fs.schedule.trigger.CronExpressionITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.fs.schedule.trigger.SimpleITrigger;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.VT4FR;
import com.fr.report.module.EngineModuleResolverFactory;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.PrintRWorkbookAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.SAPSynTask;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.web.SAPTransferTimerService;
import com.fr.schedule.web.ScheduleReportletGenerator;
import com.fr.schedule.web.ScheduleService;
import com.fr.schedule.web.TimerService;
import com.fr.stable.web.core.Service;
import org.quartz.SchedulerException;
import com.fr.web.platform.entry.FileEntry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.logging.Level;

/**
 * 调度插件的管理类
 */
public class SchedulePlate extends AbstractFSPlate {
    //需要注册的表数组
    public static ObjectTableMapper scheduleTableMappers[] = {
    		ScheduleTask.OBJECT_MAPPER,
            ScheduledOutput.OBJECT_MAPPER,
            FileActionList.OBJECT_MAPPER,
            EmailNotification.OBJECT_MAPPER,
            FTPTransmission.OBJECT_MAPPER,
            PrintRWorkbookAction.OBJECT_MAPPER,
            ClassOutputFileAction.OBJECT_MAPPER,
            OnceITrigger.OBJECT_MAPPER,
            SimpleITrigger.OBJECT_MAPPER,
    		CalendarITrigger.OBJECT_MAPPER,
    		CronExpressionITrigger.OBJECT_MAPPER,
    		ScheduleLinkOutput.OBJECT_MAPPER,
    		ReportletEntry.TABLE_MAPPER,
            FileEntry.TABLE_MAPPER, 
            SAPSynTask.OBJECT_MAPPER
    };
    
    public SchedulePlate(){
    		
    }
    
    public void initData(){
    	// Registering ScheduleSearch lets the engine swap a requested template for the latest file
    	// produced by a matching scheduled task.
    	EngineModuleResolverFactory.registerReportletGenerator(ScheduleReportletGenerator.getInstance());
		EngineModuleResolverFactory.registerTemplateWorkBookSearch(ScheduleSearch.getInstance());
    }

    public Service[] service4Register() {
        // A new instance of each of the three services is created on every call.
        ScheduleService scheduleService = new ScheduleService();
        TimerService timerService = new TimerService();
        SAPTransferTimerService sapTransferTimerService = new SAPTransferTimerService();
        Service[] services = {scheduleService,timerService,sapTransferTimerService};
        return services;
    }

    public ObjectTableMapper[] mappers4Register() {
    	// Every mapper in scheduleTableMappers is added to the shared ScheduleDAOProperties
    	// singleton. The returned array is whatever that instance then holds, which can include
    	// mappers added by other code.
    	ScheduleDAOProperties instance=ScheduleDAOProperties.getInstance();
    	for (int i = 0; i < scheduleTableMappers.length; i++) {
			instance.addTableMapper(scheduleTableMappers[i]);
		}
        return instance.getAllObjTableMappers();
    }

    public Class getRelationClass() {
        return null;
    }

    public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
        return new TableDataDAOControl.ColumnColumn[0];
    }
    public FieldColumnMapper[] columnMappers4Company() {
        return null;
    }

    public FieldColumnMapper[] columnMappers4Custom() {
        return null;
    }

    public RelationFCMapper getRelationFCMapper4Custom() {
        return null;
    }

    public RelationFCMapper getRelationFCMapper4Company() {
        return null;
    }

    public Object createPrivilegeObject(long l) {
        return null;
    }

    public List getAllPrivilegesID() {
        return null;
    }

    public Module plate2EntityModule(long id) {
        // Builds the module entry with the localized "Scheduler" name, the "emb:schedule" key and
        // the caller's id; the other arguments are passed through as written.
        return new Module(Inter.getLocText("Scheduler"), "emb:schedule", "", 16L, id);
    }

    public DaoAccess getDaoAccess() {
        return null;
    }

    public void release() {
        //停止调度器
        if (ScheduleContext.getScheduler() != null) {
            try {
                ScheduleContext.getScheduler().shutdown();
            } catch (SchedulerException e) {
                FRLogger.getLogger().error(e.getMessage());
            }
            ScheduleContext.setScheduler(null);
            System.out.println("FineReport Scheduler has been shutdown successfully!");
        }
    }

    public void refreshManager() {
        // Any failure, including failing to open the connection, is only logged, so startup
        // continues without the migration.
        try {
            Connection co = ScheduleDAOProperties.getInstance().createDataBaseConnection().createConnection();
            if (VT4FR.SCHEDULE.support()) {
            	dealWithScheduleTable(co);
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
    }
    
    /**
     * Order matters here. The new columns must exist before tasks are saved with their new
     * properties. Likewise, groupid is dropped only after every row has been read, because each
     * row's groupId is needed to find its ReportletEntry.
     */
    private static void dealWithScheduleTable(Connection co){
    	// 判断是否需要修改表
    	if(!shouldAndColumnToScheduleTaskTable(co)){
    		// Returns when there is no groupid column, or when the probe query fails, so an
    		// already migrated table is left untouched.
    		return;
    	}
    	//加字段 有事物的添加
    	addScheduleTaskTableColumn4NewConnection();
    	Table table = new Table("fr_schedule_task");
		Select select = new Select(table,
				DialectFactory.generateDialect(co));
		PreparedStatement ps ;
		try {
			ps = select.createPreparedStatement(co);
		} catch (SQLException e) {
			// If preparing or running the select fails, the method returns with the new columns
			// already added and groupid kept, so the next refresh runs the migration again.
			return;
		}
		ResultSet rs ;
		try{
			 rs = ps.executeQuery();
		}catch(SQLException e1){
			try {
				ps.close();
			} catch (SQLException e) {
				 FRContext.getLogger().error(e.getMessage(), e);
			}
			return;
		}
		try {
			while (rs.next()) {
					// groupId holds the id of a ReportletEntry. For example, a row with id 7 and
					// groupId 3 gets entry 3's weblet path, show type and transmit parameters
					// written into task 7.
					long reportletgenerator_id = rs.getLong("groupId");
					long schedule_id = rs.getLong("id");
					ReportletEntry entry = ReportletEntryDAO.getInstance().findByID(reportletgenerator_id);
					//设置schedule_task新属性
					ScheduleTask task = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, schedule_id);
					task.setReportletPath(entry.getWebletPath());
					task.setShowType(entry.getShowType());
					task.setTaskParameters(entry.getTransmitParameters());
					ScheduleContext.createDAOSession().saveOrUpdate(task);
				}
			//删除原有的字段
			deleteScheduleTaskTableColumn4NewConnection();
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(ps);
		}catch(SQLException e){
			FRContext.getLogger().log(Level.WARNING, e.getMessage());
		}catch(Exception e){
			FRContext.getLogger().log(Level.WARNING, e.getMessage());
		}
    }
    
    /**
     * Runs a select on fr_schedule_task and scans the result metadata; JDBC column indices start
     * at 1. It returns true only when some column name equals groupid, ignoring case. Any SQL
     * failure, for example a missing table, yields false.
     */
    private static boolean shouldAndColumnToScheduleTaskTable(Connection co){
    	Table table = new Table("fr_schedule_task");
		Select select = new Select(table,
				DialectFactory.generateDialect(co));
		// 存在groupid字段时才需要更新表
		PreparedStatement ps ;
		try {
			ps = select.createPreparedStatement(co);
		} catch (SQLException e) {
			return false;
		}
		try{
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			int col_count = meta.getColumnCount();
			for(int i = 1; i <= col_count; i++ ){
				if("groupid".equalsIgnoreCase(meta.getColumnName(i))){
					return true;
				}
			}
		}catch(SQLException e1){
			try {
				ps.close();
			} catch (SQLException e) {
				 FRContext.getLogger().error(e.getMessage(), e);
			}
			return false;
		}
		return false;
    }
    /**
     * 更新ScheduleTask表的时候，向ScheduleTask里面添加属性
     * 该方法是在新事物里面添加的，有事物控制
     */
    private static void addScheduleTaskTableColumn4NewConnection() {
    	// Uses its own connection with autocommit off, so the six column additions are committed
    	// together, or rolled back from the catch block on the first failure.
    	Connection co = null;
    	String tableName = "fr_schedule_task";
		try {
			co = ScheduleDAOProperties.getInstance().createDataBaseConnection().createConnection();
			co.setAutoCommit(false);
			Dialect dialect = DialectFactory.generateDialect(co);
			// Column sizes are 255, 5, 1023, 20, 20 and 5, in that order.
			Column column1 = new Column("reportletPath", Types.VARCHAR, new ColumnSize(255));
			FSDAOManager.addTableColumn(co,dialect,column1,tableName);
			Column column2 = new Column("showType", Types.INTEGER, new ColumnSize(5));
			FSDAOManager.addTableColumn(co,dialect,column2,tableName);
			Column column3 = new Column("transmitParameters", Types.VARCHAR, new ColumnSize(1023));
			FSDAOManager.addTableColumn(co,dialect,column3,tableName);
			Column column4 = new Column("repeatTime", Types.VARCHAR, new ColumnSize(20));
			FSDAOManager.addTableColumn(co,dialect,column4,tableName);
			Column column5 = new Column("repeatTimes", Types.VARCHAR, new ColumnSize(20));
			FSDAOManager.addTableColumn(co,dialect,column5,tableName);
			Column column6 = new Column("counts", Types.INTEGER, new ColumnSize(5));
			FSDAOManager.addTableColumn(co,dialect,column6,tableName);
			co.commit();
		} catch (Exception e) {
			if (co != null) {
				try {
					co.rollback();
				} catch (SQLException e1) {
					FRContext.getLogger().error(e1.getMessage(), e1);
				}
			}
			// The message is concatenated without spaces, giving "Addfr_schedule_taskColumn Action
			// Failed!".
			FRContext.getLogger().error("Add" + tableName + "Column" + " Action Failed!");
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			DBUtils.closeConnection(co);
		}
	}
    
    /**
     * 更新ScheduleTask表之后，删除掉ScheduleTask里面的属性
     */
    private static void deleteScheduleTaskTableColumn4NewConnection() {
    	Connection co = null;
    	String tableName = "fr_schedule_task";
		try {
			co = ScheduleDAOProperties.getInstance().createDataBaseConnection().createConnection();
			co.setAutoCommit(false);
			// Builds "alter table fr_schedule_task drop column groupid" as raw SQL rather than
			// through the dialect, and runs it on a separate connection that is committed on its
			// own.
			String sql = new StringBuffer().append("alter table ").append(tableName).append(" drop column ")
					.append("groupid").toString();
			co.createStatement().execute(sql);
			co.commit();
		} catch (Exception e) {
			if (co != null) {
				try {
					co.rollback();
				} catch (SQLException e1) {
					FRContext.getLogger().error(e1.getMessage(), e1);
				}
			}
			FRContext.getLogger().error("Drop" + tableName + "Column Action Failed!");
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			DBUtils.closeConnection(co);
		}
	}
    

    public boolean isSupport() {
        // Uses the same feature check that gates the migration in refreshManager.
        return VT4FR.SCHEDULE.support();
    }
}
