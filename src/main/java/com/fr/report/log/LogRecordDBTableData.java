/*
 * Base for log queries over the record database. Each subclass supplies default parameters and a
 * SQL template, and createDataModel fills in the template and returns a cached data model. On
 * first use, the record tables and indexes are generated once per class load. Parameter values go
 * through optional day rounding and then quote escaping before ParameterHelper substitutes them.
 */
package com.fr.report.log;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.MemCachedDBDataModel;
import com.fr.general.data.DataModel;
import com.fr.record.DBRecordManager;
import com.fr.record.RecordTables;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把处理日志的模型封装到一个类中
 */
public abstract class LogRecordDBTableData extends AbstractParameterTableData {
	
	/**
	 * Set after the first generation attempt, even a failed one, so generation is tried at most
	 * once.
	 */
	private static boolean TABLE_CHECKED = false;

	/**
	 * 构造函数
	 */
	public LogRecordDBTableData() {
		super();
		this.parameters = getDefineParameters();
	}
	private static void checkTableExsit(){
		if(TABLE_CHECKED) {
			return;
		}
		// The second check under the class lock stops two threads that both saw false from
		// generating the tables twice.
		synchronized(LogRecordDBTableData.class) {
			if(!TABLE_CHECKED) {
				Connection conn = null;
				try {
					conn = DBRecordManager.getDB().createConnection();
					RecordTables recordTables = new RecordTables();
					recordTables.generatorModuleTables(conn);
					recordTables.generateIndexs(conn);
				} 
				catch(Exception e) {
					// Errors are logged and swallowed; the query still runs afterwards.
					FRContext.getLogger().error(e.getMessage(), e);
				}
				finally {
					DBUtils.closeConnection(conn);
				}
			    TABLE_CHECKED = true;
			}
		}
	}
	
	/**
	 * 创建数据模型
	 * @param calculator 算子
	 * @return 数据模型
	 */
	public DataModel createDataModel(Calculator calculator) {
		checkTableExsit();
		Parameter ps[] = processParameters(calculator);
		
    	// With onlyDay true, a START_TIME string keeps only its first ten characters, the length
    	// of yyyy-MM-dd. A shorter string throws StringIndexOutOfBoundsException, and non-string
    	// values pass unchanged.
    	if(ps != null && onlyDay()) {
		    for(int i = 0; i < ps.length; i++) {
		    	if("START_TIME".equals(ps[i].getName())) {
		    		Object o = ps[i].getValue();
		    		if(o instanceof String) {
		    			o = ((String)o).substring(0, "yyyy-MM-dd".length());
		    		}
		    		ps[i].setValue(o);
		    	}
		    	else if("END_TIME".equals(ps[i].getName())) {
		    		Object o = ps[i].getValue();
		    		if(o instanceof String) {
		    			String ts = ((String)o).substring(0, "yyyy-MM-dd".length());
		    			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		    			try {
		    				Date dd = dateFormat.parse(ts);
		    				// END_TIME is cut to its day and moved 86,400,000 ms later, so the
		    				// exclusive < bound in the queries still covers the whole end day.
		    				dd = new Date(dd.getTime() + 1000L * 60 * 60 * 24);
		    				o = dateFormat.format(dd);
		    			} 
		    			catch (ParseException e) {
		    				throw new RuntimeException(e);
		    			}
		    		}
		    		ps[i].setValue(o);
		    	}
		    }
    	}

		quoteParameterValues(ps);

		String sql = getQuery();
	    sql = ParameterHelper.analyzeCurrentContextTableData4Templatee(sql, ps);
	    return new MemCachedDBDataModel(getDataBaseConnection(), sql);
	}
	
	
	protected boolean onlyDay() {
		return true;
	}

	/**
	 * 字符串参数值放进SQL之前的处理：TYPE必须是整数，其余的单引号转义
	 */
	private static void quoteParameterValues(Parameter[] ps) {
		if (ps == null) {
			return;
		}
		for (int i = 0; i < ps.length; i++) {
			Object o = ps[i].getValue();
			if (!(o instanceof String)) {
				continue;
			}
			String s = (String) o;
			// A TYPE string is only validated and not rewritten, since the queries place TYPE
			// unquoted; a non-integer throws IllegalArgumentException.
			if ("TYPE".equals(ps[i].getName())) {
				try {
					Integer.parseInt(s.trim());
				}
				catch (NumberFormatException e) {
					throw new IllegalArgumentException(e);
				}
			}
			else {
				ps[i].setValue(s.replace("'", "''"));
			}
		}
	}

	/**
	 * 得到dataBaseConnection
	 */
	private com.fr.data.impl.Connection getDataBaseConnection() {
		return DBRecordManager.getDB();
	}

    protected abstract Parameter[] getDefineParameters();
	protected abstract String getQuery();
}
