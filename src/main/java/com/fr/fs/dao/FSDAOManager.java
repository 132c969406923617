/*
 * Keeps one shared DAOManager, built lazily and reset to null whenever the environment changes.
 * Each rebuild creates the manager, checks its tables and then runs two upgrade steps on a
 * platform connection. The first step copies rows from the old role tables into the new role, link
 * and privilege tables, then drops the old tables, but only if no row failed to copy. The second
 * step adds a BIGINT sortindex column to any entry table that lacks one. Errors in these steps are
 * logged rather than thrown, so the manager stays usable.
 */
package com.fr.fs.dao;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.AddColumn;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.DAOManager;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.dao.properties.FsJdbcDaoProperties;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.web.core.db.PlatformDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.logging.Level;

/**
 * FS专用的DAOManager。
 */
public class FSDAOManager {

    static {
        // An environment change only clears the cached manager; the next getJDBCDAOManager call
        // rebuilds it, and the upgrade steps run again.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                manager = null;
            }
        });
    }

    /**
     * dealWithTableName reads this field directly, so refreshManager must assign it before the
     * migration runs.
     */
    private static DAOManager manager = null;

    /**
     * Set by writeDataToNewTable when a row cannot be copied or read, and checked by
     * dealWithJSRoleTable to decide whether the old tables may be dropped.
     */
    private static boolean migrationFailed = false;

    public static DAOSession createSession() {
       // Each call opens a new session from the cached manager, building the manager first if it
       // is null.
       return getJDBCDAOManager().startSession();
    }

    public static DAOManager getJDBCDAOManager() {
        if (manager == null) {
            refreshManager();
        }
        return manager;
    }

    /**
     * 刷新DAOManager。
     */
    synchronized public static void refreshManager() {
        // The manager is assigned before any check or migration, so a failure later in this method
        // still leaves a working manager.
        manager = DAOManagerFactory.createJDBCDAOManager(new FsJdbcDaoProperties());

        try {
            // Everything from here on is inside one catch that only logs, so a failure in the
            // table check skips both upgrade steps.
            manager.checkTables();
            Connection con = PlatformDB.getDB().createConnection();
            dealWithJSRoleTable(con);
            dealWithEntryTable4SortColumn(con);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
    private static void dealWithEntryTable4SortColumn(Connection con) {
        int len = EntryTableName.ENTRYTABLENAMES.length;
        for (int i = 0; i < len; i++) {
            String name = EntryTableName.ENTRYTABLENAMES[i];
            if (shouldAddTableColumn(con, name)) {
                // Each column is added on its own connection with manual commit, so a failure
                // rolls back and logs only that table and the loop moves on.
                AddEntryTableColumn4NewConnection(name);
            }
        }
    }

    private static void AddEntryTableColumn4NewConnection(String name) {
        Connection con = null;
        try {
            con = PlatformDB.getDB().createConnection();
            con.setAutoCommit(false);
            Dialect dialect = DialectFactory.generateDialect(con);
            // Every entry table gets the same column definition: sortindex, BIGINT, size 10.
            Column column = new Column("sortindex", Types.BIGINT, new ColumnSize(10));
            addTableColumn(con, dialect, column, name);
            con.commit();
        } catch (Exception e) {
            if (con != null) {
                try{
                    con.rollback();
                } catch(SQLException e1) {
                    FRContext.getLogger().error(e1.getMessage(), e1);
                }
            }
            // The table name is joined with no spaces, e.g. "Addfr_urlentrySortColumn Action
            // Failed!".
            FRContext.getLogger().error(new StringBuffer().append("Add").append(name).append("SortColumn Action Failed!").toString());
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeConnection(con);
        }
    }

    /**
     * Builds a dialect-specific add-column statement for the named table and runs it. SQL errors
     * from preparing or running it reach the caller, while an error on close is ignored.
     */
    public static void addTableColumn(Connection con, Dialect dialect, Column column, String name) throws SQLException {
        Table table = new Table(name);
        AddColumn ac = new AddColumn(table, column, dialect);
        PreparedStatement pstmt = null;
        try{
            pstmt = ac.createPreparedStatement(con);
            pstmt.execute();
        } finally {
            try{
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (SQLException e) {
                // do nothing
            }
        }
    }

    /**
     * Runs a select on the table and scans the result's column names, ignoring case. It returns
     * true only when the query succeeds and no column is named sortindex. Any SQL failure returns
     * false, so that table is left unchanged.
     */
    private static boolean shouldAddTableColumn(Connection conn, String name) {
        Table table = new Table(name);
        Select sl = new Select(table, DialectFactory.generateDialect(conn));
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = sl.createPreparedStatement(conn);
            rs = pstmt.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            int length = metaData.getColumnCount();
            for (int i = 1; i <= length; i++) {
                if ("sortindex".equalsIgnoreCase(metaData.getColumnName(i)))
                    return false;
            }
            return true;
        } catch (SQLException e) {
            FRContext.getLogger().error(new StringBuffer().append("Check").append(name).append("SortColumn Action Failed!").toString());
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (SQLException e) {
                // do nothing
            }
        }
    }

    private static void dealWithJSRoleTable(Connection con) {
        // Reset on each run, so a failure during an earlier refresh does not stop the drop this
        // time.
        migrationFailed = false;
        writeDataToNewTable(con);
        if (!migrationFailed) {
            deletJSRoleTable(con);
        }
    }

    private static void writeDataToNewTable(Connection con) {
        int len = JSRoleTableName.JSROLETABLENAMES.length;
        // Walks the name array backwards, so FR_T_SROLE and FR_T_JROLE are copied first, then the
        // user, module and privilege rows that carry their role ids.
        for(int i = len - 1; i >=0; i--){
            String tableName = JSRoleTableName.JSROLETABLENAMES[i];
            Table table = new Table(tableName);
            Select sl = new Select(table, DialectFactory.generateDialect(con));
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            try {
                //Table may has been deleted.
                pstmt = sl.createPreparedStatement(con);
            } catch (SQLException e) {
                // A table whose select cannot be prepared is skipped without setting
                // migrationFailed, so it does not block the drop.
                continue;
            }
            try {
                rs = pstmt.executeQuery();
            } catch (SQLException e) {
                try {
                    pstmt.close();
                } catch (SQLException e1) {
                    FRContext.getLogger().error(e1.getMessage(),e1);
                }
                // A failed query is treated the same way: the statement is closed, the table is
                // skipped, and the flag stays unset.
                continue;
            }
            try {
                while(rs.next()){
                    try {
                        dealWithTableName(tableName, rs, con);
                    } catch (SQLException e) {
                        // A row that fails to copy marks the whole migration as failed but does
                        // not stop the rest of the rows.
                        migrationFailed = true;
                        FRContext.getLogger().log(Level.WARNING, e.getMessage());
                    }
                }
                DBUtils.closeResultSet(rs);
                DBUtils.closeStatement(pstmt);
            } catch (SQLException e) {
                // On a read error the result set and statement are not closed here, and the rest of
                // that table is skipped.
                migrationFailed = true;
                FRContext.getLogger().log(Level.WARNING, e.getMessage());
            }
        }
    }

    /**
     * Copies one row of an old table into its new counterpart, keeping the old id. Role and
     * privilege rows become entity objects, each saved through a new session from the cached
     * manager. Module and user link rows are inserted on the given connection into new tables,
     * with the role column renamed. For example, an FR_T_SROLE_USER row with sroleId 5 becomes an
     * FR_T_CUSTOMROLE_USER row with customroleId 5. A table name that matches none of these
     * branches copies nothing.
     */
    private static void dealWithTableName(String tableName, ResultSet rs, Connection conn) throws SQLException {
        if(ComparatorUtils.equals(tableName, "FR_T_JROLE")){
            CompanyRole companyRole = new CompanyRole(rs.getLong("postId"), rs.getLong("departmentId"),rs.getString("description") );
            companyRole.setId(rs.getLong("id"));
            // Uses the field directly rather than getJDBCDAOManager, which relies on
            // refreshManager having assigned it first.
            manager.startSession().save(companyRole);
        }else if(ComparatorUtils.equals(tableName, "FR_T_SROLE")){
            CustomRole customRole = new CustomRole(rs.getString("rolename"),rs.getString("description"));
            customRole.setId(rs.getLong("id"));
            manager.startSession().save(customRole);
        }else if(ComparatorUtils.equals(tableName, "FR_T_JROLEENTRYPRIVILEGE")){
            CompanyRoleEntryPrivilege companyRoleEntryP = new CompanyRoleEntryPrivilege(rs.getLong("roleId"),rs.getInt("type"),rs.getLong("entryid"));
            companyRoleEntryP.setId(rs.getLong("id"));
            manager.startSession().save(companyRoleEntryP);
        }else if(ComparatorUtils.equals(tableName, "FR_T_SROLEENTRYPRIVILEGE")){
            CustomRoleEntryPrivilege customRoleEntryP = new CustomRoleEntryPrivilege(rs.getLong("roleId"),rs.getInt("type"), rs.getLong("entryid"));
            customRoleEntryP.setId(rs.getLong("id"));
            manager.startSession().save(customRoleEntryP);
        }else if(ComparatorUtils.equals(tableName, "FR_T_JROLE_MODULE")){
            long id = rs.getLong("id");
            long companyroleId = rs.getLong("jroleId");
            long moduleId = rs.getLong("moduleId");
            Insert is =  new Insert(new Table("FR_T_COMPANYROLE_MODULE"));
            is.addColumn("id", Types.INTEGER, new Long(id));
            is.addColumn("companyroleId", Types.INTEGER, new Long(companyroleId));
            is.addColumn("moduleId", Types.INTEGER, new Long(moduleId));
            // Unlike the saves above, this insert runs on the connection passed in, not through a
            // DAO session.
            is.execute(conn);
        }else if(ComparatorUtils.equals(tableName, "FR_T_MODULE_SROLE")){
            long id = rs.getLong("id");
            long customroleId = rs.getLong("sroleId");
            long moduleId = rs.getLong("moduleId");
            Insert is =  new Insert(new Table("FR_T_CUSTOMROLE_MODULE"));
            is.addColumn("id", Types.INTEGER, new Long(id));
            is.addColumn("customroleId", Types.INTEGER, new Long(customroleId));
            is.addColumn("moduleId", Types.INTEGER, new Long(moduleId));
            is.execute(conn);
        }else if(ComparatorUtils.equals(tableName, "FR_T_SROLE_USER")){
            long id = rs.getLong("id");
            long customroleId = rs.getLong("sroleId");
            long userId = rs.getLong("userId");
            Insert is =  new Insert(new Table("FR_T_CUSTOMROLE_USER"));
            is.addColumn("id", Types.INTEGER, new Long(id));
            is.addColumn("customroleId", Types.INTEGER, new Long(customroleId));
            is.addColumn("userId", Types.INTEGER, new Long(userId));
            is.execute(conn);
        }

    }

    /**
     * 将已经联接过的流程自定义角色表删除。
     */
    private static void deletJSRoleTable(Connection con) {
        // The drop list has two extra process-role tables in front, followed by the seven migrated
        // tables, nine names in all.
        String[] tablesName = new String[JSRoleTableName.JSROLETABLENAMES.length + 2];
        tablesName[0] = "FR_T_JROLE_PROCESSOB";
        tablesName[1] = "FR_T_PROCESSOB_SROLE";
        for(int j = 2; j < JSRoleTableName.JSROLETABLENAMES.length + 2; j++){
            tablesName[j] = JSRoleTableName.JSROLETABLENAMES[j - 2];
        }

        for(int i = 0; i < tablesName.length; i++){
            String tableName = tablesName[i];
            String sql = new StringBuffer().append("drop table ").append(tableName).toString();
            try {
                // A drop that fails is ignored and the loop moves on, so tables that are already
                // gone do not stop the rest.
                Statement stmt = con.createStatement();
                stmt.execute(sql);
            } catch (SQLException e) {
                continue;
            }
        }
    }

    private static class JSRoleTableName {
        /**
         * writeDataToNewTable reads this array from the end, so the two role tables are listed
         * last to be copied first.
         */
        public static final String[] JSROLETABLENAMES = {"FR_T_JROLEENTRYPRIVILEGE", "FR_T_SROLEENTRYPRIVILEGE", "FR_T_JROLE_MODULE", "FR_T_MODULE_SROLE", "FR_T_SROLE_USER", "FR_T_JROLE", "FR_T_SROLE"};
    }

    private static class EntryTableName {
        /**
         * The entry tables that refreshManager checks for a sortindex column, in the order they
         * are checked.
         */
        public static final String[] ENTRYTABLENAMES = {"fr_folderentry", "fr_analysisentry", "fr_bireportentry",
            "fr_fastqueryentry", "fr_fileentry", "fr_processentry", "fr_reportletentry", "fr_urlentry"};
    }
}
