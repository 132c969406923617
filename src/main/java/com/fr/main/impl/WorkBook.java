/*
 * Template workbook: it holds reports and table data through its base class and adds report
 * parameter attributes. Each execute method builds a different kind of result workbook through
 * WorkBookFactory. getParameters merges the template's own parameters with the ones the table data
 * declare, and apply4Parameters uses that list to fill defaults into a caller's map. Reading and
 * writing go through XML, with the parameter attributes stored as a child tag of the book.
 */
package com.fr.main.impl;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.base.io.XMLReadHelper;
import com.fr.main.AbstractFineBook;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.analysis.AnalyWorkBook;
import com.fr.main.form.FormWorkBook;
import com.fr.main.page.PageWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.write.WriteWorkBook;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.TemplateReport;
import com.fr.report.core.expand.WorkBookFactory;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 模板工作簿, 即.cpt文件的内容.
 */
public class WorkBook extends AbstractFineBook implements TemplateWorkBook {

	public static final String XML_TAG = "WorkBook";

	private ReportParameterAttr reportParameterAttr;

	public WorkBook() {
		super();
	}

	/**
	 * Sets the report's owning template workbook. The casts throw ClassCastException unless the
	 * report is a TemplateReport and the book is a TemplateWorkBook.
	 */
	protected void setWorkBook(Report report, FineBook book) {
		((TemplateReport) report).setTemplateWorkBook((TemplateWorkBook) book);
	}

	//----------------------------------------------------------------
	// 报表
	//----------------------------------------------------------------

	public void addReport(TemplateReport report) {
		super.addReport(null, report);
	}

	public void addReport(String name, TemplateReport report) {
		super.addReport(name, report);
	}

	public void setReport(int index, TemplateReport report) {
		super.setReport(index, null, report);
	}

	public void setReport(int index, String name, TemplateReport report) {
		super.setReport(index, name, report);
	}

	public TemplateReport getTemplateReport(int index) {
		return (TemplateReport) getReport(index);
	}

	public int getReportIndex(TemplateReport report) {
		return indexOfReport(report);
	}

	public ECReport getElementCaseReport(int index) {
		Report report = getReport(index);
		// Returns null instead of throwing when the report at that index is of another type.
		return report instanceof ECReport ? (ECReport) report : null;
	}

	public WorkSheet getTemplateElementCaseReport(int index) {
		Report report = getReport(index);
		return report instanceof WorkSheet ? (WorkSheet) report : null;
	}

	//----------------------------------------------------------------
	// 参数
	//----------------------------------------------------------------

	public ReportParameterAttr getReportParameterAttr() {
		return reportParameterAttr;
	}

	public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
		this.reportParameterAttr = reportParameterAttr;
	}

	/**
	 * 模板参数在前, 之后是数据集中同名参数以外的参数.
	 */
	public Parameter[] getParameters() {
		// names holds upper-cased names, so duplicates are found regardless of case. The first
		// parameter with a given name wins, so template parameters take precedence over table data
		// parameters.
		List list = new ArrayList();
		List names = new ArrayList();
		if (reportParameterAttr != null) {
			Parameter[] ps = reportParameterAttr.getParameters();
			for (int i = 0; i < ps.length; i++) {
				addParameter(list, names, ps[i]);
			}
		}
		// Table data list their parameters through a calculator that carries this book as its
		// TableDataSource attribute.
		Calculator cal = Calculator.createCalculator();
		cal.setAttribute(com.fr.data.TableDataSource.class, this);
		for (Iterator it = getTableDataNameIterator(); it.hasNext(); ) {
			TableData tableData = getTableData((String) it.next());
			// Names whose table data lookup returns null are skipped.
			if (tableData == null) {
				continue;
			}
			Parameter[] ps = tableData.getParameters(cal);
			for (int i = 0; ps != null && i < ps.length; i++) {
				addParameter(list, names, ps[i]);
			}
		}
		return (Parameter[]) list.toArray(new Parameter[list.size()]);
	}

	/**
	 * Parameters with a null name are dropped. For example, adding a and then A keeps only the
	 * first one, and names then holds A.
	 */
	private static void addParameter(List list, List names, Parameter p) {
		if (p == null || p.getName() == null) {
			return;
		}
		String name = p.getName().toUpperCase();
		if (!names.contains(name)) {
			names.add(name);
			list.add(p);
		}
	}

	/**
	 * 参数表里没有的参数(名字不分大小写)放入它的默认值.
	 */
	public void apply4Parameters(Map parameterMap) {
		if (parameterMap == null) {
			return;
		}
		// Keys are compared upper-cased, so a key userid keeps a parameter named UserId from being
		// defaulted. Null keys are ignored.
		List keys = new ArrayList();
		for (Iterator it = parameterMap.keySet().iterator(); it.hasNext(); ) {
			Object key = it.next();
			if (key != null) {
				keys.add(key.toString().toUpperCase());
			}
		}
		Parameter[] ps = getParameters();
		for (int i = 0; i < ps.length; i++) {
			if (!keys.contains(ps[i].getName().toUpperCase())) {
				// The default is stored under the parameter's own spelling of its name.
				parameterMap.put(ps[i].getName(), ps[i].getValue());
			}
		}
	}

	//----------------------------------------------------------------
	// 执行
	//----------------------------------------------------------------

	public PageWorkBook execute(Map parameterMap) {
		// Every execute call creates a fresh factory for this book and the given map.
		return new WorkBookFactory(this, parameterMap).buildPageWorkBook();
	}

	public WriteWorkBook execute4Write(Map parameterMap) {
		return new WorkBookFactory(this, parameterMap).buildWriteWorkBook();
	}

	public FormWorkBook execute4Form(Map parameterMap) {
		return new WorkBookFactory(this, parameterMap).buildFormWorkBook();
	}

	public AnalyWorkBook execute4Analysis(Map parameterMap) {
		return new WorkBookFactory(this, parameterMap).buildAnalyWorkBook();
	}

	public AnalyWorkBook execute4Edit(Map parameterMap) {
		// Edit mode builds a result analysis workbook, not the plain analysis one.
		return new WorkBookFactory(this, parameterMap).buildResultAnalyWorkBook();
	}

	//----------------------------------------------------------------
	// 文件
	//----------------------------------------------------------------

	public String openTag() {
		return XML_TAG;
	}

	public void mainContentWriteXML(XMLPrintWriter writer) {
		// The version attribute is written before the workbook's content.
		writeVersionAttr(writer);
		writeXML(writer);
	}

	/**
	 * 根标签不是WorkBook时只记下来, 照样读.
	 */
	public void readStream(InputStream in) throws Exception {
		// The stream is read as UTF-8. If no reader is created, the method returns and leaves the
		// book unchanged.
		XMLableReader reader = XMLReadHelper.createXMLableReader(in, "UTF-8");
		if (reader == null) {
			return;
		}
		if (!XML_TAG.equals(reader.getTagName())) {
			FRContext.getLogger().info("nodeName[" + reader.getTagName() + "] does not match as " + XML_TAG + ", might not read success");
		}
		reader.readXMLObject(this);
		reader.close();
	}

	public void readXML(XMLableReader reader) {
		// The base class handles its own tags first; this method then picks up a
		// ReportParameterAttr child into a new attribute object.
		super.readXML(reader);
		if (reader.isChildNode() && "ReportParameterAttr".equals(reader.getTagName())) {
			ReportParameterAttr attr = new ReportParameterAttr();
			reader.readXMLObject(attr);
			this.setReportParameterAttr(attr);
		}
	}

	protected void writeBookAttrXML(XMLPrintWriter writer) {
		// The tag is written only when attributes are set, so a book without them reads back with
		// null.
		if (reportParameterAttr != null) {
			writer.startTAG("ReportParameterAttr");
			reportParameterAttr.writeXML(writer);
			writer.end();
		}
	}

	public Object clone() throws CloneNotSupportedException {
		WorkBook cloned = (WorkBook) super.clone();
		if (reportParameterAttr != null) {
			// The copy gets its own parameter attributes, so editing the clone leaves this book's
			// attributes alone.
			cloned.reportParameterAttr = (ReportParameterAttr) reportParameterAttr.clone();
		}
		return cloned;
	}

	public boolean equals(Object obj) {
		// Two books are equal only if both the base class state and the parameter attributes
		// match.
		return obj instanceof WorkBook && super.equals(obj)
				&& com.fr.general.ComparatorUtils.equals(reportParameterAttr, ((WorkBook) obj).reportParameterAttr);
	}
}
