/*
 * Writes widgets to XML under Widget.XML_TAG and reads them back through EBaseXMLUtils or
 * readXMLObject, then checks that each copy equals its original. Each widget sets values that
 * differ from the defaults, so a read-back that only restored defaults would fail. The widgets are
 * a combo check box with a formula value and a listener, a toolbar of export, print and a text
 * editor, and a submit button's verify flag.
 */
package com.fr.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.form.base.Listener;
import com.fr.form.ui.ComboCheckBox;
import com.fr.form.ui.EBaseXMLUtils;
import com.fr.form.ui.TextEditor;
import com.fr.form.ui.ToolBar;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetValue;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.JavaScriptImpl;
import com.fr.report.web.button.Export;
import com.fr.report.web.button.Print;
import com.fr.report.web.button.write.Submit;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.StringWriter;

import org.junit.Test;

public class WidgetXMLTest {

	/**
	 * Writes one widget wrapped in the Widget tag so that the result can be fed to readWidget. The
	 * writer is flushed before the string is taken.
	 */
	private static String write(Widget widget) {
		StringWriter out = new StringWriter();
		XMLPrintWriter writer = XMLPrintWriter.create(out, false);
		GeneralXMLTools.writeXMLable(writer, widget, Widget.XML_TAG);
		writer.flush();
		writer.close();
		return out.toString();
	}

	@Test
	public void comboCheckBoxKeepsItsValueAndListenersThroughXML() throws Exception {
		ComboCheckBox box = new ComboCheckBox();
		box.setWidgetName("area");
		box.setReturnString(true);
		box.setDelimiter("|");
		box.setWidgetValue(new WidgetValue(new Formula("=$city")));
		JavaScriptImpl js = new JavaScriptImpl("alert(1)");
		// Scripts write their parameters even when there are none, and read them back as none.
		js.setParameters(new Parameter[0]);
		box.addListener(new Listener("afteredit", js));

		Widget read = EBaseXMLUtils.readWidget(XMLableReader.createXMLableReader(write(box)));

		// Besides equality, the listener count and event name are checked directly on the copy.
		assertEquals(box, read);
		assertEquals(1, read.getListenerSize());
		assertEquals("afteredit", read.getListener(0).getEventName());
	}

	@Test
	public void toolBarButtonsWrittenUnderTheOldPackageReadBack() throws Exception {
		Export export = new Export();
		// Only non-default settings are made, so reading them back shows they were written: PDF is
		// off for the export button and server print is on.
		export.setPdfAvailable(false);
		Print print = new Print();
		print.setServerPrint(true);
		ToolBar toolBar = new ToolBar(new Widget[]{export, print, new TextEditor()});

		StringWriter out = new StringWriter();
		XMLPrintWriter writer = XMLPrintWriter.create(out, false);
		toolBar.writeXML(writer);
		writer.flush();
		String xml = out.toString();
		// The written class name uses the com.fr.report.web.ui.impl package rather than the
		// button's own, yet the read below must still produce an Export.
		assertTrue(xml.indexOf("com.fr.report.web.ui.impl.Export") > 0);

		ToolBar read = new ToolBar();
		XMLableReader.createXMLableReader(xml).readXMLObject(read);

		// All three widgets come back in their written order, the text editor included.
		assertEquals(3, read.getWidgetSize());
		assertTrue(read.getWidget(0) instanceof Export);
		assertFalse(((Export) read.getWidget(0)).isPdfAvailable());
		assertTrue(((Print) read.getWidget(1)).isServerPrint());
		assertEquals(toolBar, read);
	}

	@Test
	public void submitWithVerifyOffReadsBackOff() throws Exception {
		Submit submit = new Submit();
		submit.setVerify(false);

		Widget read = EBaseXMLUtils.readWidget(XMLableReader.createXMLableReader(write(submit)));

		assertFalse(((Submit) read).isVerify());
		// A default Submit reads back with verify on, which shows the false above was written and
		// is not just the default.
		assertTrue(((Submit) EBaseXMLUtils.readWidget(XMLableReader.createXMLableReader(write(new Submit())))).isVerify());
	}
}
