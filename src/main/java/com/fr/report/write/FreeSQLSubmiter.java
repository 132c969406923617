/*
 * Runs its SQL as one prepared statement on the connection of the superclass.
 * TemplateUtils.renderSQL replaces each ${...} with "?" and collects the values in order, and
 * those values are then bound by position. dbName and sql come from setters or from the Attributes
 * and SQL child elements, and they are written back to those same elements.
 */
package com.fr.report.write;

import com.fr.base.TemplateUtils;
import com.fr.data.TableDataSource;
import com.fr.report.Report;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自由SQL提交: 在指定数据连接上执行模板作者写的SQL, 其中的${参数}按提交时的参数取值, 作为SQL参数传入.
 */
public class FreeSQLSubmiter extends AbstractSubmiter {

	private String dbName;
	private String sql;

	public FreeSQLSubmiter() {
	}

	public String getDBName() {
		return dbName;
	}

	public void setDBName(String dbName) {
		this.dbName = dbName;
	}

	public String getSQL() {
		return sql;
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}

	public void execute(Report report, TableDataSource data, Map parameters) throws Exception {
		try {
			super.execute(report, data, parameters);
		} catch (MismatchException e) {
			return;
		}
		if (StringUtils.isBlank(sql) || getConnection() == null) {
			return;
		}
		List values = new ArrayList();
		// Values are collected in the order their ${...} appear, which is the order of the "?"
		// marks. For example, "WHERE a=${x} AND b='${y}'" becomes "WHERE a=? AND b=?" with the
		// value of x and the text of y.
		PreparedStatement statement = getConnection().prepareStatement(TemplateUtils.renderSQL(sql, createCalculator(report, data, parameters), values));
		try {
			for (int i = 0; i < values.size(); i++) {
				// JDBC parameter indices start at 1, hence i + 1.
				statement.setObject(i + 1, values.get(i));
			}
			statement.execute();
		} finally {
			// Closing in finally releases the statement even when setObject or execute throws.
			statement.close();
		}
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Attributes".equals(tagName)) {
				this.dbName = reader.getAttrAsString("dsName", null);
			} else if ("SQL".equals(tagName)) {
				this.sql = reader.getElementValue();
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("Attributes").attr("dsName", dbName).end();
		// When sql is null no SQL element is written, so reading the XML back leaves sql null.
		if (sql != null) {
			writer.startTAG("SQL").textNode(sql).end();
		}
	}
}
