/*
 * Handles the "save" command. It checks the caller's process-manager privilege and parses the
 * "process" request parameter into a ProcessOB. If the share name changed, it detaches the process
 * from its old system. When "itemChanged" is true, it also rebuilds the system's table mapping and
 * registers its table data. Then, inside the lock that NameLock gives for the process name, it
 * updates a cached definition or deploys a new one, and writes the id back.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOUtils;
import com.fr.data.impl.DBTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.dao.properties.ProcessDaoProperties;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.SystemCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.processdefine.SystemOfProcesses;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存当总创建的ProcessOB，并部署运行.
 */
public class ProcessOBSaveAction extends ActionNoSessionCMD {	
	
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	
        long userID = ServiceUtils.getCurrentUserID(req);
        if(!ModuleControl.getInstance().hasProcessManagerModulePrivilege(userID)) {
        	throw new NoPrivilegeException();
        }
        
        JSONObject process = new JSONObject(WebUtils.getHTTPRequestParameter(req, "process"));
        ProcessOB processOB = new ProcessOB();
        processOB.parseJSON(process);
        
        // Runs before the table work below because it may call processOB.resetSystem(), and the
        // system name used there is read afterwards from processOB.getSystem().
        dealWithSystem(process, processOB);
        
        
        // A missing "itemChanged" key counts as false, so the table mapping and table data are
        // left alone.
        boolean paramItemChanged = false;
        if (process.has("itemChanged")) {
    		paramItemChanged = process.getBoolean("itemChanged");
    	} 
        
        if (paramItemChanged) {
        	createTableDataForParaChange(process, processOB);
        	// Example: system "sales" gets table data named "sales" with the query "Select * from
        	// FR_T_SALES".
        	createDBTableData(processOB.getSystem().getSystemName());
        }
        try {
            synchronized (NameLock.generateNameLock(processOB.getName())) {
                // An id above zero marks an existing definition, whose cached instance is updated
                // from the parsed copy rather than deployed again.
                if (processOB.getId() > 0) {
                    ProcessOB oldProcessOB =  ProcessDefineCache.getInstance().getProcessByID(processOB.getId());
                    oldProcessOB.updateProperties(processOB);
                } else {
                    processOB.deployment();
                }
                ProcessServiceUtils.writeBack(res, processOB.getId());
            }
        } finally {
            // Removed in finally, so the lock entry goes even when update, deployment or the
            // write-back throws.
            NameLock.removeNameLock(processOB.getName());
        }
    }

    /**
     * 对自定义系统做数据更新和维护
     */
	private void dealWithSystem(JSONObject process, ProcessOB processOB)
			throws Exception {
		 // Missing keys default to "", so when both share names are absent they compare equal and
		 // nothing happens. When the share names differ, the process is removed from the system
		 // SystemCache lists for it. If that system is left with no processes, its table data,
		 // table and cache entry are removed; otherwise the updated system goes back into the
		 // cache. Example: process "p" moves from "A" to "B" and was A's only member, so all of A
		 // is cleaned up.
		 String originalShareProcessName = "";
	        if (process.has("originalShareProcessName")) {
	            originalShareProcessName = process.getString("originalShareProcessName");
	        }
	        
	        String shareProcessName = "";
	        if (process.has("shareProcessName")) {
	            shareProcessName = process.getString("shareProcessName");
	        }
	        
	        String name = "";
	        if (process.has("name")) {
	        	name = process.getString("name");
	        }
	        
	        if (!ComparatorUtils.equals(originalShareProcessName, shareProcessName)) {
	        	processOB.resetSystem();
	        	String originSysName = SystemCache.getSystemNameOfProcess(name);
	        	
	        	if (StringUtils.isNotEmpty(originSysName)) {
	        		SystemOfProcesses sys = SystemCache.getSystem(originSysName);
	        		sys.removeProcess(name);
	        		if (sys.getProcessesLength() < 1) {
	        			deleteDBTableData(originSysName);
	        			dropTable(originSysName);
	        			SystemCache.removeSystem(originSysName);
	        		} else {
	        			SystemCache.addSystemOfProcesses(sys);
	        		}
	        	}
	        }
	}

    
    /**
     * Example: "sales" gives "drop table FR_T_SALES". It then deletes the row whose "name" equals
     * the name from FR_T_ plus the SystemOfProcesses class name without its package. Both steps
     * share one try, so a failed drop skips the delete; errors are only logged at INFO.
     */
    private void dropTable(String originShareProcessName) {
    	StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append("drop table FR_T_").append(originShareProcessName.toUpperCase());
        String sql = sqlBuffer.toString();
        Connection conn = null;
        try {
            conn = PlatformDB.getDB().createConnection();
            conn.createStatement().execute(sql);
            Dialect dialect = DialectFactory.generateDialect(conn);//创建方言
            Table table = new Table(new StringBuffer().append("FR_T_")
                    .append(DAOUtils.getClassNameWithOutPath(systemOfProcessesClass == null ? (systemOfProcessesClass = classForName("com.fr.process.pdl.processdefine.SystemOfProcesses")) : systemOfProcessesClass)).toString());
            Where where = new Where();
            where.addColumn("name", originShareProcessName);
            Delete delete = new Delete(table, where, dialect);
            delete.execute(conn);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.INFO, e.getMessage());
        } finally {
            DBUtils.closeConnection(conn);
        }
		
	}

	/**
	 * Maps each parameter name to a java.sql.Types code and turns the map into a table mapper. A
	 * DAO manager built on that mapper then checks its tables. Without a "parameters" key the map
	 * is empty but the check still runs.
	 */
	private void createTableDataForParaChange(JSONObject process,
			ProcessOB processOB) throws Exception {
		HashMap params = new HashMap();

        if (process.has("parameters")) {
            JSONArray parameters = process.getJSONArray("parameters");
            for (int i = 0; i < parameters.length(); i++) {
                JSONObject para = parameters.getJSONObject(i);
                String type = para.getString("type");
                String name = para.getString("name");
                // 12 is the value of Types.VARCHAR, the same code checkTypeForSql gives unknown
                // names; a repeated parameter name keeps the last type.
                if (ComparatorUtils.equals(type, "Multi")) {
                	Integer t = new Integer(12);
                	params.put(name, t);
                } else {
                	Integer t = new Integer(checkTypeForSql(type));
                	params.put(name, t);
                }
                
            }
        }
        
        
        ProcessDaoProperties pdp = new ProcessDaoProperties();
        pdp.addTableMapper(processOB.getTableMapperFromParas(params));
        
        DAOManagerFactory.createJDBCDAOManager(pdp).checkTables();
	}
	
	/**
	 * Selects every row of FR_T_ plus the upper-cased name, then writes the whole
	 * DatasourceManager back through the current environment.
	 */
	private void createDBTableData(String sysName) throws Exception {
        DBTableData tableData = new DBTableData();
        tableData.setDatabase(PlatformDB.getDB());
        tableData.setQuery(new StringBuffer().append("Select * from FR_T_").append(sysName.toUpperCase()).toString());
        DatasourceManager datasourceManager = DatasourceManager.getInstance();
        datasourceManager.putTableData(sysName, tableData);
        FRContext.getCurrentEnv().writeResource(datasourceManager);
	}
	
	private void deleteDBTableData(String sysName) throws Exception {
        DatasourceManager datasourceManager = DatasourceManager.getInstance();
        datasourceManager.removeTableData(sysName);
        FRContext.getCurrentEnv().writeResource(datasourceManager);
	}

	/**
	 * Case-sensitive exact match: "Date" gives Types.DATE, while "date" or null falls to VARCHAR.
	 */
	private int checkTypeForSql(String shortName) {
        if ("Integer".equals(shortName)) {
            return Types.INTEGER;
        } else if ("Double".equals(shortName)) {
            return Types.DOUBLE;
        } else if ("Date".equals(shortName)) {
            return Types.DATE;
        } else if ("Boolean".equals(shortName)) {
            return Types.BOOLEAN;
        } else {
            return  Types.VARCHAR;
        }
    }
	
	private Class checkTypeForEmbeddedTD(String shortName) { 
		if ("Integer".equals(shortName)) {
            return integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass;
        } else if ("Double".equals(shortName)) {
        	return rectangle2DDoubleClass == null ? (rectangle2DDoubleClass = classForName("java.awt.geom.Rectangle2D$Double")) : rectangle2DDoubleClass;
        } else if ("Date".equals(shortName)) {
        	return dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass;
        } else {
        	return stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
        }
    }
	

    @Override
    public String getCMD() {
        return "save";
    }
    
    static Class systemOfProcessesClass;
    static Class integerClass;
    static Class rectangle2DDoubleClass;
    static Class dateClass;
    static Class stringClass;

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError with it as cause, so callers need not
     * handle a checked exception.
     */
    static Class classForName(String className)
    {
        Class clazz;
        try
        {
        	clazz = Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
        return clazz;
    }

}
