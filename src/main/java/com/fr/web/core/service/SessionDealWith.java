package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.FRCoreContext;
import com.fr.general.DateUtils;
import com.fr.general.Inter;
import com.fr.general.LogDuaration;
import com.fr.general.VT4FR;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps the sessions of what is shown to the browsers (reports, forms), each by its ID, until it
 * times out: a session that no request has used for longer than its time-out is closed, at its next
 * look-up or by the timer that sweeps them all.
 */
public class SessionDealWith {

	/**
	 * How often the timer closes the sessions that timed out.
	 */
	private static final long CHECK_PERIOD = 60 * 1000L;

	/**
	 * Every read and write of this HashMap holds its lock. Closing and freeing a session happen
	 * outside the lock.
	 */
	private static Map sessionMap = new HashMap();

	/**
	 * SecureRandom, so one session ID can't be predicted from others.
	 */
	private static Random random = new SecureRandom();

	/**
	 * A daemon thread, so the timer does not keep the JVM from exiting.
	 */
	public static final Timer SESSION_DEAL_WITH_TIMER = new Timer("SessionDealWith", true);

	static {
		// The first sweep runs a minute after the class loads, then one runs every 60,000 ms. A
		// session not looked up may outlive its time-out by up to a minute.
		SESSION_DEAL_WITH_TIMER.schedule(new TimerTask() {
			public void run() {
				closeTimeoutSessions();
			}
		}, CHECK_PERIOD, CHECK_PERIOD);
	}

	private SessionDealWith() {
	}

	/**
	 * Makes the session of the weblet for the request, keeps it and returns its ID. When the weblet
	 * fails to make its session, the error is written to the response and null is returned.
	 */
	public static String generateSessionID(HttpServletRequest req, HttpServletResponse res, Weblet weblet) {
		// A null weblet writes nothing. The caller shows its own error.
		if (weblet == null) {
			return null;
		}
		SessionProvider session;
		try {
			// The weblet's session keeps the address of the client.
			session = weblet.createSessionIDInfor(req, WebUtils.getIpAddr(req),
					WebUtils.parameters4SessionIDInforContainMPCache(req));
		} catch (Exception e) {
			// The error is both logged and written to the response, so callers only have to stop
			// on null.
			FRContext.getLogger().error(e.getMessage(), e);
			ErrorHandlerHelper.getErrorHandler().error(req, res, e);
			return null;
		}
		// A weblet may return no session without throwing; nothing is written then.
		if (session == null) {
			return null;
		}
		return putSession(session);
	}

	/**
	 * Keeps the session under a new ID, which it is given, and returns the ID.
	 */
	static String putSession(SessionProvider session) {
		// Finding a free ID and putting the session under it hold one lock, so two sessions never
		// share an ID.
		synchronized (sessionMap) {
			String sessionID;
			do {
				// A decimal string from 0 to 2,147,483,646, e.g. "184467", up to ten digits.
				sessionID = String.valueOf(random.nextInt(Integer.MAX_VALUE));
			} while (sessionMap.containsKey(sessionID));
			// The ID and the time are set before the session enters the map. A lookup, which takes
			// the same lock, never sees it without them.
			session.setSessionID(sessionID);
			session.updateTime();
			sessionMap.put(sessionID, session);
			return sessionID;
		}
	}

	/**
	 * Whether the registration page must be shown instead of what the request asks for. Without a
	 * valid licence, the server shows its templates only to the machine it runs on; every other
	 * client gets the registration page. The address is the connection's own, not one that a
	 * forwarding header claims.
	 */
	public static boolean generateSessionID_isPromptRegisted(HttpServletRequest req) {
		if (isRegistered()) {
			return false;
		}
		return !WebUtils.isLocalHost(req.getRemoteAddr());
	}

	private static boolean isRegistered() {
		return VT4FR.isLicAvailable(FRCoreContext.getBytes());
	}

	/**
	 * The session of the request's "sessionID" when it is alive, else a new one of the template
	 * that the request names, whose names (${sessionID}, its parameters) the templates rendered
	 * on this thread then read. When registration must be prompted, the registration page is
	 * written and null is returned; null too when the request names no template.
	 */
	public static String getOrGenerateSessionIDWithCheckRegister(HttpServletRequest req, HttpServletResponse res) throws Exception {
		if (generateSessionID_isPromptRegisted(req)) {
			// The registration page is itself a form, shown through a new form session.
			FormletDealWith.dealWithFormlet(req, res, WebletFactory.createEmbeddedWeblet("/com/fr/web/tpl/lic.frm"));
			return null;
		}
		String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
		// A dead or unknown ID is not an error: a new session of the named template is made
		// instead. Finding a live one does not mark it as used.
		if (StringUtils.isNotEmpty(sessionID) && hasSessionID(sessionID)) {
			return sessionID;
		}
		Weblet weblet = WebletFactory.createWebletByRequest(req, res);
		if (weblet == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, Inter.getLocText("Not_Found_Reportlet"));
			return null;
		}
		sessionID = generateSessionID(req, res, weblet);
		// This is called on failure too, with null, rather than skipped.
		Calculator.putThreadSavedNameSpace(sessionID == null ? null : SessionIDInfor.asNameSpace(sessionID));
		return sessionID;
	}

	/**
	 * Whether a session that has not timed out is kept under the ID.
	 */
	public static boolean hasSessionID(String sessionID) {
		// Does not mark the session as used, so checking for it does not extend its life.
		return getAliveSession(sessionID) != null;
	}

	/**
	 * The session kept under the ID, marked as used now; null when there is none or it timed out
	 * (it is then closed).
	 */
	public static SessionIDInfor getSessionIDInfor(String sessionID) {
		SessionProvider session = getAliveSession(sessionID);
		if (session == null) {
			return null;
		}
		session.updateTime();
		// A session of another kind is marked used like any other, but null is returned for it.
		return session instanceof SessionIDInfor ? (SessionIDInfor) session : null;
	}

	/**
	 * Marks the session as used now, so its time-out starts again.
	 */
	public static void updateSessionID(String sessionID) {
		SessionProvider session = getAliveSession(sessionID);
		if (session != null) {
			session.updateTime();
		}
	}

	private static SessionProvider getAliveSession(String sessionID) {
		if (sessionID == null) {
			return null;
		}
		SessionProvider session;
		synchronized (sessionMap) {
			session = (SessionProvider) sessionMap.get(sessionID);
		}
		// The time-out check and the close run outside the lock. When two threads find the same
		// timed-out session, only the one whose remove returns it frees it.
		if (session != null && session.isTimeout()) {
			closeSession(sessionID);
			return null;
		}
		return session;
	}

	/**
	 * Removes the session and frees what it holds: its images and its books.
	 */
	public static void closeSession(String sessionID) {
		if (sessionID == null) {
			return;
		}
		SessionProvider session;
		synchronized (sessionMap) {
			// Removed under the lock first, so only one caller frees a given session. Freeing
			// happens after the lock so slow releases don't hold up lookups.
			session = (SessionProvider) sessionMap.remove(sessionID);
		}
		if (session instanceof SessionIDInfor) {
			// Throwable is caught because an exception escaping a TimerTask cancels the whole
			// Timer. The session stays removed either way.
			try {
				((SessionIDInfor) session).clearImagesAndChartMap();
				((SessionIDInfor) session).release();
			} catch (Throwable e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Closes every session that timed out.
	 */
	static void closeTimeoutSessions() {
		String[] ids;
		synchronized (sessionMap) {
			// IDs are copied under the lock and checked after it. Closing then runs without the
			// lock and never meets a ConcurrentModificationException.
			ids = (String[]) sessionMap.keySet().toArray(new String[sessionMap.size()]);
		}
		for (int i = 0; i < ids.length; i++) {
			// Looking a session up closes it when it timed out.
			getAliveSession(ids[i]);
		}
	}

	/**
	 * One JSON object for each live session: "name" (what it shows), "ip", "user" and "startTime".
	 */
	public static List getVisitInforFromSession() throws JSONException {
		List list = new ArrayList();
		SessionProvider[] sessions;
		synchronized (sessionMap) {
			sessions = (SessionProvider[]) sessionMap.values().toArray(new SessionProvider[sessionMap.size()]);
		}
		for (int i = 0; i < sessions.length; i++) {
			if (!(sessions[i] instanceof SessionIDInfor) || sessions[i].isTimeout()) {
				continue;
			}
			SessionIDInfor session = (SessionIDInfor) sessions[i];
			// A LogDuaration session is named by its prefix, any other by its ID.
			String name = session instanceof LogDuaration ? ((LogDuaration) session).getDuarationPrefix() : session.getSessionID();
			Object user = session.getParameterValue("fr_username");
			JSONObject jo = new JSONObject();
			jo.put("name", name == null ? StringUtils.EMPTY : name);
			jo.put("ip", session.getRemoteAddress() == null ? StringUtils.EMPTY : session.getRemoteAddress());
			// A user who has not logged in shows as PrivilegeConstants.USER_UNLOGIN.
			jo.put("user", user == null ? PrivilegeConstants.USER_UNLOGIN : user.toString());
			// The shared format is not safe for threads.
			synchronized (DateUtils.DATETIMEFORMAT2) {
				jo.put("startTime", DateUtils.DATETIMEFORMAT2.format(new Date(session.getStartTime())));
			}
			list.add(jo);
		}
		return list;
	}

	/**
	 * Writes, on a server without a valid licence, the note that the server is not registered.
	 */
	public static void writeRegistrationDiv(HttpServletRequest req, PrintWriter writer) {
		if (isRegistered()) {
			return;
		}
		writer.print("<div class=\"fr-unregistered\">" + Inter.getLocText("You_are_using_unregisted_function") + "</div>");
	}
}
