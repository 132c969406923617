/*
 * Contract for the per-database differences the data layer relies on: quoting identifiers and
 * tables, type names in table definitions, identity keys, paging, foreign keys, and reading
 * tables, columns and stored procedures from a live connection. DialectFactory picks the
 * implementation and AbstractDialect supplies the standard-SQL defaults.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;

import java.sql.Connection;
import java.util.List;

/**
 * 数据库方言: 每种数据库在标识符引用, 类型名, 自增主键, 分页, 外键与元数据读取上的差异.
 */
public interface Dialect {

	/**
	 * 列名转成SQL中的写法(加引号)
	 */
	public String column2SQL(String columnName);

	/**
	 * Where子句中列名的写法
	 * @param columnName 列名
	 * @param columnType 列类型
	 */
	public String column2SQL4WhereSQL(String columnName, int columnType);

	/**
	 * 表转成SQL中的写法(带schema)
	 */
	public String table2SQL(Table table);

	/**
	 * 列类型转成建表语句中的类型
	 * @param sqlType java.sql.Types
	 * @param length 长度, 例如 "10" 或 "10,2"
	 */
	public String columnType2SQL(int sqlType, String length);

	/**
	 * 自增主键: 返回建表语句中主键列的定义(或原样返回)
	 */
	public String createSequence(Connection conn, String table, String pkName, String tableSQL);

	/**
	 * 建表之后需要的触发器(只有用序列实现自增的数据库需要)
	 */
	public void createTrigger(Connection conn);

	/**
	 * 取得刚插入行的自增值的SQL
	 */
	public String getIdentitySelectString(String table, String column, int type) throws Exception;

	/**
	 * Must be true before getLimitString is called; the default implementation throws from
	 * getLimitString.
	 */
	public boolean supportsLimitOffset();

	public String getLimitString(String querySelect, int offset, int limit);

	/**
	 * Class name of the Quartz JDBC delegate suited to this database; the default is the standard
	 * delegate.
	 */
	public String quartzDelegateClass();

	public String defaultValidationQuery(Connection conn);

	public boolean supportsCascadeDelete();

	/**
	 * 跟在"alter table t"之后的外键约束
	 */
	public String buildForeignKeyString(String fkName, String[] columnNames, String referenceTableName,
			String[] referenceColumnName, boolean cascadeDelete);

	/**
	 * Parameters in declaration order; the default implementation leaves out return and result
	 * columns.
	 */
	public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String procedureName, String procedureCatalog);

	public String getStoreProcedureText(Connection conn, String procedureName);

	public String getTableCommentName(Connection conn, String tableName, String catalog);

	/**
	 * 表的字段信息, 每个字段一个Map: column_name, column_type, column_comment
	 */
	public List getTableFieldsInfor(Connection conn, String tableName, String type);

	/**
	 * With containsSysTable false the default listing is limited to plain tables.
	 */
	public TableProcedure[] getTableProcedure(Connection conn, String catalog, boolean containsSysTable) throws Exception;

	public SQLTypeHandlerFactory buildSQLTypeHandlerFactory();

	public int getFetchSize();

	public boolean isYearData(Connection conn, int type, Table table, String columnName);
}
