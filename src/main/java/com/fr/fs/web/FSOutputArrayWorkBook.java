/*
 * Template workbook that merges several already generated page files into one result. execute
 * decodes each path, reads the file into its own PageRWorkBook, and copies every page report into
 * one workbook built from the given parameter map. Most other TemplateWorkBook methods throw
 * UnsupportedOperationException, so the class is only usable for execution. getReportCount returns
 * 0 and isElementCaseBook returns false.
 */
package com.fr.fs.web;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.TemplateWorkBook;
import com.fr.main.analysis.AnalyWorkBook;
import com.fr.main.form.FormWorkBook;
import com.fr.main.page.PageRWorkBook;
import com.fr.main.page.PageWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.write.WriteWorkBook;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.CodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Map;

public class FSOutputArrayWorkBook implements TemplateWorkBook {
	/**
	 * Holds the encoded paths in the order the reports are merged. The caller's array is stored as
	 * is, not copied.
	 */
	String[] paths;
	public FSOutputArrayWorkBook(String[] paths){
        this.paths = paths;
    }

	/**
	 * 返回页面执行结果.
	 * 
	 * @param map
	 *            参数.
	 * @return 页面执行结果.
	 */
	public PageWorkBook execute(Map map) {
		PageRWorkBook pwb = new PageRWorkBook(map);
		for (int i = 0; i < paths.length; i++) {
			try{
				// Paths are decoded only to open the file; the encoded string is still used in the
				// report names below.
				File f = new File(CodeUtils.decodeText(paths[i]));
				PageRWorkBook tmp = new PageRWorkBook();
				FileInputStream in = new FileInputStream(f);
				try {
					tmp.readStream(in);
				} finally {
					// Closing in finally releases the file even when readStream throws.
					in.close();
				}
				for(int j = 0; j < tmp.getReportCount(); j++){
					// Report names are the encoded path plus the report index; for example, path
					// "a" with two reports gives "a0" and "a1".
					pwb.addReport(paths[i] + j, tmp.getPageReport(j));
				}
			}catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		return pwb;
	}

	/**
	 * clone.
	 * 
	 * @return 复制后的对象.
	 * @throws CloneNotSupportedException
	 *             如果发生不支持Clone异常.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getReportName(int index) {
		throw new UnsupportedOperationException();
	}

	public void setReportName(int index, String name) {
		throw new UnsupportedOperationException();
	}

	public void removeReport(String name) {
		throw new UnsupportedOperationException();
	}
	
	public void removeReport(int index){
		throw new UnsupportedOperationException();
	}
	
	public void removeReports(){
		throw new UnsupportedOperationException();
	}

	public Report getReport(int index) {
		throw new UnsupportedOperationException();
	}

	public int getReportCount() {
		// Reports exist only in the workbook that execute returns, not in this object, hence 0.
		return 0;
	}

	public ReportWebAttr getReportWebAttr() {
		throw new UnsupportedOperationException();
	}

	public void setReportWebAttr(ReportWebAttr reportWebAttr) {
		throw new UnsupportedOperationException();
	}

	public ReportExportAttr getReportExportAttr() {
		throw new UnsupportedOperationException();
	}

	public void setReportExportAttr(ReportExportAttr reportExportAttr) {
		throw new UnsupportedOperationException();
	}

	public Iterator getTableDataNameIterator() {
		throw new UnsupportedOperationException();
	}

	public TableData getTableData(String name) {
		throw new UnsupportedOperationException();
	}

	public void putTableData(String name, TableData tableData) {
		throw new UnsupportedOperationException();
	}

	public boolean renameTableData(String oldName, String newName) {
		throw new UnsupportedOperationException();
	}

	public void removeTableData(String name) {
		throw new UnsupportedOperationException();
	}

	public void clearAllTableData() {
		throw new UnsupportedOperationException();
	}

	public void readXML(XMLableReader reader) {
		throw new UnsupportedOperationException();
	}

	public void writeXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}

	public void addReport(TemplateReport tempReport) {
        throw new UnsupportedOperationException();
    }

	public void addReport(String name, TemplateReport tempReport) {
        throw new UnsupportedOperationException();
    }

	public void setReport(int index, TemplateReport tempReport) {
        throw new UnsupportedOperationException();
    }

	public void setReport(int index, String name, TemplateReport tempReport) {
        throw new UnsupportedOperationException();
    }

	public TemplateReport getTemplateReport(int index) {
        throw new UnsupportedOperationException();
    }

	public int getReportIndex(TemplateReport report) {
        throw new UnsupportedOperationException();
    }

	public void apply4Parameters(Map parameterMap) {
        throw new UnsupportedOperationException();
    }

	public WriteWorkBook execute4Write(Map parameters) {
        throw new UnsupportedOperationException();
    }

	public FormWorkBook execute4Form(Map parameters) {
        throw new UnsupportedOperationException();
    }

	public AnalyWorkBook execute4Analysis(Map parameters) {
        throw new UnsupportedOperationException();
    }

	public AnalyWorkBook execute4Edit(Map parameters) {
        throw new UnsupportedOperationException();
    }

	public Parameter[] getParameters() {
        throw new UnsupportedOperationException();
    }

	public ReportParameterAttr getReportParameterAttr() {
        throw new UnsupportedOperationException();
    }

	public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
        throw new UnsupportedOperationException();
    }

	public WorkSheet getTemplateElementCaseReport(int index) {
        throw new UnsupportedOperationException();
    }

	public ECReport getElementCaseReport(int index) {
        throw new UnsupportedOperationException();
    }

	public boolean isElementCaseBook() {
		return false;
	}
}
