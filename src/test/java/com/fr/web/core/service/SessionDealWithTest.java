package com.fr.web.core.service;

import com.fr.data.TableDataSource;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.core.SessionIDInfor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SessionDealWithTest {

	private static final long FIVE_MINUTES = 5 * 60 * 1000L;

	private static class TestSession extends SessionIDInfor {
		int released = 0;

		void idleFor(long millis) {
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

	@Test
	public void keptSessionIsFoundByItsID() {
		TestSession session = new TestSession();
		String id = SessionDealWith.putSession(session);
		assertEquals(id, session.getSessionID());
		assertTrue(SessionDealWith.hasSessionID(id));
		assertSame(session, SessionDealWith.getSessionIDInfor(id));
		SessionDealWith.closeSession(id);
		assertFalse(SessionDealWith.hasSessionID(id));
		assertEquals(1, session.released);
	}

	@Test
	public void idleSessionTimesOutAndIsReleased() {
		TestSession session = new TestSession();
		String id = SessionDealWith.putSession(session);
		session.idleFor(FIVE_MINUTES + 1000);
		assertNull(SessionDealWith.getSessionIDInfor(id));
		assertFalse(SessionDealWith.hasSessionID(id));
		assertEquals(1, session.released);
	}

	@Test
	public void lookUpRestartsTheTimeOut() {
		TestSession session = new TestSession();
		String id = SessionDealWith.putSession(session);
		session.idleFor(FIVE_MINUTES - 1000);
		assertSame(session, SessionDealWith.getSessionIDInfor(id));
		assertFalse(session.isTimeout());
		SessionDealWith.closeSession(id);
	}
}
