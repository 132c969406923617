package com.fr.schedule.web;

import com.fr.fs.control.UserControl;
import com.fr.web.ServiceCall;
import org.junit.Test;

import javax.servlet.http.HttpServletResponse;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * op=timer and op=sapsyn driven through their own objects behind the schedule plate's licence
 * check: each asks the schedule licence again, which the licence stand-in refuses, so even the
 * system manager gets timer's refusal and an empty sapsyn answer, never the schedule pages.
 */
public class TimerServicesTest {

	/**
	 * Runs service as the system manager. The proxied response records each sendError as "status
	 * message" in errors and forwards every other call to the ServiceCall's response.
	 */
	private static String call(com.fr.web.core.service.NoSessionIDService service, final List errors) throws Exception {
		Map params = new HashMap();
		params.put("op", service.actionOP());
		final ServiceCall call = new ServiceCall(params, UserControl.getInstance().getSuperManagerID());
		HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(TimerServicesTest.class.getClassLoader(),
				new Class[]{HttpServletResponse.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if ("sendError".equals(method.getName())) {
							// The two-argument form of sendError carries a message; the
							// one-argument form records an empty one.
							errors.add(args[0] + " " + (args.length > 1 ? args[1] : ""));
							return null;
						}
						// Forwarding lets anything written reach call.text().
						return method.invoke(call.res, args);
					}
				});
		service.process(call.req, res, null);
		return call.text();
	}

	@Test
	public void timerAnswersWithTheRefusal() throws Exception {
		List errors = new ArrayList();
		assertEquals("", call(new TimerService(), errors));
		// The refusal is sent only as a 403 error, so the body stays empty.
		assertEquals("[403 Only the system manager can access!]", errors.toString());
	}

	@Test
	public void sapsynAnswersNothing() throws Exception {
		List errors = new ArrayList();
		assertEquals("", call(new SAPTransferTimerService(), errors));
		// sapsyn refuses silently: no body and no error status.
		assertEquals(0, errors.size());
	}
}
