package com.fr.report.write;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataXMLUtils;
import com.fr.general.data.Condition;
import com.fr.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DMLReport;

import java.sql.Connection;
import java.util.Map;

/**
 * 提交器的基类: 可以带一个提交条件, 条件不满足时execute抛出MismatchException, 子类就不再提交.
 */
public abstract class AbstractSubmiter implements Submiter {

	private Condition condition;
	private Connection connection;

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * A calculator for submitting the report: the report as DMLReport and Report, the data source,
	 * and the parameters as a name space.
	 */
	protected Calculator createCalculator(Report report, TableDataSource data, Map parameters) {
		Calculator c = Calculator.createCalculator();
		// The report is stored under both the DMLReport and the Report key, so a lookup by either
		// class finds it.
		c.setAttribute(DMLReport.class, report);
		c.setAttribute(Report.class, report);
		c.setAttribute(TableDataSource.class, data);
		// Parameters are pushed last and are therefore asked first, ahead of the built-in and data
		// set name spaces.
		c.pushNameSpace(ParameterMapNameSpace.create(parameters));
		return c;
	}

	/**
	 * Checks the submit condition; subclasses submit after this returns.
	 *
	 * @throws MismatchException when there is a condition and it evaluates to false
	 */
	public void execute(Report report, TableDataSource data, Map parameters) throws Exception {
		// A null condition always lets the submit go ahead. Subclasses build a separate calculator
		// for the submit itself, so nothing set on this one carries over.
		if (condition != null && !condition.eval(null, createCalculator(report, data, parameters))) {
			throw new MismatchException();
		}
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection conn) {
		this.connection = conn;
	}

	public void readXML(XMLableReader reader) {
		// Only a Condition child is read here; other child tags are left to subclasses.
		if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
			this.condition = DataXMLUtils.readCondition(reader);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (condition != null) {
			// Nothing is written without a condition, and readXML then leaves condition null.
			DataXMLUtils.writeXMLCondition(writer, condition);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: the clone shares the condition and connection objects with this submitter.
		return super.clone();
	}
}
