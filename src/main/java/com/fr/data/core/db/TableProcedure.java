/*
 * Identifies a table, view or procedure by schema, name and type, keeping the dialect that listed
 * it.
 */
package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;

/**
 * 数据库中的表, 视图或存储过程: 模式名, 名字与类型("TABLE", "VIEW", "PROCEDURE").
 */
public class TableProcedure {
	private String schema;
	private String name;
	private String type;
	/**
	 * Transient, so the dialect is not serialized and is null after deserialization.
	 */
	private transient Dialect dialect;

	public TableProcedure(String schema, String name, String type, Dialect dialect) {
		this.schema = schema;
		this.name = name;
		this.type = type;
		this.dialect = dialect;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public Dialect getDialect() {
		return dialect;
	}

	public boolean equals(Object obj) {
		return obj instanceof TableProcedure && ComparatorUtils.equals(schema, ((TableProcedure) obj).schema)
				&& ComparatorUtils.equals(name, ((TableProcedure) obj).name)
				&& ComparatorUtils.equals(type, ((TableProcedure) obj).type);
	}

	public int hashCode() {
		// Only name and schema are hashed, which stays consistent with equals.
		return (name == null ? 0 : name.hashCode()) + (schema == null ? 0 : schema.hashCode() * 31);
	}

	public String toString() {
		// E.g. schema dbo and name orders print as dbo.orders; a blank schema prints just the
		// name.
		return StringUtils.isBlank(schema) ? name : schema + "." + name;
	}
}
