package com.fr.web.core.db;

import com.fr.base.ConfigManager;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;

/**
 * 平台的数据库: 配置了平台连接时用它, 否则是环境目录(WEB-INF)下的内置HSQLDB库"finedb".
 */
public class PlatformDB extends JDBCDatabaseConnection {
	public static final String EMBEDDED_DB_NAME = "finedb";
	private static final int EMBEDDED_MAX_ACTIVE = 10;

	private static PlatformDB db = null;

	static {
		// 环境变了, 库的位置也跟着变
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				db = null;
			}
		});
	}

	private PlatformDB(JDBCDatabaseConnection connection) {
		super(connection.getDriver(), connection.getURL(), connection.getUser(), connection.getPassword());
		setOriginalCharsetName(connection.getOriginalCharsetName());
		setNewCharsetName(connection.getNewCharsetName());
		setDbcpAttr(connection.getDbcpAttr());
	}

	/**
	 * 平台的数据连接
	 */
	public static synchronized PlatformDB getDB() {
		if (db == null) {
			JDBCDatabaseConnection platform = ConfigManager.getInstance().getPlatformConnection();
			db = new PlatformDB(platform != null ? platform : DBUtils.getEmbeddedDB(EMBEDDED_DB_NAME, EMBEDDED_MAX_ACTIVE));
		}
		return db;
	}
}
