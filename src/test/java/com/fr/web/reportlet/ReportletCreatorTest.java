/*
 * Registers the normal reportlet generator, then asks the creator for a weblet built from a
 * request holding a single reportlet parameter. A plain path yields a template reportlet, and
 * paths that climb out with .. yield null.
 */
package com.fr.web.reportlet;

import com.fr.report.module.EngineModuleResolverFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ReportletCreatorTest {

	/**
	 * A request that holds only the given parameters.
	 */
	private static HttpServletRequest request(String name, String value) {
		// Any parameter name other than the given one reads as null, as does every other request
		// method.
		final Map parameters = new HashMap();
		parameters.put(name, value);
		return (HttpServletRequest) Proxy.newProxyInstance(ReportletCreatorTest.class.getClassLoader(),
				new Class[]{HttpServletRequest.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if ("getParameter".equals(method.getName())) {
							return parameters.get(args[0]);
						}
						return null;
					}
				});
	}

	@Test
	public void templateOfTheRequestIsMadeByTheGenerator() throws Exception {
		// Each test registers the generator itself, so neither depends on the other running first.
		EngineModuleResolverFactory.registerReportletGenerator(NormalReportletGenerator.getInstance());
		Object weblet = ReportletCreator.getInstance().createWebletByRequest(request("reportlet", "sales/month.cpt"), null);
		assertTrue(weblet instanceof TemplateReportlet);
	}

	@Test
	public void pathOutOfTheTemplateFolderIsRefused() throws Exception {
		EngineModuleResolverFactory.registerReportletGenerator(NormalReportletGenerator.getInstance());
		assertNull(ReportletCreator.getInstance().createWebletByRequest(request("reportlet", "../../web.cpt"), null));
		// A backslash path with a .. segment is refused as well.
		assertNull(ReportletCreator.getInstance().createWebletByRequest(request("reportlet", "a\\ ..\\b.cpt"), null));
	}
}
