/*
 * Exercises the static session registry: a session put in gets an ID, can be found and closed, and
 * is released once when closed or when looked up after more than five minutes idle. TestSession
 * returns null from its abstract parts, counts release calls and can back-date lastTime. A proxied
 * request checks the registration prompt against the remote address, and the last test wraps an
 * executed workbook in a report session.
 */
package com.fr.web.core.service;

import com.fr.data.TableDataSource;
import com.fr.main.impl.WorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SessionDealWithTest {

	/**
	 * 5 × 60 × 1000 = 300000 ms; the tests idle one second past it or one second short of it.
	 */
	private static final long FIVE_MINUTES = 5 * 60 * 1000L;

	private static class TestSession extends SessionIDInfor {
		int released = 0;

		void idleFor(long millis) {
			// Back-dates the last access time so the session looks idle for the given span without
			// the test having to wait.
			lastTime = System.currentTimeMillis() - millis;
		}

		public TableDataSource getTableDataSource() {
			return null;
		}

		protected Object resolveVariable(Object key, CalculatorProvider cal) {
			return null;
		}

		public void release() {
			released++;
		}
	}

	/**
	 * A request from the address that claims, in X-Forwarded-For, to come from the server itself.
	 */
	private static HttpServletRequest requestFrom(final String remoteAddr) {
		return (HttpServletRequest) Proxy.newProxyInstance(SessionDealWithTest.class.getClassLoader(),
				new Class[]{HttpServletRequest.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if ("getRemoteAddr".equals(method.getName())) {
							return remoteAddr;
						}
						if ("getHeader".equals(method.getName())) {
							return "127.0.0.1";
						}
						return null;
					}
				});
	}

	@Test
	public void unlicensedServerPromptsRegistrationToOtherMachinesOnly() {
		// Both requests carry the same header value, so the two results differ only by
		// getRemoteAddr.
		assertFalse(SessionDealWith.generateSessionID_isPromptRegisted(requestFrom("127.0.0.1")));
		assertTrue(SessionDealWith.generateSessionID_isPromptRegisted(requestFrom("10.1.2.3")));
	}

	@Test
	public void keptSessionIsFoundByItsID() {
		TestSession session = new TestSession();
		String id = SessionDealWith.putSession(session);
		assertEquals(id, session.getSessionID());
		assertTrue(SessionDealWith.hasSessionID(id));
		assertSame(session, SessionDealWith.getSessionIDInfor(id));
		SessionDealWith.closeSession(id);
		assertFalse(SessionDealWith.hasSessionID(id));
		// Closing released the session exactly once.
		assertEquals(1, session.released);
	}

	@Test
	public void idleSessionTimesOutAndIsReleased() {
		TestSession session = new TestSession();
		String id = SessionDealWith.putSession(session);
		session.idleFor(FIVE_MINUTES + 1000);
		// A lookup of the expired session returns null; the next two checks show that it also
		// removed and released the session.
		assertNull(SessionDealWith.getSessionIDInfor(id));
		assertFalse(SessionDealWith.hasSessionID(id));
		assertEquals(1, session.released);
	}

	@Test
	public void lookUpRestartsTheTimeOut() {
		TestSession session = new TestSession();
		String id = SessionDealWith.putSession(session);
		session.idleFor(FIVE_MINUTES - 1000);
		// Looked up 299 seconds after its last use, the session is still returned, and isTimeout
		// is false afterwards.
		assertSame(session, SessionDealWith.getSessionIDInfor(id));
		assertFalse(session.isTimeout());
		SessionDealWith.closeSession(id);
	}

	@Test
	public void sessionOfAReadyResultWorkBookShowsThatBook() {
		// Executes an empty workbook with no parameters to get a ready result book.
		ResultWorkBook book = new WorkBook().execute(new HashMap());
		ReportSessionIDInfor session = new ReportSessionIDInfor("127.0.0.1", new HashMap(), book, "t", "t.cpt", null);
		assertSame(book, session.getWorkBook2Show());
	}
}
