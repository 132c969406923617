/*
 * A value object naming a table by an optional schema and a name. It renders itself for SQL
 * through Dialect.table2SQL and reads and writes itself as a Table XML element with schema and
 * name attributes. It compares and hashes by both fields.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 数据库中的表: 模式名与表名.
 */
public class Table implements XMLable, Serializable {
	private String schema;
	private String name;

	public Table() {
	}

	/**
	 * The schema is left null, so toString gives just the name.
	 */
	public Table(String name) {
		this(null, name);
	}

	public Table(String schema, String name) {
		this.schema = schema;
		this.name = name;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	/**
	 * 方言中的写法, 例如 "SCHEMA"."T"
	 */
	public String toStatementSQLString(Dialect dialect) {
		// A null dialect falls back to the factory default.
		if (dialect == null) {
			dialect = DialectFactory.getDefaultDialect();
		}
		return dialect.table2SQL(this);
	}

	public void readXML(XMLableReader reader) {
		// Attributes are read only while the reader is on attributes; a missing attribute sets the
		// field to null, replacing any earlier value.
		if (reader.isAttr()) {
			schema = reader.getAttrAsString("schema", null);
			name = reader.getAttrAsString("name", null);
		}
	}

	/**
	 * 例: &lt;Table schema="S" name="T"/&gt;
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Table");
		// Null fields are not written, so readXML restores them as null and the round trip keeps
		// both fields.
		if (schema != null) {
			writer.attr("schema", schema);
		}
		if (name != null) {
			writer.attr("name", name);
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		// Two Tables are equal when both the schema and the name match under
		// ComparatorUtils.equals; hashCode uses the same two fields.
		return obj instanceof Table && ComparatorUtils.equals(schema, ((Table) obj).schema)
				&& ComparatorUtils.equals(name, ((Table) obj).name);
	}

	public int hashCode() {
		// Example: schema null and name "T" give "T".hashCode(); both null give 0.
		return (schema == null ? 0 : schema.hashCode() * 31) + (name == null ? 0 : name.hashCode());
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * schema.name, 没有schema时只是表名
	 */
	public String toString() {
		// Example: ("S", "T") gives "S.T" and (null, "T") gives "T"; with a blank schema and a
		// null name, the result is null.
		return StringUtils.isBlank(schema) ? name : schema + "." + name;
	}
}
