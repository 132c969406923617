/*
 * Answers "getparaitems" by listing the distinct non-blank values of one column of the process
 * table FR_T_ plus the upper-cased system name, in the order the database sorts them. A filter,
 * when given, keeps values that match by substring or by pinyin initials. The column name is
 * checked with isColumnOf before it is placed in the SQL text, because a column name cannot be a
 * bind parameter. Errors, including an unknown column, are logged, and the possibly empty array is
 * still written back.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.stable.StringUtils;
import com.fr.stable.pinyin.PinYinUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessGeneralTaskGetParaItemAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "getparaitems";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		String parameterName = WebUtils.getHTTPRequestParameter(req, "paraName");
		// Parsed before the try, so a missing or non-numeric processid propagates instead of
		// yielding an empty array.
		long pid = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "processid"));
		String filter = WebUtils.getHTTPRequestParameter(req, "filter");
		
		ProcessOB process = ProcessDefineCache.getInstance().getProcessByID(pid);
		
        StringBuffer sb = new StringBuffer();
        String tableName = sb.append("FR_T_").append(process.getSystem().getSystemName().toUpperCase()).toString();
        
        Connection conn = getConnection();
		JSONArray ja = new JSONArray();
		try{
			if(!isColumnOf(process, parameterName)){
				throw new IllegalArgumentException("Unknown column: " + parameterName);
			}
			StringBuffer sql = new StringBuffer();
	        // Grouping by the same column gives one row per distinct value, for example "select
	        // status from FR_T_X group by  status order by  status".
	        String sqlStr = sql.append("select ").append(parameterName).append(" from ").append(tableName).
	        		append(" group by  ").append(parameterName).append(" order by  ").append(parameterName).toString();
	        
	        PreparedStatement ps = conn.prepareStatement(sqlStr);

			ResultSet rs = ps.executeQuery();
			while(rs.next()){
				String temp = rs.getString(parameterName);
				// A null filter keeps every value; blank values are always dropped.
				if(StringUtils.isNotBlank(temp) && (filter == null || matchs(temp, filter))){
					JSONObject jo = new JSONObject();
					// The exact, case-sensitive name bugiteration gets a display text of the
					// number followed by a formatted begin and end date in parentheses; a
					// non-numeric value falls back to the raw text.
					if(ComparatorUtils.equals(parameterName, "bugiteration")){
						try{
							int month = Integer.parseInt(temp);
							Date begin = DateUtils.createDate(2012, month - 11, 1);
							Date end = DateUtils.createDate(2012, month - 10, 1);
							jo.put("text", new StringBuffer().append(month).append("(").append(DateUtils.getDate2Str("yyyy/MM/dd", begin)).
									append("-").append(DateUtils.getDate2Str("yyyy/MM/dd", end)).toString());
					    }catch(Exception e){
					    	jo.put("text", temp);
					    }
					}else{
						jo.put("text", temp);
					}
					// value is always the raw column text, whatever text shows.
					jo.put("value", temp);
					ja.put(jo);
				}
			}
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(ps);
	    }catch(Exception e){
	    	FRContext.getLogger().log(Level.WARNING, e.getMessage());
		}finally{
			DBUtils.closeConnection(conn);
		}

		ProcessServiceUtils.writeBack(resp, ja.toString());
	}
	
	/**
	 * Case-insensitive substring test, first on the text and then on the initials PinYinUtils
	 * derives from it; for example, "Open" matches filter "PE".
	 */
	public static boolean matchs(String text, String pattern){
		if(text.toUpperCase().indexOf(pattern.toUpperCase()) != -1){
			return true;
		}
		if(PinYinUtils.pinyinFirstLetters(text).toUpperCase().indexOf(pattern.toUpperCase()) != -1){
			return true;
		}
		return false;
	}
	
	/**
	 * Same rule as in the query action: FR_SYSTEM_ID or any process parameter name, compared
	 * case-insensitively, and false for null.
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
	 * Opens a new connection on each call; it is closed in actionCMD's finally block.
	 */
	private Connection getConnection() throws Exception{
		PlatformDB pd = PlatformDB.getDB();
		return pd.createConnection();
	}
}
