/*
 * Keeps one DBCP BasicDataSource for each distinct combination of driver, URL, user, password and
 * pool settings in a static table, and hands out connections from it. A caller goes through
 * create, which builds or reuses the pool via getDataSource and then borrows a connection from it.
 * A pool may be built with a connection test turned on and no validation query configured. In that
 * case a default query is looked up, first from a dialect chosen by driver class name and
 * otherwise by opening one direct connection and asking the database's dialect. The same table
 * feeds the monitoring text from getConnectionInfo and is handed out as-is by getConnectionMap.
 */
package com.fr.data.pool;

import com.fr.base.FRContext;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;
import org.apache.commons.dbcp.BasicDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

/**
* 提供DBCP的连接池，参考和链接DBCP的API实现
*/

public class MemoryConnection {

	/**
	 * Holds the pools, keyed by the string built in getDataSource. Hashtable makes each single get
	 * or put synchronized, and the table object is also the lock held while a new pool is created.
	 */
	private static final Map m_poolTable = new Hashtable();
	
	/**
	 * Each call borrows a connection from the shared pool for these settings; the caller closes it
	 * to hand it back to DBCP.
	 */
	public static Connection create(String driverClassName, String url, String userName, String password, DBCPConnectionPoolAttr poolAttr) throws SQLException{
		DataSource dataSource = getDataSource(driverClassName, url, userName, password, poolAttr);
		return dataSource.getConnection();
	}
	
	/**
	 * Returns the cached pool for these settings, or builds, configures and caches a new one. A
	 * cached pool is never reconfigured, so changed settings only take effect through a new key.
	 */
	private static DataSource getDataSource(String driverClassName, String url, String userName, String password, DBCPConnectionPoolAttr poolAttr){

		// The key joins driver, URL, "&", user name, password and the attributes' value string; a
		// null poolAttr contributes the text "null" instead.
		String key = (new StringBuffer()).append(driverClassName).append(url).append("&").append(userName)
				.append(password).append(poolAttr == null ? null : poolAttr.toValueListString()).toString();
		DataSource dataSource = (DataSource) m_poolTable.get(key);
		
		if (dataSource == null) {
			synchronized (m_poolTable) {
				BasicDataSource ds = new BasicDataSource();
				ds.setDriverClassName(driverClassName);
				ds.setUrl(url);
				ds.setUsername(userName);
				ds.setPassword(password);
				// Defaults come from a new DBCPConnectionPoolAttr; this only affects
				// configuration, because the key was already built from the null value.
				if(poolAttr == null) {
					poolAttr = new DBCPConnectionPoolAttr();
				}

				ds.setInitialSize(poolAttr.getInitialSize());
	            ds.setMaxActive(poolAttr.getMaxActive());
	            ds.setMaxIdle(poolAttr.getMaxIdle());
	            ds.setMinIdle(poolAttr.getMinIdle());
	            ds.setMaxWait(poolAttr.getMaxWait());
	            ds.setTestOnBorrow(poolAttr.isTestOnBorrow());
	            ds.setTestOnReturn(poolAttr.isTestOnReturn());
	            ds.setTestWhileIdle(poolAttr.isTestWhileIdle());
				ds.setMinEvictableIdleTimeMillis(poolAttr.getMinEvictableIdleTimeMillis());
				ds.setTimeBetweenEvictionRunsMillis(poolAttr.getTimeBetweenEvictionRunsMillis());
				ds.setNumTestsPerEvictionRun(poolAttr.getNumTestsPerEvictionRun());
		        // A validation query matters only when DBCP tests connections. A blank configured
		        // query falls back to the looked-up default, and if that is blank too, none is
		        // set.
		        if(poolAttr.isTestOnBorrow() || poolAttr.isTestOnReturn() || poolAttr.isTestWhileIdle()) {
		            String validationQuery = poolAttr.getValidationQuery();
		            if(StringUtils.isBlank(validationQuery)) {
		                validationQuery = getDefaultValidationQuery(driverClassName, url,userName, password);
		            }
		            if(StringUtils.isNotBlank(validationQuery)) {
		                ds.setValidationQuery(validationQuery);
		            }
		        }
		        dataSource = ds;
				m_poolTable.put(key, dataSource);
			}
		}
		return dataSource;
	}	
	
	/**
	 * Yields "" when neither lookup produces a query. The dialect found by driver name is tried
	 * first because it needs no database round trip. A real connection, outside the pool, is
	 * opened only when that gives an empty result.
	 */
	private static String getDefaultValidationQuery(String driverClassName, String url, String userName, String password){
        String validationQuery = "";
        Dialect dialect = DialectFactory.try2GenerateDialectByDriver(driverClassName);
        if(dialect != null) {
            try {
                validationQuery = dialect.defaultValidationQuery(null);
            } catch(Exception e) {
                validationQuery = "";
            }
        }
        if(StringUtils.isEmpty(validationQuery)) {
            Connection connection = null;
            try{                
                Class.forName(driverClassName);
                connection = DriverManager.getConnection(url, userName, password);
                validationQuery = DialectFactory.generateDialect(connection).defaultValidationQuery(connection);
            } catch(SQLException e) {
                validationQuery = "";
            } catch(ClassNotFoundException e) {
                // A missing driver class is logged, and the query stays the empty string it
                // already held.
                FRContext.getLogger().error(e.getMessage(), e);
            } finally {
                if(connection != null) {
                    try {
                        connection.close();
                    } catch (SQLException e) {
                         FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
        return validationQuery;
    }	
	/**
	 * 构造
	 */
	private MemoryConnection() {
	}
	
	/**
	 * Builds one display string per pool with localized labels for driver class, max active, max
	 * idle, active count and idle count. Entries are separated by ";<br>" and end with ".". The
	 * order follows the table's key iteration, and each stored value is cast to BasicDataSource.
	 */
	public static String[] getConnectionInfo(){
		String[] ret = new String[m_poolTable.size()];
		Set keySet = m_poolTable.keySet();
		int i = 0;

		for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
			String key = (String)iterator.next();
			
			BasicDataSource ds = (BasicDataSource) (m_poolTable.get(key));
			
			StringBuffer recordBuf = (new StringBuffer())
					.append(Inter.getLocText(new String[] {
							"DashBoard-ConnectionList", "Driver", "WF-Name" }))
					.append(" : ").append(ds.getDriverClassName())
					.append(";<br>").append(
									Inter.getLocText("DBCP_MAX_ACTIVE"))
					.append(" : ").append(ds.getMaxActive())
					.append(";<br>").append(
									Inter.getLocText("DBCP_MAX_IDLE"))
					.append(" : ").append(ds.getMaxIdle())
					.append(";<br>").append(
									Inter.getLocText(new String[] { "Actived",
											"Connection", "DataFunction-Count" }))
					.append(" : ").append(ds.getNumActive()).append(";<br>")
					.append(
							Inter.getLocText(new String[] { "IDLE",
									"Connection", "DataFunction-Count" }))
					.append(" : ").append(ds.getNumIdle()).append(".");
			
			ret[i] = recordBuf.toString();
			
			i++;
		}
		
		return ret;
	}
	
	/**
	 * Returns the live table itself, so entries added or removed through it change which pools
	 * getDataSource finds.
	 */
	public static Map getConnectionMap(){
		return m_poolTable;
	}
	
}
