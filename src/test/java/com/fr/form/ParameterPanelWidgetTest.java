/*
 * Builds a parameter panel from XML and stores it on a report session whose workbook is empty. The
 * session is then asked to inspect a widget for a proxied request that names AREA. The combo box
 * named area in the panel must be the widget returned.
 */
package com.fr.form;

import static org.junit.Assert.assertEquals;

import com.fr.form.ui.Widget;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.main.impl.WorkBook;
import com.fr.main.parameter.UI.FormParameterUI;
import com.fr.web.core.ReportSessionIDInfor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * op=widget without a location asks for a widget of the report's parameter panel.
 */
public class ParameterPanelWidgetTest {

	private static final String PANEL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<ParameterUI class=\"com.fr.main.parameter.UI.FormParameterUI\">"
			+ "<Layout class=\"com.fr.form.ui.container.WAbsoluteLayout\"><WidgetName name=\"para\"/>"
			+ "<Widget class=\"com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget\">"
			+ "<InnerWidget class=\"com.fr.form.ui.ComboBox\"><WidgetName name=\"area\"/></InnerWidget>"
			+ "<BoundsAttr x=\"10\" y=\"10\" width=\"120\" height=\"21\"/></Widget>"
			+ "</Layout><DesignAttr width=\"1000\" height=\"80\"/></ParameterUI>";

	@Test
	public void widgetOfTheParameterPanelIsFoundByName() throws Exception {
		FormParameterUI panel = (FormParameterUI) GeneralXMLTools.readStringAsXMLable(PANEL, new FormParameterUI());
		// The workbook is empty, so the widget the test looks for is defined only in PANEL.
		ReportSessionIDInfor session = new ReportSessionIDInfor("127.0.0.1", new HashMap(), new WorkBook(), "para", "para.cpt", null);
		// The panel is stored on the session before inspectWidget runs, because the lookup below
		// depends on it.
		session.setAttribute("paramsheet", panel);
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{HttpServletRequest.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if ("getParameter".equals(method.getName())) {
							// Only widgetname has a value, and it is upper-cased to AREA while the
							// panel names the widget area, so the lookup must ignore case. Every
							// other parameter, including any location, answers null.
							return "widgetname".equals(args[0]) ? "AREA" : null;
						}
						// Boolean methods return FALSE because a proxy that returns null for a
						// primitive return type throws a NullPointerException. Every other method
						// returns null.
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});

		Widget widget = session.inspectWidget(req, null);

		assertEquals("area", widget.getWidgetName());
	}
}
