/*
 * Writes a ReportWebAttr with a title, one CSS import and two JS imports to XML, then reads it
 * into a new object. The test checks that each value and the order of the imports come back and
 * that no web page was set.
 */
package com.fr.web.attr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.StringWriter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ReportWebAttrTest {

	@Test
	public void settingsWrittenInATemplateReadBack() throws Exception {
		ReportWebAttr attr = new ReportWebAttr();
		attr.setTitle("Sales <2012>");
		attr.addCSSImport("css/a.css");
		attr.addJSImport("js/a.js");
		attr.addJSImport("js/b.js");

		// The book writes the element around the attribute, as a template holds it.
		StringWriter sw = new StringWriter();
		XMLPrintWriter writer = XMLPrintWriter.create(sw, false);
		writer.startTAG("ReportWebAttr");
		attr.writeXML(writer);
		writer.end();
		writer.close();

		ReportWebAttr read = new ReportWebAttr();
		XMLableReader.createXMLableReader(sw.toString()).readXMLObject(read);
		// The title's angle brackets come back unchanged through the XML.
		assertEquals("Sales <2012>", read.getTitle());
		assertEquals(1, read.getCSSImportCount());
		assertEquals("css/a.css", read.getCSSImport(0));
		assertEquals(2, read.getJSImportCount());
		assertEquals("js/b.js", read.getJSImport(1));
		assertNull(read.getWebPage());
	}
}
