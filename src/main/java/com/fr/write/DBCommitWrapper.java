/*
 * Runs a DBManipulation's DML config on a connection, either one opened by data source name or one
 * the caller supplies. The execution step turns off auto-commit, pushes a charset name space onto
 * the calculator when the connection's new and original charsets differ, and rolls back on
 * failure. Feedback, when requested, is kept on a fresh wrapper instance and returned.
 */
package com.fr.write;

import com.fr.base.FRContext;
import com.fr.data.DBFeedback;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.script.CharSetNameSpace;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;

public class DBCommitWrapper {
	/**
	 * Set only by the feedback branch of commit; each static entry point uses its own instance.
	 */
	private DBFeedback feedback;

	public static void commit2db(Calculator c, DBManipulation dbMani) 
		throws WriteException {
		new DBCommitWrapper().
			commit(c, false, dbMani);
	}
	
	public static void commit2db(Calculator c, DBManipulation dbMani, Connection conn) 
		throws WriteException {
		new DBCommitWrapper().
			commit(c, false, dbMani, conn);
	}
	
	public static DBFeedback commit2dbAndFeedback(Calculator c, DBManipulation dbMani)
		throws WriteException {
		DBCommitWrapper wp = new DBCommitWrapper();
		wp.commit(c, true, dbMani);
		
		return wp.feedback;
	}
	
	private void commit(Calculator c, boolean feedback, DBManipulation dbMani) 
		throws WriteException {
		//如果检查不通过，就及时排除了
		if(dbMani.getDmlConfig() == null) {
			// Nothing to execute without a DML config, so no connection is opened.
			return ;
		}
		
		NameDatabaseConnection dbconn = new NameDatabaseConnection(dbMani.getDBName());
		Connection conn = null;
		try {
			conn = dbconn.createConnection();
			
			commit(c, feedback, dbMani, conn);
			// The inner commit sets auto-commit off, so this commit normally runs; the connection
			// is closed in finally either way.
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			throw new WriteException(Inter.getLocText("Utils-Can_not_create_connection") + ":" + dbMani.getDBName() + "\n" + e.getMessage(), e);
		} finally {
			DBUtils.closeConnection(conn);
		}
	}
	
	private void commit(Calculator c, boolean feedback, DBManipulation dbMani, Connection conn)
		throws WriteException {
		
		NameDatabaseConnection dbconn = new NameDatabaseConnection(dbMani.getDBName());
		try {
			conn.setAutoCommit(false);
		} catch (SQLException e) {
		}
		// Both charset names must be non-blank and unequal; otherwise the calculator is left
		// unchanged.
		boolean isNeedSetCharset = StringUtils.isNotBlank(dbconn.getNewCharsetName())
				&& StringUtils.isNotBlank(dbconn.getOriginalCharsetName())
				&& !ComparatorUtils.equals(dbconn.getNewCharsetName(), dbconn.getOriginalCharsetName());

		CharSetNameSpace charSetNameSpace = null;

		if (isNeedSetCharset) {
			charSetNameSpace = new CharSetNameSpace(dbconn.getNewCharsetName(), dbconn.getOriginalCharsetName());
			c.pushNameSpace(charSetNameSpace);
		}

		try {
			if (feedback) {
				this.feedback = dbMani.getDmlConfig().executeAndFeedback(conn, c);
			} else {
				dbMani.getDmlConfig().execute(conn, c);
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			DBUtils.rollback(conn);

			throw new WriteException(e.getMessage(), e);
		} finally {
			// Removes the pushed name space even on failure so the calculator does not keep it.
			if (isNeedSetCharset) {
				c.removeNameSpace(charSetNameSpace);
			}
		}
	}
}
