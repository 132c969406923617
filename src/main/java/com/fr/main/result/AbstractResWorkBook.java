/*
 * Holds a workbook of computed result reports together with the parameters used to run them.
 * Reports are appended in order, and each one is linked back to this book. generateReportPageSet
 * turns each report, by index, into a page set and chains them together. The XML read and write
 * methods add an ExecuteParamMap element after the superclass content. clone gives the copy its
 * own map.
 */
package com.fr.main.result;

import com.fr.base.core.KV;
import com.fr.main.AbstractFineBook;
import com.fr.main.FineBook;
import com.fr.page.pageset.PageSet;
import com.fr.page.pageset.PageSetChain;
import com.fr.page.stable.PaperSetting;
import com.fr.report.Report;
import com.fr.report.ResultReport;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractResWorkBook extends AbstractFineBook implements ResultWorkBook {
	private Map executeParamMap;
	/**
	 * Passed to PageSetChain as its cumulate flag; it stays true unless setCumulatePageNumber
	 * changes it.
	 */
	private boolean cumulatePageNumber = true;
	// Lazily resolved class whose name is written as the report class attribute
	static Class pageRWorkSheetClass;

	protected AbstractResWorkBook(Map parameterMap) {
		super();
		this.executeParamMap = parameterMap;
	}

	protected AbstractResWorkBook(ResultReport result, Map parameterMap) {
		super();
		addReport(result);
		this.executeParamMap = parameterMap;
	}

	public void setCumulatePageNumber(boolean set) {
		cumulatePageNumber = set;
	}

	/**
	 * The two-argument call goes to the superclass directly, so the report is stored with a null
	 * name.
	 */
	protected void addReport(ResultReport report) {
		super.addReport(null, report);
	}

	/**
	 * Appends at the current count, so three existing reports put the new one at index 3.
	 */
	protected void addReport(String name, ResultReport report) {
		super.addReport(getReportCount(), name, report);
	}

	public ResultReport getResultReport(int index) {
		return (ResultReport) super.getReport(index);
	}

	/**
	 * Both casts require a ResultReport and a ResultWorkBook; anything else throws
	 * ClassCastException.
	 */
	protected void setWorkBook(Report report, FineBook book) {
		((ResultReport) report).setResultWorkBook((ResultWorkBook) book);
	}

	public PageSetChain generateReportPageSet(List parms) {
		PageSet[] pagesets = new PageSet[getReportCount()];

		for (int i = 0; i < pagesets.length; i++) {
			// A non-null parms list needs at least one entry per report. Entry i is the paper
			// setting for report i, and a null list gives every report a null setting.
			pagesets[i] = getResultReport(i).generateReportPageSet(parms == null ? null : (PaperSetting) parms.get(i));
		}

		return new PageSetChain(pagesets, cumulatePageNumber);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		if (reader.isChildNode()) {
			if ("ExecuteParamMap".equals(reader.getTagName())) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							KV kv = new KV();
							kv.readXML(reader);

							// The map is created only when the first key-value child arrives, so
							// an empty element leaves a null map null.
							if (executeParamMap == null) {
								executeParamMap = new HashMap(8);
							}
							executeParamMap.put(kv.getKey(), kv.getValue());
						}
					}
				});
			}
		}
	}

	/**
	 * A null map writes nothing at all, while an empty map writes an empty element. Keys are
	 * written through toString.
	 */
	private void writeExecuteParamMapXML(XMLPrintWriter writer) {
		if (executeParamMap != null) {
			writer.startTAG("ExecuteParamMap");
			Iterator ite = executeParamMap.keySet()
					.iterator();
			while (ite.hasNext()) {
				Object key = ite.next();
				KV kv = new KV(key.toString(), executeParamMap.get(key));
				kv.writeXML(writer);
			}
			writer.end();
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writeExecuteParamMapXML(writer);
	}

	/**
	 * Same output as writeXML, except that each report is written by CommonReportWriter.
	 */
	public void writeCommonXML(XMLPrintWriter writer) {
		super.writeXML(writer, CommonReportWriter.INSTANCE);
		writeExecuteParamMapXML(writer);
	}

	private static class CommonReportWriter implements ReportWriter {
		private static CommonReportWriter INSTANCE = new CommonReportWriter();

		/**
		 * The class is resolved on first use and cached in the static field. The report's common
		 * XML goes inside a Report element with class and name attributes.
		 */
		public void writeReport(XMLPrintWriter writer, Report report, String oldName) {
			ResultReport rresult = (ResultReport) report;
			writer.startTAG("Report")
					.attr("class", (pageRWorkSheetClass == null ? pageRWorkSheetClass = AbstractResWorkBook.classForName("com.fr.report.page.PageRWorkSheet") : pageRWorkSheetClass).getName())
					.attr("name", oldName);
			rresult.writeCommonXML(writer);
			writer.end();
		}
	}


	public Object clone() throws CloneNotSupportedException {
		AbstractResWorkBook wb = (AbstractResWorkBook) super.clone();
		if (this.executeParamMap != null) {
			if (this.executeParamMap instanceof FCloneable) {
				wb.executeParamMap = (Map) ((FCloneable) this.executeParamMap).clone();
			} else {
				// The new map shares the original's keys and values but not the map itself, so
				// later puts on either book do not reach the other.
				wb.executeParamMap = new HashMap();
				Iterator it = this.executeParamMap.keySet()
						.iterator();
				while (it.hasNext()) {
					Object key = it.next();
					wb.executeParamMap.put(key, this.executeParamMap.get(key));
				}
			}
		}
		return wb;
	}

	public Map getExecuteParameters() {
		return this.executeParamMap;
	}

	/**
	 * A missing class is rethrown as NoClassDefFoundError, with the lookup failure as its cause.
	 */
	static Class classForName(String string) {
		try
		{
			return Class.forName(string);
		}
		catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex); }
	}
}
