/*
 * Submits filled-in report values through a DBManipulation. execute first lets the superclass
 * check the submit condition and treats a MismatchException as "do not submit". It then runs the
 * DML config with the submitter's connection and a calculator built from the report, data and
 * parameters. The same manipulation is what readXML, readOldXML and writeXML persist, and clone
 * gives the copy its own clone of it.
 */
package com.fr.report.write;

import com.fr.data.TableDataSource;
import com.fr.report.Report;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DBManipulation;

import java.util.Map;

/**
 * 内置SQL提交: 按数据库操作设置(DMLConfig)把填报的值写入数据库.
 */
public class BuiltInSQLSubmiter extends AbstractSubmiter {

	private DBManipulation dbManipulation = new DBManipulation();

	public BuiltInSQLSubmiter() {
	}

	public DBManipulation getDBManipulation() {
		return dbManipulation;
	}

	public void setDBManipulation(DBManipulation dbManipulation) {
		this.dbManipulation = dbManipulation;
	}

	/**
	 * Runs the DML config over the report's rows on the connection that ReportWriteAttr set; does
	 * nothing when the submit condition does not hold or there is no config.
	 */
	public void execute(Report report, TableDataSource data, Map parameters) throws Exception {
		try {
			// A MismatchException here means the condition was false, so returning skips the write
			// without failing the submit.
			super.execute(report, data, parameters);
		} catch (MismatchException e) {
			return;
		}
		// A null manipulation, which setDBManipulation allows, or one without a DML config leaves
		// nothing to run.
		if (dbManipulation == null || dbManipulation.getDmlConfig() == null) {
			return;
		}
		dbManipulation.getDmlConfig().execute(getConnection(), createCalculator(report, data, parameters));
	}

	/**
	 * 读取老版本的WriteSQLAttr, InsertAttr标签
	 */
	public void readOldXML(XMLableReader reader) {
		reader.readXMLObject(dbManipulation);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Child nodes go to the manipulation after the superclass has read the element.
		if (reader.isChildNode()) {
			dbManipulation.readXML(reader);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// A null manipulation writes nothing, so only the superclass part is saved.
		if (dbManipulation != null) {
			dbManipulation.writeXML(writer);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		BuiltInSQLSubmiter cloned = (BuiltInSQLSubmiter) super.clone();
		if (dbManipulation != null) {
			cloned.dbManipulation = (DBManipulation) dbManipulation.clone();
		}
		return cloned;
	}
}
