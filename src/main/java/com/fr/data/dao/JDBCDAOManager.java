/*
 * Owns the connection source, the SQL dialect and the record of tables already checked, and hands
 * out sessions that call back into it. The connection source and the dialect are both created
 * lazily by the first createConnection, and the dialect is detected from that connection.
 * ensureTable and ensureLinkTable create missing tables and record each checked table so later
 * calls skip the database. checkTables clears that record, checks every mapper and link table, and
 * then runs initial-data jobs only for tables it newly created.
 */
package com.fr.data.dao;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.AddColumn;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通过JDBC把对象存入数据库: 表按映射创建, 会话做增删改查.
 */
public class JDBCDAOManager implements DAOManager {
	private JdbcDaoProperties properties;
	private JDBCDatabaseConnection database;
	private Dialect dialect;
	/** 已经检查过的表 */
	private Set checkedTables = new HashSet();

	public JDBCDAOManager(JdbcDaoProperties properties) {
		this.properties = properties;
	}

	public DAOSession startSession() {
		return new DAOSession(this);
	}

	public JdbcDaoProperties getProperties() {
		return properties;
	}

	/**
	 * 新的数据库连接
	 */
	public synchronized Connection createConnection() throws Exception {
		// Synchronized so the connection source and the dialect are each created at most once.
		if (database == null) {
			database = properties.createDataBaseConnection();
		}
		Connection conn = database.createConnection();
		if (dialect == null) {
			dialect = DialectFactory.generateDialect(conn);
		}
		return conn;
	}

	public Dialect getDialect() {
		// When no connection has been made yet, one is opened and closed only to detect the
		// dialect.
		if (dialect == null) {
			Connection conn = null;
			try {
				conn = createConnection();
			} catch (Exception e) {
				throw new DAOException(e);
			} finally {
				DBUtils.closeConnection(conn);
			}
		}
		return dialect;
	}

	public ObjectTableMapper[] getAllMappers() {
		ObjectTableMapper[] mappers = properties.getAllObjTableMappers();
		return mappers == null ? new ObjectTableMapper[0] : mappers;
	}

	/**
	 * 某类的映射, 先找完全相同的类, 再找父类的映射; 没有时为null
	 */
	public ObjectTableMapper findMapper(Class cls) {
		// An exact class match wins over a superclass match regardless of array order; among
		// superclass matches the first in the array wins.
		ObjectTableMapper[] mappers = getAllMappers();
		for (int i = 0; i < mappers.length; i++) {
			if (mappers[i] != null && mappers[i].getObjectClass() == cls) {
				return mappers[i];
			}
		}
		for (int i = 0; cls != null && i < mappers.length; i++) {
			if (mappers[i] != null && mappers[i].getObjectClass() != null && mappers[i].getObjectClass().isAssignableFrom(cls)) {
				return mappers[i];
			}
		}
		return null;
	}

	public ObjectTableMapper getMapper(Class cls) {
		ObjectTableMapper mapper = findMapper(cls);
		if (mapper == null) {
			throw new DAOException("No ObjectTableMapper for " + (cls == null ? null : cls.getName()));
		}
		return mapper;
	}

	/**
	 * 检查所有映射的表; 新建的表执行它的初始数据任务
	 */
	public void checkTables() throws Exception {
		ObjectTableMapper[] mappers = getAllMappers();
		synchronized (this) {
			// Clearing the record forces every table to be checked against the database again.
			checkedTables.clear();
		}
		boolean[] created = new boolean[mappers.length];
		for (int i = 0; i < mappers.length; i++) {
			// A null mapper counts as not created.
			created[i] = mappers[i] != null && ensureTable(mappers[i]);
			// The link tables too, so that none is first made inside an open transaction, where
			// the database would wait on that transaction.
			RelationFCMapper[] relations = mappers[i] == null ? new RelationFCMapper[0] : mappers[i].getRelationMappers();
			for (int j = 0; j < relations.length; j++) {
				if (relations[j] instanceof MToMRelationFCMapper) {
					((MToMRelationFCMapper) relations[j]).ensureLinkTable(this, mappers[i].getObjectClass());
				}
			}
		}
		// 所有的表都有了之后再写初始数据
		for (int i = 0; i < mappers.length; i++) {
			// Each job gets a new session with force set to true; a failing job is logged and does
			// not stop the jobs after it.
			DataInitJob job = created[i] ? mappers[i].getDataInitJob() : null;
			if (job != null) {
				try {
					job.initData(startSession(), true);
				} catch (Exception e) {
					FRContext.getLogger().error(job.errorInfo() + " " + e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * 映射的表不存在时创建, 存在时按检查级别补上缺少的列
	 * @return 是否新建了表
	 */
	public boolean ensureTable(ObjectTableMapper mapper) {
		Table table = mapper.getTable();
		synchronized (this) {
			// Tables already checked return false without touching the database.
			if (checkedTables.contains(table)) {
				return false;
			}
		}
		Connection conn = null;
		try {
			conn = createConnection();
			List columns = DBUtils.getColumnNames(conn, table, dialect);
			boolean created = false;
			FieldColumnMapper[] columnMappers = mapper.getColumnMappers();
			// A null column list is taken to mean the table does not exist.
			if (columns == null) {
				try {
					execute(conn, createTableSQL(mapper));
					created = true;
				} catch (SQLException e) {
					// 另一个会话同时建好了这个表
					if (DBUtils.getColumnNames(conn, table, dialect) == null) {
						throw e;
					}
				}
			} else if (mapper.getCheckTableExistLevel() > 0) {
				for (int i = 0; i < columnMappers.length; i++) {
					// Names are compared ignoring case, so a database that changes the case of
					// identifiers still matches an existing column.
					if (!DBUtils.containsIgnoreCase(columns, columnMappers[i].getColumnName())) {
						Column column = columnMappers[i].toColumn();
						column.setAllowNull(true);
						PreparedStatement ps = new AddColumn(table, column, dialect).createPreparedStatement(conn);
						try {
							ps.execute();
						} finally {
							DBUtils.closeStatement(ps);
						}
					}
				}
			}
			synchronized (this) {
				// The table is recorded only after success, so a failed check is tried again on
				// the next call.
				checkedTables.add(table);
			}
			return created;
		} catch (Exception e) {
			throw new DAOException("Check table " + table + " failed: " + e.getMessage(), e);
		} finally {
			DBUtils.closeConnection(conn);
		}
	}

	private String createTableSQL(ObjectTableMapper mapper) {
		// Example: columns id and name, key id and unique key {name} give CREATE TABLE t (id ...,
		// name ..., PRIMARY KEY (id), UNIQUE (name)); null or empty unique-key entries are
		// skipped.
		StringBuffer sb = new StringBuffer("CREATE TABLE ").append(mapper.getTable().toStatementSQLString(dialect)).append(" (");
		FieldColumnMapper[] columnMappers = mapper.getColumnMappers();
		for (int i = 0; i < columnMappers.length; i++) {
			sb.append(i > 0 ? ", " : "").append(columnMappers[i].toColumn().toColumnSQL(dialect));
		}
		PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
		if (pk != null) {
			sb.append(", PRIMARY KEY (").append(dialect.column2SQL(pk.getColumnName())).append(')');
		}
		String[][] uniqueKeys = mapper.getUniqueKeys();
		for (int i = 0; i < uniqueKeys.length; i++) {
			if (uniqueKeys[i] == null || uniqueKeys[i].length == 0) {
				continue;
			}
			sb.append(", UNIQUE (");
			for (int j = 0; j < uniqueKeys[i].length; j++) {
				sb.append(j > 0 ? ", " : "").append(dialect.column2SQL(uniqueKeys[i][j]));
			}
			sb.append(')');
		}
		return sb.append(')').toString();
	}

	/**
	 * 关联表不存在时创建: 主键id, 每个类一列, 这些列一起唯一
	 */
	public void ensureLinkTable(Table table, String[] columns) {
		synchronized (this) {
			if (checkedTables.contains(table)) {
				return;
			}
		}
		Connection conn = null;
		try {
			conn = createConnection();
			if (DBUtils.getColumnNames(conn, table, dialect) == null) {
				// The id and each class column are BIGINT through the dialect, and only id is NOT
				// NULL.
				StringBuffer sb = new StringBuffer("CREATE TABLE ").append(table.toStatementSQLString(dialect)).append(" (")
						.append(dialect.column2SQL("id")).append(' ').append(dialect.columnType2SQL(java.sql.Types.BIGINT, "10"))
						.append(" NOT NULL");
				StringBuffer unique = new StringBuffer();
				for (int i = 0; i < columns.length; i++) {
					sb.append(", ").append(dialect.column2SQL(columns[i])).append(' ')
							.append(dialect.columnType2SQL(java.sql.Types.BIGINT, "10"));
					unique.append(i > 0 ? ", " : "").append(dialect.column2SQL(columns[i]));
				}
				// The class columns are unique together, so the same combination of ids cannot be
				// linked twice.
				sb.append(", PRIMARY KEY (").append(dialect.column2SQL("id")).append("), UNIQUE (").append(unique).append("))");
				execute(conn, sb.toString());
			}
			synchronized (this) {
				checkedTables.add(table);
			}
		} catch (Exception e) {
			throw new DAOException("Check table " + table + " failed: " + e.getMessage(), e);
		} finally {
			DBUtils.closeConnection(conn);
		}
	}

	private static void execute(Connection conn, String sql) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.execute();
			// DDL is committed when the connection does not auto-commit.
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} finally {
			DBUtils.closeStatement(ps);
		}
	}
}
