/*
 * Answers "generalquery" by searching the process table named FR_T_ plus the upper-cased system
 * name. It decodes a JSON array of conditions and a JSON array of column names. executeQuery turns
 * the conditions into SQL text plus a parallel list of bind values, and isColumnOf checks
 * condition column names. Each result row becomes a JSON object with FR_SYSTEM_ID, fr_process_id
 * and each requested column. A failure while querying or reading is logged, the connection is
 * rolled back and closed, and any rows collected so far are still written back.
 */
package com.fr.process.web.services;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessGeneralQueryAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "generalquery";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		String queryCondition = WebUtils.getHTTPRequestParameter(req, "paraValue");
		String showname = WebUtils.getHTTPRequestParameter(req, "showname");
		
		// Both parameters must decode to JSON arrays; otherwise the cast throws before a
		// connection is opened.
		JSONArray queryConditionJSON = (JSONArray)BaseUtils.jsonDecode(queryCondition);
		JSONArray shownameJSON = (JSONArray)BaseUtils.jsonDecode(showname);
		
		long pid = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "processid"));
		Connection conn = getConnection();
		
		JSONArray content = new JSONArray();

		try{
			ResultSet rs = executeQuery(queryConditionJSON, pid, conn);
			while(rs.next()){
				JSONObject jo = new JSONObject();
				long id = rs.getLong("FR_SYSTEM_ID");
				ProcessExecutorCache.getInstance().getProcessExecutorByID(id);
				
				jo.put("FR_SYSTEM_ID", id);
				jo.put("fr_process_id", pid);
				
				// Each requested column is read by name, and a SQL NULL becomes a single space, so
				// showname ["title"] with a NULL title gives "title":" ". A name that is not a
				// column makes getString throw, which is caught below.
				for(int i = 0; i < shownameJSON.length(); i++){
					String value = rs.getString(shownameJSON.getString(i));
					if(value == null){
						value = " ";
					}
					jo.put(shownameJSON.getString(i), value);
				}
				
				content.put(jo);
			}
			DBUtils.closeResultSet(rs);
		}catch(Exception e){
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			// Rollback runs only on failure, and the connection is then closed in finally.
			conn.rollback();
		}finally{
			DBUtils.closeConnection(conn);
		}

		ProcessServiceUtils.writeBack(resp, content.toString());
	}

	/**
	 * Builds "select * from T where " and appends one clause ending in " and " per condition.
	 * Every value goes through a placeholder. Column names in IN clauses are checked first, while
	 * LIKE clauses use the process's own parameter names.
	 */
	private ResultSet executeQuery(JSONArray queryConditionJSON, long processID, Connection conn) throws Exception{
		ProcessOB process = ProcessDefineCache.getInstance().getProcessByID(processID);
        
        StringBuffer sql = new StringBuffer();
        // For example, system name "bug" gives FR_T_BUG.
        String tableName = sql.append("FR_T_").append(process.getSystem().getSystemName().toUpperCase()).toString();
        sql = new StringBuffer();
        String sqlStr = sql.append("select * from ").append(tableName).append(" where ").toString();
        // values bound to the placeholders of sqlStr, in order
        List<String> params = new ArrayList<String>();

        for(int i = 0; i < queryConditionJSON.length(); i++){
        	JSONObject condition = queryConditionJSON.getJSONObject(i);
        	// A condition object with neither paraName nor queryKeyWord adds nothing.
        	if(condition.has("paraName")){
        		String columnName = condition.getString("paraName");
        		if(!isColumnOf(process, columnName)){
        			throw new IllegalArgumentException("Unknown column: " + columnName);
        		}
        		// Empty pieces are skipped: paraValue "a,,b" splits to ["a","","b"], giving "?,"
        		// after "a", nothing for "", and "?,?" after "b", with binds a, b.
        		String[] names = condition.getString("paraValue").split(",");

        		String columnValue = "";
        		for(int j = 0; j < names.length; j++){
        			if(!StringUtils.isEmpty(names[j])){
        				columnValue = new StringBuffer().append(columnValue).append("?").toString();
        				params.add(names[j]);
        				if(j != names.length - 1){
        					columnValue = new StringBuffer().append(columnValue).append(",").toString();
        				}
        			}

        		}
        		// If every piece was empty, this condition adds no clause.
        		if(!StringUtils.isEmpty(columnValue)){
        			sqlStr = new StringBuffer().append(sqlStr).append(columnName).append(" in (").append(columnValue).append(") and ").toString();
        		}

        	}else if(condition.has("queryKeyWord")){
        		String keyword = condition.getString("queryKeyWord");
	        	// Each keyword is tried against every process parameter and then FR_SYSTEM_ID.
	        	// With keywords "x y" and parameters p1, p2 this gives "(p1 like ? or p1 like ? or
	        	// p2 like ? or p2 like ? or FR_SYSTEM_ID like ? or FR_SYSTEM_ID like ?) and ",
	        	// with binds %x%, %y% repeated three times. Double spaces yield an empty keyword,
	        	// bound as "%%".
	        	String[] keywords = keyword.split(" ");
	        	sqlStr = new StringBuffer().append(sqlStr).append("(").toString();
	
	        	int paraLength = process.getSystem().getParametersLength();
	        	int keyLength = 0;
	    		for(int j = 0; j < paraLength; j++){
	    			String name = process.getSystem().getParameter(j).getName();
	    			keyLength = keywords.length;
	    			for(int k = 0; k < keyLength; k++){
	    				sqlStr = new StringBuffer().append(sqlStr).append(name).append(" like ").append("?").toString();
	    				params.add("%" + keywords[k] + "%");
	    				if(k != keyLength - 1){
	    					sqlStr = new StringBuffer().append(sqlStr).append(" or ").toString();
	    				}
	    			}
	    			// The " or " after each parameter's group lets the FR_SYSTEM_ID terms follow
	    			// directly.
	    			sqlStr = new StringBuffer().append(sqlStr).append(" or ").toString();
	    		}

	    		keyLength = keywords.length;
	    		for(int j = 0; j < keyLength; j++){
	    			sqlStr = new StringBuffer().append(sqlStr).append("FR_SYSTEM_ID like ?").toString();
	    			params.add("%" + keywords[j] + "%");
	    			if(j != keyLength - 1){
	    				sqlStr = new StringBuffer().append(sqlStr).append(" or ").toString();
	    			}
	    		}
	    		sqlStr = new StringBuffer().append(sqlStr).append(") and ").toString();
        	}
        }
        
        // The trailing "and " is trimmed first, so an empty condition list leaves "select * from T
        // where ", which the next check cuts to "select * from T".
        if(sqlStr.endsWith("and ")){
        	sqlStr = sqlStr.substring(0, sqlStr.length() - 4);
        }
        if(sqlStr.endsWith("where ")){
        	sqlStr = sqlStr.substring(0, sqlStr.length() - 6);
        }
        
        PreparedStatement ps = conn.prepareStatement(sqlStr);
        // Each "?" was appended together with its params entry, so binding in list order, 1-based,
        // matches placeholders left to right.
        for(int i = 0; i < params.size(); i++){
        	ps.setString(i + 1, params.get(i));
        }
        return ps.executeQuery();
    }

	/**
	 * True for FR_SYSTEM_ID or any parameter name of the process, compared case-insensitively, and
	 * false for null. The name then goes into the SQL text exactly as the caller gave it.
	 */
	private static boolean isColumnOf(ProcessOB process, String columnName){
		if(columnName == null){
			return false;
		}
		if("FR_SYSTEM_ID".equalsIgnoreCase(columnName)){
			return true;
		}
		int paraLength = process.getSystem().getParametersLength();
		for(int j = 0; j < paraLength; j++){
			if(columnName.equalsIgnoreCase(process.getSystem().getParameter(j).getName())){
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens a new platform database connection on each call; actionCMD closes it in its finally
	 * block.
	 */
	private Connection getConnection() throws Exception{
		PlatformDB pd = PlatformDB.getDB();
		return pd.createConnection();
	}
}
