/*
 * Checks the JSON configs that widgets build for the page, using FormTestRepository for the page
 * context and a fresh Calculator. It covers a text editor's name, value, URL and listeners, the
 * listeners of a toolbar's PDF button, and a toolbar's disabled flag. A last test checks which
 * parameters a formula value depends on.
 */
package com.fr.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.Formula;
import com.fr.form.base.Listener;
import com.fr.form.ui.TextEditor;
import com.fr.form.ui.ToolBar;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetValue;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.web.button.PDF;
import com.fr.script.Calculator;

import java.util.Arrays;

import org.junit.Test;

public class WidgetJSONTest {

	@Test
	public void textEditorConfigCarriesNameValueAndListeners() throws Exception {
		TextEditor editor = new TextEditor();
		editor.setWidgetName("city");
		editor.setAllowBlank(false);
		editor.setWidgetValue(new WidgetValue("Paris"));
		editor.addListener(new Listener("afteredit", new JavaScriptImpl("alert(1)")));

		JSONObject jo = editor.createJSONConfig(new FormTestRepository(), Calculator.createCalculator());

		assertEquals("text", jo.getString("type"));
		assertEquals("CITY", jo.getString("widgetName"));
		// FormTestRepository answers url: followed by the checked-out object, so url:city means
		// the object handed over prints as the lower-case name, while widgetName is upper-cased.
		assertEquals("url:city", jo.getString("widgetUrl"));
		assertFalse(jo.getBoolean("allowBlank"));
		assertTrue(jo.getBoolean("needSubmit"));
		assertEquals("Paris", jo.getString("value"));
		JSONArray listeners = jo.getJSONArray("listeners");
		assertEquals(1, listeners.length());
		assertEquals("afteredit", listeners.getJSONObject(0).getString("eventName"));
		// The action wraps the script, so alert(1) is expected after some leading code rather than
		// at index zero.
		assertTrue(listeners.getJSONObject(0).getString("action").indexOf("alert(1)") > 0);
	}

	@Test
	public void toolBarButtonFollowsTheContentPanelLoading() throws Exception {
		JSONArray listeners = new PDF().createJSONConfig(new FormTestRepository(), Calculator.createCalculator())
				.getJSONArray("listeners");

		// The PDF button is expected to carry four listeners. The third, at index 2, ties the
		// button to the startload event through the target _g() and disables it there.
		assertEquals(4, listeners.length());
		JSONObject startLoad = listeners.getJSONObject(2);
		assertEquals("startload", startLoad.getString("eventName"));
		assertEquals("_g()", startLoad.getString("target"));
		assertTrue(startLoad.getString("action").indexOf("this.disable();") > 0);
	}

	@Test
	public void toolBarConfigIsDisabledOnlyWhenTheToolBarIs() throws Exception {
		ToolBar toolBar = new ToolBar(new Widget[]{new PDF()});
		// A new toolbar is enabled, so disabled stays false until setEnabled(false) is called.
		assertEquals("false", toolBar.createJSONConfig(new FormTestRepository(), Calculator.createCalculator()).getString("disabled"));

		toolBar.setEnabled(false);
		assertEquals("true", toolBar.createJSONConfig(new FormTestRepository(), Calculator.createCalculator()).getString("disabled"));
	}

	@Test
	public void formulaValueDependsOnTheParametersItNames() {
		// $area appears twice but should be listed once, in order of first appearance; len is a
		// function, not a parameter.
		WidgetValue value = new WidgetValue(new Formula("=$area + len($city) + $area"));

		assertEquals(Arrays.asList(new String[]{"area", "city"}),
				Arrays.asList(value.getDependence(Calculator.createCalculator())));
	}
}
