/*
 * Keeps a workbook's sheets in two parallel lists, report objects and names, where index i in each
 * belongs to the same sheet; every add, set and remove touches both lists at the same index so the
 * pairs stay aligned. Each report that enters the lists is first attached to this book through the
 * subclass's setWorkBook. readXML clears the reports on the root's attribute pass, then rebuilds
 * them one Report child at a time. writeXML writes the superclass content, the reports in order,
 * the attributes and the shared style list. clone deep-copies the reports and attaches each copy
 * to the new book.
 */
package com.fr.main;

import com.fr.base.FRContext;
import com.fr.base.io.IOFile;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.result.ReportWriter;
import com.fr.report.Report;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLVersion;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;
import com.fr.xml.SynchronizedStyleList;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作簿的公共实现: 有名字的报表列表, 网页属性, 导出属性, 以及它们的XML.
 * 每张报表写成 &lt;Report class="报表类" name="名字"&gt;, 读的时候按类名创建,
 * 先挂到工作簿上再读内容(模板报表读内容时要用到工作簿).
 */
public abstract class AbstractFineBook extends IOFile implements FineBook {

	/**
	 * Names, parallel to reportList. Duplicate names are not refused here.
	 */
	private List reportNameList = new ArrayList();
	/**
	 * Report objects in sheet order; addReport and setReport return early on null, so they never
	 * put a null here.
	 */
	private List reportList = new ArrayList();
	private ReportWebAttr reportWebAttr;
	private ReportExportAttr reportExportAttr;

	protected AbstractFineBook() {
		super();
	}

	/**
	 * 把报表挂到工作簿上
	 */
	protected abstract void setWorkBook(Report report, FineBook book);

	/**
	 * 文件的主体内容
	 */
	public abstract void mainContentWriteXML(XMLPrintWriter writer);

	protected void mainContent(XMLPrintWriter writer) {
		mainContentWriteXML(writer);
	}

	//----------------------------------------------------------------
	// 报表
	//----------------------------------------------------------------

	public int getReportCount() {
		return reportList.size();
	}

	public Report getReport(int index) {
		// An out-of-range index gives null instead of throwing, unlike setReportName and
		// removeReport, where the List throws.
		if (index < 0 || index >= reportList.size()) {
			return null;
		}
		return (Report) reportList.get(index);
	}

	public String getReportName(int index) {
		if (index < 0 || index >= reportNameList.size()) {
			return null;
		}
		return (String) reportNameList.get(index);
	}

	public void setReportName(int index, String name) {
		reportNameList.set(index, name);
	}

	/**
	 * @return 没有时为-1
	 */
	protected int indexOfReport(Report report) {
		for (int i = 0; i < reportList.size(); i++) {
			// Compares by identity, so an equal but distinct report is not found.
			if (reportList.get(i) == report) {
				return i;
			}
		}
		return -1;
	}

	protected void addReport(String name, Report report) {
		addReport(getReportCount(), name, report);
	}

	/**
	 * 没有名字时取"sheet"加序号(从1开始), 与已有名字重复时序号往后加.
	 */
	protected void addReport(int index, String name, Report report) {
		// A null report is ignored, leaving both lists unchanged.
		if (report == null) {
			return;
		}
		if (StringUtils.isBlank(name)) {
			// Example: inserting at index 1 tries "sheet2"; if "sheet2" and "sheet3" are taken,
			// the name becomes "sheet4".
			name = createReportName(index + 1);
		}
		setWorkBook(report, this);
		// Both lists take the same index, which may run from 0 to getReportCount() inclusive; a
		// larger index throws here after setWorkBook has already run.
		reportList.add(index, report);
		reportNameList.add(index, name);
	}

	private String createReportName(int start) {
		int i = start;
		while (reportNameList.contains("sheet" + i)) {
			i++;
		}
		return "sheet" + i;
	}

	protected void setReport(int index, String name, Report report) {
		if (report == null) {
			return;
		}
		setWorkBook(report, this);
		reportList.set(index, report);
		// A null name keeps the name already at that index.
		if (name != null) {
			reportNameList.set(index, name);
		}
	}

	public void removeReport(int index) {
		// An out-of-range index throws from the List.
		reportList.remove(index);
		reportNameList.remove(index);
	}

	public void removeReport(String name) {
		// indexOf uses equals, so when names repeat only the first matching sheet is removed.
		int index = reportNameList.indexOf(name);
		if (index >= 0) {
			removeReport(index);
		}
	}

	public void removeReports() {
		reportList.clear();
		reportNameList.clear();
	}

	public boolean isElementCaseBook() {
		// An empty book counts as true.
		for (int i = 0; i < reportList.size(); i++) {
			if (!((Report) reportList.get(i)).isElementCaseReport()) {
				return false;
			}
		}
		return true;
	}

	//----------------------------------------------------------------
	// 属性
	//----------------------------------------------------------------

	public ReportWebAttr getReportWebAttr() {
		return reportWebAttr;
	}

	public void setReportWebAttr(ReportWebAttr reportWebAttr) {
		this.reportWebAttr = reportWebAttr;
	}

	public ReportExportAttr getReportExportAttr() {
		return reportExportAttr;
	}

	public void setReportExportAttr(ReportExportAttr reportExportAttr) {
		this.reportExportAttr = reportExportAttr;
	}

	//----------------------------------------------------------------
	// XML
	//----------------------------------------------------------------

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String version = reader.getAttrAsString("xmlVersion", null);
			if (version != null) {
				// The version is set on the reader before any child is read, so later reads can
				// follow it.
				reader.setXmlVersionByString(version);
			}
			// 重新读时原有的报表不要
			removeReports();
			return;
		}
		// Every child pass goes to the superclass first, so its tags are read there; the tags
		// below are then matched by name.
		super.readXML(reader);
		if (!reader.isChildNode()) {
			return;
		}
		String tagName = reader.getTagName();
		if ("Report".equals(tagName)) {
			readReport(reader);
		} else if ("ReportWebAttr".equals(tagName)) {
			ReportWebAttr attr = new ReportWebAttr();
			reader.readXMLObject(attr);
			setReportWebAttr(attr);
		} else if ("ReportExportAttr".equals(tagName)) {
			ReportExportAttr attr = new ReportExportAttr();
			reader.readXMLObject(attr);
			setReportExportAttr(attr);
		} else if ("StyleList".equals(tagName)) {
			// Styles go into the shared list from SynchronizedStyleList, not into a field of this
			// book.
			SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
		} else if ("DesignerVersion".equals(tagName) || "PreviewType".equals(tagName)) {
			readExtra(reader);
		}
	}

	/**
	 * 类名找不到或者不能创建时记下错误, 跳过这张报表.
	 */
	private void readReport(XMLableReader reader) {
		// A Report element without a class attribute is skipped without a log entry.
		String className = reader.getAttrAsString("class", null);
		String name = reader.getAttrAsString("name", null);
		if (className == null) {
			return;
		}
		Report report;
		try {
			// The report is built with its no-argument constructor; any failure, such as an
			// unknown class or a failed cast, is logged and only this sheet is skipped.
			report = (Report) GeneralUtils.classForName(className).newInstance();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return;
		}
		setWorkBook(report, this);
		reader.readXMLObject(report);
		// addReport attaches the report again and appends it; a null or blank name becomes a
		// generated "sheetN".
		addReport(name, report);
	}

	public void writeXML(XMLPrintWriter writer) {
		writeXML(writer, DefaultReportWriter.INSTANCE);
	}

	/**
	 * 数据集, 每张报表, 网页与导出属性, 最后是单元格用到的样式表.
	 */
	protected void writeXML(XMLPrintWriter writer, ReportWriter reportWriter) {
		super.writeXML(writer);
		// Reports are written in list order, so reading them back appends them in the same order
		// and restores their indices.
		for (int i = 0; i < getReportCount(); i++) {
			reportWriter.writeReport(writer, getReport(i), getReportName(i));
		}
		if (reportWebAttr != null) {
			writer.startTAG("ReportWebAttr");
			reportWebAttr.writeXML(writer);
			writer.end();
		}
		if (reportExportAttr != null) {
			writer.startTAG("ReportExportAttr");
			reportExportAttr.writeXML(writer);
			writer.end();
		}
		// Subclass attributes come after the export attributes and before the style list.
		writeBookAttrXML(writer);
		SynchronizedStyleList.getSynchronizedStyleList().xmlizeStyleList(writer);
	}

	/**
	 * 子类在样式表之前写出自己的属性
	 */
	protected void writeBookAttrXML(XMLPrintWriter writer) {
	}

	/**
	 * 根标签的版本属性, 读的时候按它兼容旧文件
	 */
	protected void writeVersionAttr(XMLPrintWriter writer) {
		writer.attr("xmlVersion", String.valueOf(XMLVersion.CURRENT_XML_VERSION));
	}

	public Object clone() throws CloneNotSupportedException {
		// super.clone is shallow, so the copy would share both lists; they are replaced below.
		AbstractFineBook book = (AbstractFineBook) super.clone();
		// Names are Strings, so copying the list is enough.
		book.reportNameList = new ArrayList(reportNameList);
		book.reportList = new ArrayList();
		for (int i = 0; i < reportList.size(); i++) {
			Report report = (Report) ((Report) reportList.get(i)).clone();
			// Each cloned report is attached to the new book, not to the original.
			book.setWorkBook(report, book);
			book.reportList.add(report);
		}
		if (reportWebAttr != null) {
			book.reportWebAttr = (ReportWebAttr) reportWebAttr.clone();
		}
		if (reportExportAttr != null) {
			book.reportExportAttr = (ReportExportAttr) reportExportAttr.clone();
		}
		return book;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof AbstractFineBook) || !super.equals(obj)) {
			return false;
		}
		AbstractFineBook o = (AbstractFineBook) obj;
		// Sheet order counts: the same reports in a different order make the books unequal.
		return ComparatorUtils.equals(reportNameList, o.reportNameList)
				&& ComparatorUtils.equals(reportList, o.reportList)
				&& ComparatorUtils.equals(reportWebAttr, o.reportWebAttr)
				&& ComparatorUtils.equals(reportExportAttr, o.reportExportAttr);
	}

	public int hashCode() {
		// Only the names feed the hash, so books that differ only in reports or attributes share a
		// hash value.
		return reportNameList.hashCode();
	}

	/**
	 * 模板报表写出全部内容
	 */
	private static class DefaultReportWriter implements ReportWriter {
		private static final DefaultReportWriter INSTANCE = new DefaultReportWriter();

		public void writeReport(XMLPrintWriter writer, Report report, String name) {
			// readReport uses the class attribute to create the report again and the name
			// attribute to restore its sheet name.
			writer.startTAG("Report").attr("class", report.getClass().getName()).attr("name", name);
			report.writeXML(writer);
			writer.end();
		}
	}
}
