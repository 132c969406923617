/*
 * Handles the "seejob" command by opening the next task of a process run for a logged-in user. It
 * reads the executor id from the request and resolves the process definition, either from the
 * running executor or from a process id. After a plate privilege check, it loads the run's row
 * from the process's system table into a variable map. The NEXTTASK value from that row selects a
 * report or form weblet, which is passed to the platform weblet dispatcher.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeVote;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.FSReportlet;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.ProcessFormlet;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.stable.web.Weblet;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.core.service.WebletDealWith;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProcessExecuteSeeJobAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "seejob";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		
		// Unauthenticated callers get only the authentication error response; nothing else is read
		// or written.
		if(ServiceUtils.getCurrentUserID(req) == ServiceUtils.noAuthenticatedUser){
			FSPrivilegeVote.FS_AUTH_ERROR.action(req, resp);
			return;
		}
		
		// A missing or non-numeric executor id throws NumberFormatException out of the action.
		long systemID = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "processexecutorid"));
		// Passing false means no session is created here, so the id is stored only when one
		// already exists.
		HttpSession session = req.getSession(false);
        if(session != null){
            session.setAttribute("FR_SYSTEM_ID", new Long(systemID));
        }
		ProcessExecutor pe = ProcessExecutorCache.getInstance().getProcessExecutorByID(systemID);
		
		ProcessOB process = null;
		// A running executor takes precedence; otherwise the processid parameter is used, and
		// process 1 is used if that parameter is absent or unparsable.
		if(pe != null){
			process = pe.getProcessDefine();
		}else{
			long pid = 1L;
			try{
				pid = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "processid"));
			}catch(Exception e){
				// missing or invalid process id: fall back to the default process
			}
			process = ProcessDefineCache.getInstance().getProcessByID(pid);
		}
		if(process != null && !UserControl.getInstance().hasPlatePrivilege(ServiceUtils.getCurrentUserID(req), process.getId(), FSConstants.PLATE.PROCESS)){
			throw new NoPrivilegeException();
		}
		
		Connection conn = getConnection();
		Map variableMap = new HashMap();
		variableMap.put("processExecutorID", new Long(systemID));
        variableMap.put("FR_SYSTEM_ID", new Long(systemID));
        variableMap.put("currentUser", new Long(ServiceUtils.getCurrentUserID(req)));
        
		try{
			// Only the first row is read, and each column is stored under the name the driver
			// reports, so a returned FR_SYSTEM_ID column replaces the Long put above.
			ResultSet rs = executeQuery(process, systemID, conn);
	        ResultSetMetaData metaData = rs.getMetaData();
	        if(rs.next()){
	        	for(int i = 1; i <= metaData.getColumnCount(); i++){
	        		variableMap.put(metaData.getColumnName(i), rs.getObject(i));
	        	}
	        }
		}catch(Exception e){
			FRContext.getLogger().log(Level.WARNING, e.getMessage());
			conn.rollback();
		}finally{
			DBUtils.closeConnection(conn);
		}
		
		
		// The key is "NEXTTASK", so it matches only when the driver reports column names in upper
		// case.
		Object nextTaskValue = variableMap.get("nextTask".toUpperCase());
		if(nextTaskValue == null){
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String nextTask = nextTaskValue.toString();
		
		Weblet weblet = null;
		if(nextTask.endsWith("cpt")){
			ShowWorkBookPolicy.Policy4Write policy = new ShowWorkBookPolicy.Policy4Write();
			String name = nextTask;
			// On a "/" separator system, "flow/leave.cpt" becomes the display name "leave.cpt";
			// Pattern.quote keeps a "\" separator from acting as a regex escape.
			if(name.indexOf(File.separator) > -1){
				String[] names = nextTask.split(Pattern.quote(File.separator));
				name = names[names.length - 1];
			}
			weblet = new FSReportlet(nextTask, name, variableMap, policy);
		}else{
			weblet = new ProcessFormlet(nextTask, variableMap);
		}
		WebletDealWith.dealWithWeblet(req, resp, weblet, false);
	}
	
	private ResultSet executeQuery(ProcessOB process,  long processExecutorID, Connection conn) throws Exception{
        
        Dialect dialect = DialectFactory.generateDialect(conn);
        
        StringBuffer sql = new StringBuffer();
        // A system named "hr" gives the table FR_T_HR.
        String tableName = sql.append("FR_T_").append(process.getSystem().getSystemName().toUpperCase()).toString();
        Table systemTable = new Table(tableName);

        Select select = new Select(systemTable, dialect);
        
        Where where = new Where();
        where.addColumn("FR_SYSTEM_ID", new Long(processExecutorID));
        select.setWhere(where);
        // The result set is read through the caller's connection, so it must be consumed before
        // that connection is closed.
        return select.createPreparedStatement(conn).executeQuery();
    }
	
	/**
	 * Each call opens a new platform database connection that the caller must close.
	 */
	private Connection getConnection() throws Exception{
		PlatformDB pd = PlatformDB.getDB();
		return pd.createConnection();
	}
}
