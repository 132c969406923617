/*
 * Moves mapped objects to and from table rows using the manager's mappers. Each public operation
 * resolves an ObjectTableMapper, which also checks the table on first use, builds parameterized
 * SQL and runs it on a connection from acquire. That connection is the open transaction's
 * connection, or else a fresh one that release closes again. Deletes cascade through the relation
 * mappers and the cascade-delete foreign keys of every mapper, down to a fixed depth. New ids
 * combine the table's maximum with a process-wide record of ids already handed out, and SQL
 * failures surface as DAOException.
 */
package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 一次数据库会话: 对象的保存, 更新, 删除, 载入与查询. 所有值都作为参数传入.
 * beginTransaction之后的操作在同一个连接的事务中, 直到commit或rollback, closeTransaction释放连接;
 * 没有事务时每个操作用自己的连接并自动提交.
 */
public class DAOSession {
	/**
	 * Rows at this cascade depth or deeper are deleted without touching their references or
	 * children; the public deleteByPrimaryKey starts at depth 0.
	 */
	private static final int MAX_CASCADE_DEPTH = 8;

	private JDBCDAOManager manager;
	/**
	 * Connection of the open transaction, or null when each operation opens its own
	 * auto-committing connection; acquire and release compare against it.
	 */
	private Connection transaction;

	DAOSession(JDBCDAOManager manager) {
		this.manager = manager;
	}

	public JDBCDAOManager getManager() {
		return manager;
	}

	/**
	 * A second call while a transaction is open does nothing, so nested begin calls share one
	 * transaction and one connection.
	 */
	public void beginTransaction() {
		if (transaction != null) {
			return;
		}
		try {
			transaction = manager.createConnection();
			transaction.setAutoCommit(false);
		} catch (Exception e) {
			DBUtils.closeConnection(transaction);
			// Reset so that later operations fall back to their own connections instead of reusing
			// one whose auto-commit state is unknown.
			transaction = null;
			throw toDAOException(e);
		}
	}

	/**
	 * Commits the work done so far but keeps the connection open for further work; with no
	 * transaction it does nothing.
	 */
	public void commit() {
		if (transaction == null) {
			return;
		}
		try {
			transaction.commit();
		} catch (SQLException e) {
			throw toDAOException(e);
		}
	}

	public void rollback() {
		if (transaction == null) {
			return;
		}
		try {
			transaction.rollback();
		} catch (SQLException e) {
			throw toDAOException(e);
		}
	}

	/**
	 * 结束事务(没有提交的部分回滚)并释放连接
	 */
	public void closeTransaction() {
		if (transaction == null) {
			return;
		}
		try {
			// Uncommitted work is rolled back, then auto-commit is restored before the connection
			// is closed.
			transaction.rollback();
			transaction.setAutoCommit(true);
		} catch (SQLException e) {
			// 连接仍然要关闭
		} finally {
			DBUtils.closeConnection(transaction);
			transaction = null;
		}
	}

	/**
	 * 保存新对象. 主键没有值(小于等于0)时生成新的id并写回对象.
	 * @return 是否保存了
	 * @throws UniqueViolationException 主键或唯一键重复
	 */
	public boolean save(Object obj) {
		// Goes through mapperOf, so the table is created or checked before the first insert into
		// it.
		ObjectTableMapper mapper = mapperOf(obj.getClass());
		PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
		Connection conn = acquire();
		try {
			// The id is drawn on the same connection as the insert, so inside a transaction MAX
			// also sees uncommitted rows. Example: a bean with id 0 in a table whose largest id is
			// 41 gets 42 written into its field, unless a higher id was handed out earlier; the
			// INSERT below then reads 42.
			if (pk != null && DAOUtils.idOf(pk.getColumnValue(obj, this)) <= 0) {
				DAOUtils.setFieldValue(obj, pk.getFieldName(), new Long(nextId(conn, mapper.getTable(), pk.getColumnName())));
			}
			Insert insert = new Insert(mapper.getTable(), manager.getDialect());
			FieldColumnMapper[] columns = mapper.getColumnMappers();
			for (int i = 0; i < columns.length; i++) {
				// Every column mapper, including the primary key, supplies its value through
				// getColumnValue, so mappers that hold beans can write their ids.
				insert.addColumn(columns[i].getColumnName(), columns[i].getColumnType(), columns[i].getColumnValue(obj, this));
			}
			// True only when the driver reports at least one inserted row.
			return insert.execute(conn) > 0;
		} catch (SQLException e) {
			throw toDAOException(e);
		} finally {
			release(conn);
		}
	}

	/**
	 * 按主键更新对象的全部列
	 * @return 是否有行被更新
	 */
	public boolean update(Object obj) {
		ObjectTableMapper mapper = mapperOf(obj.getClass());
		PrimaryKeyFCMapper pk = primaryKey(mapper);
		Map values = new HashMap();
		FieldColumnMapper[] columns = mapper.getColumnMappers();
		for (int i = 0; i < columns.length; i++) {
			// The key column is left out of the SET list because the overload below matches rows
			// on it in the WHERE clause.
			if (columns[i] != pk) {
				// Raw field values are passed on, because the overload converts each one with
				// field2Value.
				values.put(columns[i].getFieldName(), DAOUtils.getFieldValue(obj, columns[i].getFieldName()));
			}
		}
		return update(obj.getClass(), DAOUtils.idOf(pk.getColumnValue(obj, this)), values);
	}

	/**
	 * 按主键更新一些字段
	 * @param fieldValues 字段名 -> 新的字段值
	 */
	public boolean update(Class cls, long id, Map fieldValues) {
		// The mapper is resolved before the empty check, so the table is still ensured, and a
		// missing primary key still throws, even when nothing is updated.
		ObjectTableMapper mapper = mapperOf(cls);
		PrimaryKeyFCMapper pk = primaryKey(mapper);
		if (fieldValues == null || fieldValues.isEmpty()) {
			return false;
		}
		// Rows are matched on the primary key column being equal to id.
		Where where = new Where();
		where.addColumn(pk.getColumnName(), pk.getColumnType(), 0, new Long(id));
		Update update = new Update(mapper.getTable(), where, manager.getDialect());
		for (Iterator it = fieldValues.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// An unknown field name throws DAOException before any connection is taken.
			FieldColumnMapper column = columnMapper(mapper, (String) entry.getKey());
			update.addColumn(column.getColumnName(), column.getColumnType(), column.field2Value(entry.getValue(), this));
		}
		// The connection is acquired only after the statement is fully built, so a mapping error
		// leaves no connection open.
		Connection conn = acquire();
		try {
			return update.execute(conn) > 0;
		} catch (SQLException e) {
			throw toDAOException(e);
		} finally {
			release(conn);
		}
	}

	/**
	 * 主键有值且已存在时更新, 否则保存
	 */
	public boolean saveOrUpdate(Object obj) {
		ObjectTableMapper mapper = mapperOf(obj.getClass());
		PrimaryKeyFCMapper pk = primaryKey(mapper);
		long id = DAOUtils.idOf(pk.getColumnValue(obj, this));
		// A positive id alone is not enough. The row is loaded first, so an object carrying id 7
		// that is absent from the table is inserted, keeping 7 because save only replaces ids of 0
		// or less.
		if (id > 0 && load(obj.getClass(), id) != null) {
			update(obj);
			// Reports true whether or not the update changed any row.
			return true;
		}
		return save(obj);
	}

	/**
	 * 删除一个对象; 参数是类时删除该类的全部对象
	 */
	public boolean delete(Object obj) {
		// Given a Class, each row is loaded and deleted one at a time, so every deletion runs its
		// own cascade; the result is true if any row went away.
		if (obj instanceof Class) {
			List all = list((Class) obj);
			boolean deleted = false;
			for (int i = 0; i < all.size(); i++) {
				deleted |= deleteByPrimaryKey((Class) obj, idOf(all.get(i)));
			}
			return deleted;
		}
		return deleteByPrimaryKey(obj.getClass(), idOf(obj));
	}

	/**
	 * 按主键删除, 同时删除它的关联以及级联删除引用它的对象
	 */
	public boolean deleteByPrimaryKey(Class cls, long id) {
		return deleteByPrimaryKey(cls, id, 0);
	}

	private boolean deleteByPrimaryKey(Class cls, long id, int depth) {
		ObjectTableMapper mapper = mapperOf(cls);
		PrimaryKeyFCMapper pk = primaryKey(mapper);
		// Links and cascading children are removed before the row itself. Example: in a chain
		// where each level references the one above, the row at depth 8 (the ninth level counting
		// the first) is deleted without looking at its own children.
		if (depth < MAX_CASCADE_DEPTH) {
			ObjectTableMapper[] all = manager.getAllMappers();
			for (int i = 0; i < all.length; i++) {
				RelationFCMapper[] relations = all[i].getRelationMappers();
				for (int j = 0; j < relations.length; j++) {
					// Every relation mapper of every mapped class may drop the link rows that
					// point at the deleted class and id.
					relations[j].removeReferences(this, all[i].getObjectClass(), mapper.getObjectClass(), id);
				}
			}
			for (int i = 0; i < all.length; i++) {
				FieldColumnMapper[] columns = all[i].getColumnMappers();
				for (int j = 0; j < columns.length; j++) {
					// A child cascades when its many-to-one foreign key is marked cascade-delete
					// and refers to this class or a superclass of it. Each such child is found by
					// the field holding this id and deleted one level deeper.
					if (columns[j] instanceof MToOForeignFCMapper && ((MToOForeignFCMapper) columns[j]).isCascadeDelete()
							&& ((MToOForeignFCMapper) columns[j]).getRefClass().isAssignableFrom(mapper.getObjectClass())) {
						List children = listByFieldValue(all[i].getObjectClass(), columns[j].getFieldName(), new Long(id));
						for (int k = 0; k < children.size(); k++) {
							deleteByPrimaryKey(all[i].getObjectClass(), idOf(children.get(k)), depth + 1);
						}
					}
				}
			}
		}
		// Builds DELETE FROM table WHERE key = ? with the id as the only parameter; true when at
		// least one row was deleted.
		return executeUpdate(new StringBuffer("DELETE FROM ").append(table(mapper.getTable())).append(" WHERE ")
				.append(column(pk.getColumnName())).append(" = ?").toString(), new Object[]{new Long(id)}) > 0;
	}

	/**
	 * 删除字段值都相等的对象
	 * @param fieldValues 字段名 -> 字段值
	 */
	public boolean deleteByFields(Class cls, Map fieldValues) {
		// Matching rows are loaded first so that each deletion goes through the cascading path; an
		// empty map matches every row of the class.
		List list = listByFieldValues(cls, fieldValues);
		boolean deleted = false;
		for (int i = 0; i < list.size(); i++) {
			deleted |= deleteByPrimaryKey(cls, idOf(list.get(i)));
		}
		return deleted;
	}

	/**
	 * 按主键载入, 没有时为null
	 */
	public Object load(Class cls, long id) {
		// Runs an equality query on the primary key field and returns the first match only.
		ObjectTableMapper mapper = mapperOf(cls);
		PrimaryKeyFCMapper pk = primaryKey(mapper);
		Map map = new HashMap();
		map.put(pk.getFieldName(), new Long(id));
		List list = listByFieldValues(cls, map);
		return list.isEmpty() ? null : list.get(0);
	}

	public List list(Class cls) {
		// An empty filter produces no WHERE clause, so every row of the class is returned.
		return listByFieldValues(cls, new HashMap());
	}

	public List listByFieldValue(Class cls, String fieldName, Object value) {
		Map map = new HashMap();
		map.put(fieldName, value);
		return listByFieldValues(cls, map);
	}

	/**
	 * 字段值都相等的对象
	 */
	public List listByFieldValues(Class cls, Map fieldValues) {
		return query(cls, fieldValues, false);
	}

	/**
	 * 值是数组的字段取其中任一个值(IN), 其他字段相等
	 */
	public List listByFieldValues4MVFilter(Class cls, Map fieldValues) {
		return query(cls, fieldValues, true);
	}

	/**
	 * Selects every mapped column in mapper order, then adds one condition per map entry joined
	 * with AND. Values and their column types are collected in placeholder order so they can be
	 * bound by index later.
	 */
	private List query(Class cls, Map fieldValues, boolean multiValue) {
		ObjectTableMapper mapper = mapperOf(cls);
		FieldColumnMapper[] columns = mapper.getColumnMappers();
		StringBuffer sql = new StringBuffer("SELECT ");
		for (int i = 0; i < columns.length; i++) {
			sql.append(i > 0 ? ", " : "").append(column(columns[i].getColumnName()));
		}
		sql.append(" FROM ").append(table(mapper.getTable()));
		List values = new ArrayList();
		List types = new ArrayList();
		boolean first = true;
		for (Iterator it = fieldValues.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			FieldColumnMapper column = columnMapper(mapper, (String) entry.getKey());
			sql.append(first ? " WHERE " : " AND ").append(column(column.getColumnName()));
			first = false;
			Object value = entry.getValue();
			// In multi-value mode an array becomes IN, e.g. {3, 5} gives col IN (?, ?) with two
			// bound values. An empty array gives a condition that can never be true, so the query
			// returns no rows.
			if (multiValue && value != null && value.getClass().isArray()) {
				int length = Array.getLength(value);
				if (length == 0) {
					sql.append(" IS NULL AND 1 = 0");
					continue;
				}
				sql.append(" IN (");
				for (int i = 0; i < length; i++) {
					sql.append(i > 0 ? ", ?" : "?");
					values.add(column.field2Value(Array.get(value, i), this));
					types.add(new Integer(column.getColumnType()));
				}
				sql.append(')');
			} else if (value == null) {
				// A null value is tested with IS NULL, since comparing with = NULL matches nothing
				// in SQL.
				sql.append(" IS NULL");
			} else {
				sql.append(" = ?");
				values.add(column.field2Value(value, this));
				types.add(new Integer(column.getColumnType()));
			}
		}
		Connection conn = acquire();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql.toString());
			for (int i = 0; i < values.size(); i++) {
				// Each value is bound through DBUtils together with its mapped column type.
				DBUtils.applyColumnTypeValue(manager.getDialect(), conn, mapper.getTable(), null, ps, i + 1,
						((Integer) types.get(i)).intValue(), values.get(i));
			}
			rs = ps.executeQuery();
			List rows = new ArrayList();
			// All rows are copied out before any object is built. setColumnValue receives this
			// session and can run its own queries, which then happen after this result set is
			// closed.
			while (rs.next()) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
			DBUtils.closeResultSet(rs);
			// Set to null so the finally block does not act on the result set that was already
			// closed.
			rs = null;
			List result = new ArrayList();
			for (int r = 0; r < rows.size(); r++) {
				Object[] row = (Object[]) rows.get(r);
				// Each row becomes a new instance built through the no-argument constructor, with
				// values assigned in the same order as the SELECT list.
				Object obj = DAOUtils.newInstance(mapper.getObjectClass());
				for (int i = 0; i < columns.length; i++) {
					columns[i].setColumnValue(obj, row[i], this);
				}
				result.add(obj);
			}
			return result;
		} catch (SQLException e) {
			throw toDAOException(e);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(ps);
			release(conn);
		}
	}

	/**
	 * 有映射的类按id载入, 没有映射时为null
	 */
	Object loadIfMapped(Class cls, long id) {
		// Lets relation mappers resolve ids of classes that may have no mapper; getMapper would
		// throw instead of returning null.
		return manager.findMapper(cls) == null ? null : load(cls, id);
	}

	String column(String name) {
		// Names are quoted and formatted by the dialect, and so is the table in the helper below.
		return manager.getDialect().column2SQL(name);
	}

	String table(Table table) {
		return table.toStatementSQLString(manager.getDialect());
	}

	/**
	 * 执行查询, 每行一个Object[]
	 */
	List query(String sql, Object[] values) {
		// Raw query used by relation mappers: the column count comes from the result metadata and
		// each row is returned as an Object array.
		Connection conn = acquire();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = prepare(conn, sql, values);
			rs = ps.executeQuery();
			int count = rs.getMetaData().getColumnCount();
			List rows = new ArrayList();
			while (rs.next()) {
				Object[] row = new Object[count];
				for (int i = 0; i < count; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw toDAOException(e);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(ps);
			release(conn);
		}
	}

	/**
	 * 执行更新, 返回影响的行数
	 */
	int executeUpdate(String sql, Object[] values) {
		// Runs on the transaction connection when one is open; otherwise it opens and closes its
		// own connection.
		Connection conn = acquire();
		PreparedStatement ps = null;
		try {
			ps = prepare(conn, sql, values);
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw toDAOException(e);
		} finally {
			DBUtils.closeStatement(ps);
			release(conn);
		}
	}

	/**
	 * 表中主键的下一个值
	 */
	long nextId(Table table, String pkColumn) {
		// Used by relation mappers for link-table ids, running on the transaction connection when
		// one is open.
		Connection conn = acquire();
		try {
			return nextId(conn, table, pkColumn);
		} catch (SQLException e) {
			throw toDAOException(e);
		} finally {
			release(conn);
		}
	}

	private long nextId(Connection conn, Table table, String pkColumn) throws SQLException {
		// Reads MAX of the key column; an empty table or a null maximum leaves max at 0, so the
		// first id is 1 unless a higher one was already given.
		PreparedStatement ps = conn.prepareStatement("SELECT MAX(" + column(pkColumn) + ") FROM " + table(table));
		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			long max = 0;
			if (rs.next() && rs.getObject(1) != null) {
				max = rs.getLong(1);
			}
			// The key joins the JDBC URL and the quoted table name, so the same table name in two
			// databases keeps separate counters.
			return giveId(conn.getMetaData().getURL() + " " + table(table), max);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(ps);
		}
	}

	/**
	 * 程序里所有会话给出的最大id(按数据库与表)都记着, 同时保存的会话不会拿到同一个id, 即使前一行还没有提交
	 */
	private static final Map GIVEN_IDS = new HashMap();

	/**
	 * Static and synchronized, so two sessions that read the same MAX still get different ids.
	 * With max 41 and no entry, the first call returns 42 and records it; a second call that also
	 * sees 41 returns 43. Recorded ids are never removed here.
	 */
	private static synchronized long giveId(String key, long max) {
		Long given = (Long) GIVEN_IDS.get(key);
		long id = Math.max(max, given == null ? 0 : given.longValue()) + 1;
		GIVEN_IDS.put(key, new Long(id));
		return id;
	}

	/**
	 * Values are bound with setObject in array order; a null array means the statement has no
	 * parameters.
	 */
	private PreparedStatement prepare(Connection conn, String sql, Object[] values) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; values != null && i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		return ps;
	}

	private long idOf(Object obj) {
		// The key is read through the object's own mapper, so a class mapped only through its
		// superclass uses that superclass mapper's key.
		ObjectTableMapper mapper = mapperOf(obj.getClass());
		return DAOUtils.idOf(primaryKey(mapper).getColumnValue(obj, this));
	}

	private ObjectTableMapper mapperOf(Class cls) {
		// Every operation resolves its mapper here, so tables are created or checked the first
		// time a class is used; getMapper throws when no mapper matches.
		ObjectTableMapper mapper = manager.getMapper(cls);
		manager.ensureTable(mapper);
		return mapper;
	}

	private static PrimaryKeyFCMapper primaryKey(ObjectTableMapper mapper) {
		PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
		if (pk == null) {
			throw new DAOException("No primary key in " + mapper);
		}
		return pk;
	}

	private static FieldColumnMapper columnMapper(ObjectTableMapper mapper, String name) {
		FieldColumnMapper column = mapper.getColumnMapper(name);
		if (column == null) {
			throw new DAOException("No field " + name + " in " + mapper);
		}
		return column;
	}

	private Connection acquire() {
		// Inside a transaction every operation shares one connection; otherwise each gets a new
		// one, and failures to open it become DAOException.
		if (transaction != null) {
			return transaction;
		}
		try {
			return manager.createConnection();
		} catch (Exception e) {
			throw toDAOException(e);
		}
	}

	private void release(Connection conn) {
		// Only connections opened outside a transaction are closed; the transaction's connection
		// stays open until closeTransaction.
		if (conn != transaction) {
			DBUtils.closeConnection(conn);
		}
	}

	/**
	 * 主键或唯一约束冲突(SQLState 23505, 或23类中说明重复的)转成UniqueViolationException
	 */
	private static DAOException toDAOException(Exception e) {
		// Exceptions that are already DAOException pass through unchanged instead of being wrapped
		// a second time.
		if (e instanceof DAOException) {
			return (DAOException) e;
		}
		String state = e instanceof SQLException ? ((SQLException) e).getSQLState() : null;
		String message = e.getMessage() == null ? "" : e.getMessage().toLowerCase();
		// Example: state 23000 with a message containing Duplicate entry becomes
		// UniqueViolationException because the message is lower-cased first; state 23000 with none
		// of the three words stays a plain DAOException.
		if ("23505".equals(state) || (state != null && state.startsWith("23")
				&& (message.indexOf("unique") != -1 || message.indexOf("duplicate") != -1 || message.indexOf("primary") != -1))) {
			return new UniqueViolationException(e.getMessage(), e);
		}
		return new DAOException(e.getMessage(), e);
	}
}
