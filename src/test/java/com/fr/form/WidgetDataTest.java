/*
 * Reads a form that holds one combo box with a three-entry custom dictionary, and opens a form
 * session on it. The session is asked for the widget named in a proxied request, and that widget
 * is asked for its JSON data, filtered by the request's filter parameter. Filtering on "be" is
 * expected to leave two entries, with key b first.
 */
package com.fr.form;

import static org.junit.Assert.assertEquals;

import com.fr.form.main.Form;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.Widget;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;
import com.fr.web.core.FormSessionIDInfor;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * What op=widget answers for a combo box of a form session: its dictionary, filtered as typed.
 */
public class WidgetDataTest {

	/**
	 * Keys b and c share the value beta, and only alpha lacks the prefix be, so the filtered list
	 * should hold two items.
	 */
	private static final String FRM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<Form><Layout class=\"com.fr.form.ui.container.WAbsoluteLayout\">"
			+ "<Widget class=\"com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget\">"
			+ "<InnerWidget class=\"com.fr.form.ui.ComboBox\"><WidgetName name=\"area\"/>"
			+ "<Dictionary class=\"com.fr.data.impl.CustomDictionary\"><CustomDictAttr>"
			+ "<Dict key=\"a\" value=\"alpha\"/><Dict key=\"b\" value=\"beta\"/><Dict key=\"c\" value=\"beta\"/>"
			+ "</CustomDictAttr></Dictionary></InnerWidget>"
			+ "<BoundsAttr x=\"0\" y=\"0\" width=\"80\" height=\"21\"/></Widget>"
			+ "</Layout></Form>";

	/**
	 * Builds a request whose getParameter reads from the given map. Every other method returns
	 * null, or FALSE for boolean methods, because a proxy cannot return null for a primitive type.
	 */
	private static HttpServletRequest request(final Map parameters) {
		return (HttpServletRequest) Proxy.newProxyInstance(WidgetDataTest.class.getClassLoader(),
				new Class[]{HttpServletRequest.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if ("getParameter".equals(method.getName())) {
							return parameters.get(args[0]);
						}
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
	}

	@Test
	public void comboBoxOfAFormSessionGivesItsFilteredDictionary() throws Exception {
		Form form = new Form();
		form.readStream(new ByteArrayInputStream(FRM.getBytes("UTF-8")));
		FormSessionIDInfor session = new FormSessionIDInfor("127.0.0.1", form, "demo.frm", new HashMap());
		Map parameters = new HashMap();
		// The stored name is area, so asking for AREA expects the session lookup to ignore case.
		parameters.put("widgetname", "AREA");
		parameters.put("filter", "be");
		HttpServletRequest req = request(parameters);

		Widget widget = session.inspectWidget(req, null);
		// The same request is passed again so that its filter parameter reaches the data step.
		JSONArray data = ((FieldEditor) widget).createJSONData(session, Calculator.createCalculator(), req);

		assertEquals(2, data.length());
		assertEquals("b", data.getJSONObject(0).getString("value"));
		assertEquals("beta", data.getJSONObject(1).getString("text"));
	}
}
