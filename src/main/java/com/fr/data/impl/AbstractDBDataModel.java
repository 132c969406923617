package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.data.AbstractDataModel;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;
import com.fr.data.util.function.DataFunction;
import com.fr.general.data.TableDataException;
import com.fr.stable.StringUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据库查询的数据集. 第一次用到时执行查询, 之后按需要逐行读取结果集;
 * 结果集读完(checkRowOver)后释放连接, 已读的行由子类缓存.
 */
public abstract class AbstractDBDataModel extends AbstractDataModel {
	protected Connection database;
	protected String sql;

	protected transient java.sql.Connection connection;
	protected transient Statement statement;
	protected transient ResultSet resultSet;
	protected transient ColumnInformation[] columnInformations;
	protected transient Dialect dialect;

	/** 结果集中已经读过的行数 */
	private int cursorRow = 0;
	private boolean checkRowOver = false;
	/** 共享本数据集的包装 */
	private List sharedModels = new ArrayList();

	public AbstractDBDataModel(Connection database, String sql) {
		this.database = database;
		this.sql = sql;
	}

	/**
	 * 执行查询之后, 由子类准备缓存
	 */
	protected abstract void initRowValueStatus();

	/**
	 * 需要时建立连接并执行查询
	 */
	protected synchronized void initConnectionAndResultSet() throws TableDataException {
		if (resultSet != null || columnInformations != null) {
			return;
		}
		try {
			connection = database.createConnection();
			dialect = DialectFactory.generateDialect(connection);
			statement = connection.createStatement();
			if (dialect.getFetchSize() > 0) {
				statement.setFetchSize(dialect.getFetchSize());
			}
			resultSet = statement.executeQuery(sql);
			ResultSetMetaData meta = resultSet.getMetaData();
			int count = meta.getColumnCount();
			columnInformations = new ColumnInformation[count];
			for (int i = 0; i < count; i++) {
				String name = meta.getColumnLabel(i + 1);
				if (StringUtils.isEmpty(name)) {
					name = meta.getColumnName(i + 1);
				}
				columnInformations[i] = new ColumnInformation(name, meta.getColumnType(i + 1), meta.getColumnTypeName(i + 1));
			}
		} catch (Exception e) {
			releaseConnection();
			checkRowOver = true;
			throw new TableDataException(e.getMessage(), e);
		}
		initRowValueStatus();
	}

	public int getColumnCount() throws TableDataException {
		initConnectionAndResultSet();
		return columnInformations.length;
	}

	public String getColumnName(int columnIndex) throws TableDataException {
		initConnectionAndResultSet();
		return columnInformations[columnIndex].getColumnName();
	}

	public boolean isCheckRowOver() {
		return checkRowOver;
	}

	public void setCheckRowOverState(boolean checkRowOver) {
		this.checkRowOver = checkRowOver;
	}

	/**
	 * 从当前位置继续读结果集, 每个值交给监听器; 监听器要求停止或结果集读完时返回.
	 * 读完时释放连接.
	 */
	protected synchronized void iterateResultSet(TarRowIndexIterateResultSetListener listener) throws Exception {
		initConnectionAndResultSet();
		listener.init();
		if (checkRowOver || resultSet == null) {
			listener.afterIterator();
			return;
		}
		boolean correct = StringUtils.isNotBlank(database.getOriginalCharsetName());
		SQLTypeHandlerFactory handlers = dialect.buildSQLTypeHandlerFactory();
		boolean stopped = false;
		while (resultSet.next()) {
			int row = cursorRow++;
			if (listener.beforeGetValuesbyRowIndex(row)) {
				for (int col = 0; col < columnInformations.length; col++) {
					try {
						int type = columnInformations[col].getColumnType();
						Object value = DataUtils.getResultSetObject(resultSet, type, col + 1, database.getOriginalCharsetName(),
								database.getNewCharsetName(), dialect, handlers.getTypeHandler(new Integer(type)), correct);
						listener.afterGetValueByColumnRowIndex(value, col);
					} catch (SQLException e) {
						listener.exceptionOnGetValueByColumnRowIndex(col);
					}
				}
			}
			if (listener.afterGetValuesByRowIndex()) {
				stopped = true;
				break;
			}
		}
		if (!stopped) {
			checkRowOver = true;
			releaseConnection();
		}
		listener.afterIterator();
	}

	/**
	 * 按列分组(相同的值一组): 每列一个GroupColumnMap, 键是上级各列的组值连成的位置串.
	 * 例: 第0列有A, B两组, 第1列在A下的组x的位置串是"A"; firstCustomGrouper之后的列不再加长位置串.
	 * @param columns 各列在数据集中的序号
	 * @param firstCustomGrouper 位置串加长到的最后一列, -1表示每列都加长
	 * @param groupers 各列的分组器
	 */
	public Object[] iterateResultSet4Group(int[] columns, int firstCustomGrouper, Grouper[] groupers) throws TableDataException {
		GroupColumnMap[] maps = new GroupColumnMap[columns.length];
		for (int i = 0; i < maps.length; i++) {
			maps[i] = new GroupColumnMap();
		}
		for (int row = 0; hasRow(row); row++) {
			String pos = "";
			for (int c = 0; c < columns.length; c++) {
				Object value = getValueAt(row, columns[c]);
				if (value == null) {
					value = com.fr.stable.Primitive.NULL;
				}
				DataFunction function = groupers == null || groupers[c] == null ? null : groupers[c].getSummaryFunction();
				if (function != null) {
					// A summary column sums the values of its parent group into one group.
					function.cal_when_traverse_result(maps[c].getOrCreate(pos), value);
				} else {
					maps[c].getOrCreate(pos).getGroup(value).addRow(row);
				}
				if (firstCustomGrouper == -1 || c <= firstCustomGrouper) {
					pos = c == 0 ? value.toString() : pos + '\u0001' + value.toString();
				}
			}
		}
		for (int c = 0; c < columns.length; c++) {
			DataFunction function = groupers == null || groupers[c] == null ? null : groupers[c].getSummaryFunction();
			for (Iterator it = function == null ? null : maps[c].listIterator(); it != null && it.hasNext(); ) {
				function.cal_after_traverse_result((GroupList) it.next());
			}
		}
		return maps;
	}

	/**
	 * 用count(*)取得行数, 不能取得时为-1
	 */
	public int shortcutGetRowCount() {
		java.sql.Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = database.createConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT COUNT(*) FROM (" + sql + ") FR_COUNT_T");
			return rs.next() ? rs.getInt(1) : -1;
		} catch (Exception e) {
			return -1;
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}
	}

	/**
	 * 关闭结果集, 语句与连接
	 */
	public synchronized void releaseConnection() {
		DBUtils.closeResultSet(resultSet);
		DBUtils.closeStatement(statement);
		DBUtils.closeConnection(connection);
		resultSet = null;
		statement = null;
		connection = null;
	}

	/**
	 * 增加一个共享本数据集的包装
	 */
	public synchronized void register(SharedDBDataModel shared) {
		if (!sharedModels.contains(shared)) {
			sharedModels.add(shared);
		}
	}

	public synchronized void unregister(SharedDBDataModel shared) {
		sharedModels.remove(shared);
	}

	/**
	 * 没有包装在使用时释放
	 * @return 是否释放了
	 */
	public synchronized boolean tryDestroy() {
		if (!sharedModels.isEmpty()) {
			return false;
		}
		try {
			release();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return true;
	}

	public synchronized void release() throws SQLException {
		releaseConnection();
	}
}
