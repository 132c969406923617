/*
 * Holds page reports as a result workbook on top of AbstractResWorkBook, which stores the reports
 * and writes their shared XML. The XML uses the tag given by openTag, and mainContentWriteXML
 * hands the content to writeCommonXML. readStream parses a UTF-8 XML stream back into this same
 * object.
 */
package com.fr.main.page;

import com.fr.base.FRContext;
import com.fr.base.io.XMLReadHelper;
import com.fr.main.result.AbstractResWorkBook;
import com.fr.report.page.PageReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Map;

public class PageRWorkBook extends AbstractResWorkBook implements PageWorkBook{
	
	public static final String XML_TAG = "RWorkBook";
	
	public PageRWorkBook(){
		// The cast to Map selects the superclass constructor that takes a lock map, here null.
		super((Map)null);
	}

	public PageRWorkBook(Map resultReportLockMap) {
		super(resultReportLockMap);
	}
	
	public PageRWorkBook(PageReport reportlet){
		super(reportlet, null);
	}
	
	public void addReport(String name, PageReport reportlet) {
        super.addReport(name, reportlet);
	}

	public PageReport getPageReport(int index) {
		return (PageReport)super.getReport(index);
	}

	public String openTag() {
		return XML_TAG;
	}

	public void mainContentWriteXML(XMLPrintWriter writer) {
        writeCommonXML(writer);
	}
	
    public void readStream(InputStream inputStream) throws Exception {
        XMLableReader reader = XMLReadHelper.createXMLableReader(inputStream, "UTF-8"); 
        String nodeName = reader.getTagName();
        // Both this class's tag and the plain WorkBook tag are accepted. Any other root tag only
        // logs at info level, and reading still goes ahead.
        if(!XML_TAG.equals(nodeName) && !"WorkBook".equals(nodeName)){
            FRContext.getLogger().info("nodeName["+nodeName+"] does not match as " + XML_TAG + ", might not read success");
        }
        // The reader calls back into this object's readXML for the content, and the reader is
        // closed only after that.
        reader.readXMLObject(this);
        reader.close();
    }
}
