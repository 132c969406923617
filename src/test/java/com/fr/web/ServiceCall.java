/*
 * Builds the request, session and response as JDK dynamic proxies whose handlers switch on the
 * called method's name or return type. The request answers getParameter and getParameterNames from
 * the given map and returns a session whose attributes hold an authentication for the user. The
 * response hands out a stream that collects every byte in memory, which text reads back. Methods
 * that no handler branch covers return null.
 */
package com.fr.web;

import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.privilege.entity.DaoFSAuthentication;
import com.fr.fs.web.FSConstants;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * A request of the given parameters from a signed-in platform user (none for NOBODY), and a
 * response that keeps what a service writes, for driving a service object without a container.
 */
public class ServiceCall {

	/**
	 * Long.MIN_VALUE marks a call with no signed-in user, so no authentication attribute goes into
	 * the session.
	 */
	public static final long NOBODY = Long.MIN_VALUE;

	public final HttpServletRequest req;
	public final HttpServletResponse res;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public ServiceCall(final Map params, long userID) {
		final Map attrs = new HashMap();
		if (userID != NOBODY) {
			attrs.put(FSConstants.P_KEYS.PRIVILEGE_AUTHENCATION_KEY, new DaoFSAuthentication(new UserInfo(userID, "u")));
		}
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(ServiceCall.class.getClassLoader(),
				new Class[]{HttpSession.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// The return type is tested before the name, so getAttributeNames, like
						// any method returning an Enumeration, lists the attribute keys.
						if (method.getReturnType() == Enumeration.class) {
							return Collections.enumeration(attrs.keySet());
						}
						return "getAttribute".equals(method.getName()) ? attrs.get(args[0]) : null;
					}
				});
		req = (HttpServletRequest) Proxy.newProxyInstance(ServiceCall.class.getClassLoader(),
				new Class[]{HttpServletRequest.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if ("getParameter".equals(name)) {
							// The map value is returned as it is, so it must be a String or null,
							// or the proxied call fails with a ClassCastException.
							return params.get(args[0]);
						}
						if ("getSession".equals(name)) {
							return session;
						}
						if ("getParameterNames".equals(name)) {
							return Collections.enumeration(params.keySet());
						}
						// This comes after getParameterNames so that method still lists the
						// parameters, while every other Enumeration, such as headers, is empty.
						if (method.getReturnType() == Enumeration.class) {
							return Collections.emptyEnumeration();
						}
						// getParameterMap gives an empty map, not the parameters passed in.
						if ("getParameterMap".equals(name)) {
							return new HashMap();
						}
						return "getRemoteAddr".equals(name) ? "127.0.0.1" : null;
					}
				});
		// Overriding write(int) is enough, because OutputStream's array writes go through it byte
		// by byte.
		final ServletOutputStream stream = new ServletOutputStream() {
			public void write(int b) {
				out.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		};
		res = (HttpServletResponse) Proxy.newProxyInstance(ServiceCall.class.getClassLoader(),
				new Class[]{HttpServletResponse.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// Every response method except getOutputStream does nothing or returns
						// null, so status, headers and content type are not kept.
						return "getOutputStream".equals(method.getName()) ? stream : null;
					}
				});
	}

	public String text() throws Exception {
		// The bytes are decoded as UTF-8 whatever charset the service asked for.
		return new String(out.toByteArray(), "UTF-8");
	}
}
