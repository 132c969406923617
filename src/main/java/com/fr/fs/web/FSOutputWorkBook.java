/*
 * Template workbook that wraps a single generated page file. execute decodes the path, reads the
 * file into a PageRWorkBook and returns it, ignoring the parameter map. Every other member either
 * throws UnsupportedOperationException, returns null, 0 or false, or does nothing. Attribute
 * getters such as getReportWebAttr therefore give null, while most setters and editing methods
 * throw.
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
import com.fr.page.pageset.PageSetChain;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FSOutputWorkBook implements TemplateWorkBook {

    private String path;

    public FSOutputWorkBook(String path) {
        this.path = path;
    }

    /**
     * 返回页面执行结果.
     * 
     * @param map
     *            参数.
     * @return 页面执行结果.
     */
    public PageWorkBook execute(Map map) {
        // The parameter map is not used; the output comes only from the file.
        PageRWorkBook pwb = new PageRWorkBook();
        try{
            // The stored path is encoded and must be decoded before it names a real file.
            File f = new File(CodeUtils.decodeText(path));
            FileInputStream in = new FileInputStream(f);
            try {
                pwb.readStream(in);
            } finally {
                // Closing in finally releases the file even when readStream throws.
                in.close();
            }
        }catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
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

    public WriteWorkBook execute4Write(Map parameters) {
        throw new UnsupportedOperationException();
    }

    public FormWorkBook execute4Form(Map parameters) {
        throw new UnsupportedOperationException();
    }

    public PageSetChain generateReportPageSet(List pageSetList) {
        throw new UnsupportedOperationException();
    }

	/**
	 * Returns null and the matching setter discards its argument, so parameter attributes never
	 * stick to this workbook.
	 */
	public ReportParameterAttr getReportParameterAttr() {
		return null;
	}

	public void setReportParameterAttr(ReportParameterAttr parameterSetInWeb) {
	}

    public void addReport(TemplateReport report) {
        throw new UnsupportedOperationException();
    }

    public void addReport(String reportName, TemplateReport report) {
        throw new UnsupportedOperationException();
    }

    public void clearAllTableData() {
        throw new UnsupportedOperationException();
    }

    public Report getReport(int index) {
        // There are no template reports behind this workbook, so lookups give null and the count
        // is 0.
        return null;
    }

    public int getReportCount() {
        return 0;
    }

	public ECReport getElementCaseReport(int index) {
		return null;
	}

	public WorkSheet getTemplateElementCaseReport(int index) {
		return null;
	}

	public boolean isElementCaseBook() {
		return false;
	}

    public int getReportIndex(TemplateReport report) {
        throw new UnsupportedOperationException();
    }

    public String getReportName(int index) {
        throw new UnsupportedOperationException();
    }

    public ReportWebAttr getReportWebAttr() {
        return null;
    }

    public TableData getTableData(String tableDataName) {
        throw new UnsupportedOperationException();
    }

    public Iterator getTableDataNameIterator() {
        throw new UnsupportedOperationException();
    }

    public void putTableData(String tableDataName, TableData tableData) {
        throw new UnsupportedOperationException();
    }

    public void removeReport(String reportName) {
        throw new UnsupportedOperationException();
    }

    public void removeReport(int index) {
        throw new UnsupportedOperationException();
    }

    public void removeReports() {
        throw new UnsupportedOperationException();
    }

    public void removeTableData(String tableDataName) {
        throw new UnsupportedOperationException();
    }

    public boolean renameTableData(String oldName, String newName) {
        throw new UnsupportedOperationException();
    }

    public void setReport(int index, TemplateReport report) {
        throw new UnsupportedOperationException();
    }

    public void setReport(int index, String reportName, TemplateReport report) {
        throw new UnsupportedOperationException();
    }

    public void setReportName(int index, String newName) {
        throw new UnsupportedOperationException();
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        throw new UnsupportedOperationException();
    }

    public Calculator prepare4Recalculate(Map parameters) {
        throw new UnsupportedOperationException();
    }

    public void recalculate(Calculator cal) {
        throw new UnsupportedOperationException();
    }

    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    /**
     * The getter returns null, while setReportExportAttr below throws, so export attributes can be
     * read but not set.
     */
    public ReportExportAttr getReportExportAttr() {
        return null;
    }

    public void setReportExportAttr(ReportExportAttr repotExportAttr) {
        throw new UnsupportedOperationException();
    }

    /**
     * Parameters have no effect on a stored page file, so this call does nothing.
     */
    public void apply4Parameters(Map parameterMap) {
    }

    public Parameter[] getParameters() {
        return null;
    }

    public TemplateReport getTemplateReport(int index) {
        throw new UnsupportedOperationException();
    }

    public AnalyWorkBook execute4Analysis(Map parameters) {
        throw new UnsupportedOperationException();
    }

    public AnalyWorkBook execute4Edit(Map parameters) {
        throw new UnsupportedOperationException();
    }

}
