/*
 * Reads a form from XML whose border layout holds, in its center region, an absolute layout with a
 * text editor and a submit button. The test looks widgets up by name, then follows the JSON config
 * from the border layout's items into the absolute layout's items. Finally it exports the form,
 * reads the bytes into a fresh Form and asserts that the two are equal.
 */
package com.fr.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.form.main.Form;
import com.fr.form.ui.TextEditor;
import com.fr.form.ui.Widget;
import com.fr.json.JSONObject;
import com.fr.report.web.button.form.FormSubmitButton;
import com.fr.script.Calculator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class FormTest {

	private static final String FRM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<Form>"
			+ "<Layout class=\"com.fr.form.ui.container.WBorderLayout\">"
			+ "<WidgetName name=\"form\"/>"
			+ "<Region region=\"Center\">"
			+ "<Widget class=\"com.fr.form.ui.container.WAbsoluteLayout\">"
			+ "<WidgetName name=\"body\"/>"
			+ "<Widget class=\"com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget\">"
			+ "<InnerWidget class=\"com.fr.form.ui.TextEditor\"><WidgetName name=\"City\"/>"
			+ "<widgetValue><O><![CDATA[Paris]]></O></widgetValue></InnerWidget>"
			+ "<BoundsAttr x=\"10\" y=\"20\" width=\"80\" height=\"21\"/>"
			+ "</Widget>"
			+ "<Widget class=\"com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget\">"
			+ "<InnerWidget class=\"com.fr.report.web.ui.impl.form.FormSubmitButton\"><WidgetName name=\"query\"/>"
			+ "<Text><![CDATA[Query]]></Text></InnerWidget>"
			+ "<BoundsAttr x=\"100\" y=\"20\" width=\"60\" height=\"21\"/>"
			+ "</Widget>"
			+ "</Widget>"
			+ "</Region>"
			+ "</Layout>"
			+ "</Form>";

	@Test
	public void formReadFromXMLFindsItsWidgetsAndWritesTheirPlace() throws Exception {
		Form form = new Form();
		form.readStream(new ByteArrayInputStream(FRM.getBytes("UTF-8")));

		// The widget is named City in the XML but is asked for as CITY, so the lookup is expected
		// to ignore case.
		Widget city = form.getWidgetByName("CITY");
		assertTrue(city instanceof TextEditor);
		assertEquals("Paris", ((TextEditor) city).getWidgetValue().toString());
		assertTrue(form.getWidgetByName("query") instanceof FormSubmitButton);
		assertNull(form.getWidgetByName("country"));

		// FormTestRepository supplies the page context without a servlet request. The first item
		// of the border layout is its center region.
		JSONObject center = form.createJSONConfig(new FormTestRepository(), Calculator.createCalculator())
				.getJSONArray("items").getJSONObject(0);
		assertEquals("center", center.getString("region"));
		JSONObject item = center.getJSONObject("el").getJSONArray("items").getJSONObject(0);
		// In the config the widget name comes back upper-cased, and y keeps the 20 from
		// BoundsAttr.
		assertEquals("CITY", item.getString("widgetName"));
		assertEquals(20, item.getInt("y"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		form.export(out);
		Form again = new Form();
		again.readStream(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(form, again);
	}
}
