package com.fr.write.config;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Where;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Delete configuration.
 */
public class DeleteConfig extends DMLConfig {
    /**
     * Map<Connection, PreparedStatement>
     */
    protected Map pstmtMap = new HashMap();

    /**
     * Deletes the records matching the key columns of the given row.
     *
     * @param conn:      Connection.
     * @param ctx:       Context.
     * @param rowValues: Column values of the row.
     * @param dataMap:   Column name to value map.
     * @return Result of simpleSubmit.
     * @throws SQLException
     */
    public int dmlSubmit(Connection conn, Calculator ctx, Object[] rowValues, Map dataMap) throws SQLException {
        // Deletes rows through generated SQL each time. The feedback map and the calculator are
        // not used.
        return simpleSubmit(conn, rowValues);
    }

    /**
     * Executes SQL delete syntax by calling execute(connection) of com.fr.data.core.db.dml.Delete.
     *
     * @param conn: Connection.
     * @return Result of the delete, or -1 when there is no key column or no table.
     * @throws SQLException
     * @see com.fr.data.core.db.dml.Delete
     */
    public int simpleSubmit(Connection conn, Object[] rowValues) throws SQLException {
        Where where = generateWhere(conn, rowValues);
        // When there is no key column or no table, nothing is deleted and -1 is returned, which
        // keeps a delete from matching every row.
        if (where == null || this.table == null) return -1;

        Dialect dialect = DialectFactory.generateDialect(conn);
        Delete delete = new Delete(this.table, dialect);
        delete.setWhere(where);

        return delete.execute(conn);
    }

    /**
     * Gets PreparedStatement from cache.
     *
     * @param conn: Connection.
     * @return PreparedStatement.
     */
    protected PreparedStatement getPreparedStatement(Connection conn) throws SQLException {
        // Caches one statement per connection. The cache holds the connection as a key until the
        // entry is removed.
        PreparedStatement ps = (PreparedStatement) this.pstmtMap.get(conn);
        if (ps == null) {
            ps = createPreparedStatement(conn);
            this.pstmtMap.put(conn, ps);
        }

        return ps;
    }

    /**
     * Creates PreparedStatement for delete, may overrided by sub-class.
     *
     * @param conn: Connection.
     * @return PreparedStatement.
     * @throws SQLException
     */
    protected PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        // Has no default statement. Callers of getPreparedStatement fail unless a subclass
        // overrides this.
        throw new UnsupportedOperationException();
    }
}
