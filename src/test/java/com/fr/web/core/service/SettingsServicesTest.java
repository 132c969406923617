/*
 * Drives the report server's settings, email, log, console, privilege, cluster, remote-design and
 * mobile services through one shared PlatformClient, which start signs in as the system manager
 * before any test runs. Most tests send an op and cmd pair with client.text and check the answer
 * text. They use find to pull a session ID or platform version out of a page, and cellsOf to
 * flatten a report page into "|"-joined cells. A few tests build a ServiceCall as
 * ServiceCall.NOBODY and call an action class directly, to show that it throws without a signed-in
 * manager. The email test runs a one-connection SMTP listener on a local port and records what the
 * server sends it.
 */
package com.fr.web.core.service;

import com.fr.file.DatasourceManager;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.PlatformClient;
import com.fr.general.DeclareRecordType;
import com.fr.web.ServiceCall;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The settings and management services through the servlet, signed in (op=fr_auth) as the system
 * manager.
 */
public class SettingsServicesTest {

	/**
	 * Shared by every test; its signed-in state from start is what lets the manager-only services
	 * below answer.
	 */
	private static PlatformClient client;

	@BeforeClass
	public static void start() throws Exception {
		client = PlatformClient.start();
		// The manager's password is set first, because the sign-in on the next line uses the same
		// name and password.
		client.get("op", "fs_load", "cmd", "setsystem_manager_pw", "userName", PlatformClient.MANAGER, "pw", PlatformClient.MANAGER_PW);
		client.get("op", "fr_auth", "cmd", "ah_login", "username", PlatformClient.MANAGER, "password", PlatformClient.MANAGER_PW);
	}

	@AfterClass
	public static void stop() throws Exception {
		client.stop();
	}

	/**
	 * Returns group 1 of the first match, so each regex given here must hold one capture group;
	 * when nothing matches, the test fails with the whole text as its message.
	 */
	static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(text, m.find());
		return m.group(1);
	}

	/**
	 * The cells of the first page of the report that the page shows, joined by "|".
	 */
	static String cellsOf(String page) throws Exception {
		// The page carries its session as sessionID="digits"; page 1 of that session is fetched
		// and its cells are flattened by the report servlet test's helper.
		String content = client.text("op", "page_content", "pn", "1", "sessionID", find("sessionID=\"(\\d+)\"", page));
		return ReportletServletTest.cellsOf(content);
	}

	static String reportSession() throws Exception {
		// Opening demo.cpt makes the server start a report session, and the ID is read from the
		// page it returns.
		return find("sessionID=\"(\\d+)\"", client.text("reportlet", "demo.cpt"));
	}

	static String platformVersion() throws Exception {
		// The settings services take this value as fr_platform_version;
		// serverConfigListsTheFunctionsOfTheLicenceAndRefusesAnOldVersion shows that a stale "1"
		// is answered with "-1".
		return find("\"fr_platform_version\":(\\d+)", client.text("op", "fr_server", "cmd", "sc_get_configinfo"));
	}

	static void assertHas(String text, String part) {
		assertTrue(text, text.indexOf(part) != -1);
	}

	@Test
	public void utilsListTheReportlets() throws Exception {
		assertHas(client.text("op", "fr_utils", "cmd", "gs_show_reportlets"), "\"reportletPath\":\"demo.cpt\"");
	}

	@Test
	public void emailOfAReportGoesToTheSmtpHostOfTheSettings() throws Exception {
		// Port 0 lets the system pick a free port, read back with getLocalPort; the backlog is 1
		// and only loopback is bound, because one mail is expected.
		final ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// StringBuffer is synchronized, so the listener thread can append while the test thread
		// reads it after join.
		final StringBuffer mail = new StringBuffer();
		Thread listener = new Thread(new Runnable() {
			public void run() {
				try {
					Socket s = smtp.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					PrintWriter out = new PrintWriter(s.getOutputStream(), true);
					// The SMTP client waits for this 220 greeting before it sends its first
					// command.
					out.print("220 test\r\n");
					out.flush();
					boolean data = false;
					// Every line is recorded; outside DATA each command gets "250 ok", DATA gets
					// 354 and switches to data mode, where lines get no reply until a lone "."
					// ends the message with 250; QUIT gets 221 and ends the loop.
					for (String line; (line = in.readLine()) != null; ) {
						mail.append(line).append('\n');
						String reply = "250 ok";
						if (data) {
							if (!".".equals(line)) {
								continue;
							}
							data = false;
						} else if (line.startsWith("DATA")) {
							data = true;
							reply = "354 go on";
						} else if (line.startsWith("QUIT")) {
							out.print("221 bye\r\n");
							out.flush();
							break;
						}
						out.print(reply + "\r\n");
						out.flush();
					}
					s.close();
				} catch (Exception e) {
					// The exception text goes into the record, so a broken exchange shows up in
					// the failing assertion's message.
					mail.append(e);
				}
			}
		});
		listener.start();
		// Points the server's SMTP host at the listener, with an empty user and password, before
		// the mail is sent.
		assertEquals("success", client.text("op", "fr_server", "cmd", "sc_email_attr", "fr_platform_version", platformVersion(),
				"serverName", "127.0.0.1:" + smtp.getLocalPort(), "fromAddress", "a@test", "userName", "", "passWord", ""));
		String answer = client.text("op", "fr_email", "cmd", "deal_email", "sessionID", reportSession(),
				"FROM", "a@test", "TO", "b@test", "SUBJECT", "Sales", "MESSAGE", "See the report");
		// Waits at most 10 seconds, so the recorded dialogue is complete before it is checked; the
		// socket is closed even if no connection came.
		listener.join(10000);
		smtp.close();
		assertHas(answer, "Send successfully");
		assertHas(mail.toString(), "RCPT TO:<b@test>");
		assertHas(mail.toString(), "Subject: Sales");
	}

	@Test
	public void mailOfAScriptIsRefusedWithoutAReportSession() throws Exception {
		// With no sessionID the server answers with its "time out." text instead of sending
		// anything.
		assertHas(client.text("op", "fr_email", "cmd", "sent_email", "mailXML", "<JavaScript class=\"com.fr.js.EmailJavaScript\"><EmailJS mailTo=\"b@test\"/></JavaScript>"), "time out.");
	}

	@Test
	public void logRecordsTheExportsOnceConfigured() throws Exception {
		// Switches on logging of export visits; the next call reads back the config to show "exp"
		// is now true.
		assertEquals("success", client.text("op", "fr_log", "cmd", "fg_config", "exe", "true", "visititems", "export", "delimiter", ","));
		assertHas(client.text("op", "fr_log", "cmd", "fg_get_config"), "\"exp\":true");
		client.text("op", "export", "format", "csv", "sessionID", reportSession());
		// The date range is wide enough to take in the export just made; the expected cells are
		// the header, then demo.cpt with one CSV export.
		assertEquals("Template|Exports|demo.cpt|1|", cellsOf(client.text("op", "fr_log", "cmd", "fg_exp", "TYPE", String.valueOf(DeclareRecordType.EXPORT_TYPE_CSV.getTypeMark()),
				"START_TIME", "2020-01-01", "END_TIME", "2100-01-01")));
	}

	@Test
	public void consoleShowsTheDataConnections() throws Exception {
		assertEquals("Data connections|", cellsOf(client.text("op", "fr_console", "cmd", "c_connection")));
	}

	@Test
	public void consoleRemovesAConnectionOnlyForTheManager() throws Exception {
		// Registers a connection named "console" on an in-memory HSQLDB, so that there is
		// something to delete.
		DatasourceManager.readInputStream(new ByteArrayInputStream(("<DatasourceManager><ConnectionMap><Connection name=\"console\" class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
				+ "<JDBCDatabaseAttr driver=\"org.hsqldb.jdbcDriver\" url=\"jdbc:hsqldb:mem:console\" user=\"SA\" password=\"\"/></Connection></ConnectionMap></DatasourceManager>").getBytes("UTF-8")));
		Map params = new HashMap();
		params.put("action", "column_delete");
		params.put("Name", "console");
		try {
			// A call as NOBODY carries no manager sign-in, so the action must throw
			// NoPrivilegeException; fail runs only if it returns.
			ServiceCall call = new ServiceCall(params, ServiceCall.NOBODY);
			new ConsoleConnectionAction().actionCMD(call.req, call.res);
			fail();
		} catch (NoPrivilegeException e) {
		}
		// The settings action reads changedConName as a JSON list of names, and the new attributes
		// of each under its own name.
		params.put("changedConName", "[\"console\"]");
		params.put("console", "{\"url\":\"jdbc:hsqldb:mem:other\"}");
		params.put("fr_platform_version", platformVersion());
		try {
			ServiceCall call = new ServiceCall(params, ServiceCall.NOBODY);
			new ServerConfigConnectionAttrSetAction().actionCMD(call.req, call.res);
			fail();
		} catch (NoPrivilegeException e) {
		}
		// The same delete sent through the signed-in client is allowed, so the connection is gone
		// afterwards.
		client.text("op", "fr_console", "cmd", "c_connection", "action", "column_delete", "Name", "console");
		assertNull(DatasourceManager.getInstance().getConnection("console"));
	}

	@Test
	public void appServerIsNotRegistered() throws Exception {
		assertEquals("false", client.text("op", "app_server", "cmd", "is_registered"));
	}

	@Test
	public void serverConfigListsTheFunctionsOfTheLicenceAndRefusesAnOldVersion() throws Exception {
		assertHas(cellsOf(client.text("op", "fr_server", "cmd", "sc_functionlisthtml")), "|ONLINE_WRITE|false|");
		// A platform version older than the server's is answered with "-1".
		assertEquals("-1", client.text("op", "fr_server", "cmd", "sc_email_attr", "fr_platform_version", "1", "serverName", "x"));
	}

	@Test
	public void platformManagerListsTheShownReports() throws Exception {
		// Opening a report session first, so that the list of shown sessions has demo.cpt in it.
		reportSession();
		assertHas(client.text("op", "fr_pm", "cmd", "pm_view_session"), "\"name\":\"demo.cpt\"");
	}

	@Test
	public void platformModulesShowTheirPages() throws Exception {
		// The page at position i is what pm_module answers for index i, so the order of this array
		// matters.
		String[] pages = {"op=fr_pm&cmd=pm_inroduce", "op=fr_privilege", "op=fr_log&cmd=fg_manager", "op=fr_pm&cmd=pm_data_connect"};
		for (int i = 0; i < pages.length; i++) {
			assertHas(client.text("op", "fr_pm", "cmd", "pm_module", "index", String.valueOf(i)), "src=\"/ReportServer?" + pages[i] + "\"");
		}
	}

	@Test
	public void platformIsShownToTheManager() throws Exception {
		assertHas(client.text("op", "fr_platform"), "Report management platform");
	}

	@Test
	public void privilegeManagementIsShown() throws Exception {
		assertEquals("Privilege management|", cellsOf(client.text("op", "fr_privilege")));
	}

	@Test
	public void privilegeEditorSavesTheKindOfAuthentication() throws Exception {
		// Saving HTTP authentication is read back as uType 2, and saving no authentication as -1;
		// privilege.xml then names NoAuthenticationProvider.
		assertEquals("Saved_successfully", client.text("op", "fr_p_e", "cmd", "au_http_save", "url", "http://127.0.0.1:1/auth"));
		assertEquals("Authentication|uType|2|", cellsOf(client.text("op", "fr_p_e", "cmd", "pe_au_verify")));
		assertEquals("Saved_successfully", client.text("op", "fr_p_e", "cmd", "au_no_save"));
		assertEquals("Authentication|uType|-1|", cellsOf(client.text("op", "fr_p_e", "cmd", "pe_au_verify")));
		assertHas(PlatformClient.resource("privilege.xml"), "NoAuthenticationProvider");
	}

	@Test
	public void intranetRegistrationIsDownloaded() throws Exception {
		assertHas(client.text("op", "reg_intranet", "__parameters__", "{\"COMPANYNAME\":\"acme\"}"), "\"companyname\":\"acme\"");
	}

	@Test
	public void clusterServicesAnswerWithoutACluster() throws Exception {
		assertHas(client.text("op", "fr_cluster", "cmd", "test_c_success"), "Cluster is close!");
		// A numeric CS_VT is answered with the given serial number, "SN:s1"; a non-numeric one
		// gives an answer starting "Error:".
		assertEquals("SN:s1", client.text("op", "cluster_share", "CS_BOOKPATH", "demo.cpt", "CS_SN", "s1", "CS_VT", "1000"));
		assertTrue(client.text("op", "cluster_share", "CS_BOOKPATH", "demo.cpt", "CS_SN", "s1", "CS_VT", "x").startsWith("Error:"));
	}

	@Test
	public void remoteDesignIsBehindTheLicenceWhereTheManagerSignsIn() throws Exception {
		// Through the servlet, the sign-in answer names the REMOTE_DESIGN licence function; the
		// sign-ins below call the action itself.
		assertHas(client.text("op", "fr_remote_design", "cmd", "r_sign_in", "user", PlatformClient.MANAGER, "password", PlatformClient.MANAGER_PW), "REMOTE_DESIGN");

		// Both sign-ins share one UserEnv, so the registration made by the right password is what
		// isUserRegistrated then finds.
		UserEnv users = new UserEnv();
		ServiceCall wrong = signIn(users, "x");
		assertHas(wrong.text(), "\"exp\":\"invalid user or password.\"");
		ServiceCall right = signIn(users, PlatformClient.MANAGER_PW);
		assertTrue(right.text(), users.isUserRegistrated(PlatformClient.MANAGER, right.res));
	}

	@Test(expected = RemoteDesignException.class)
	public void remoteDesignTestsNoConnectionWithoutASignedInDesigner() throws Exception {
		ServiceCall call = new ServiceCall(new HashMap(), ServiceCall.NOBODY);
		// Empty parameters and a fresh UserEnv with nobody signed in; the test passes only if
		// RemoteDesignException is thrown.
		new RemoteDesignTestDataConnectionAction().actionCMD4User(call.req, call.res, new UserEnv(), null);
	}

	/**
	 * Calls the sign-in action directly, not through the servlet, and returns the call, so that
	 * callers read its answer with text() and its response with res.
	 */
	private static ServiceCall signIn(UserEnv users, String password) throws Exception {
		Map params = new HashMap();
		params.put("user", PlatformClient.MANAGER);
		params.put("password", password);
		ServiceCall call = new ServiceCall(params, ServiceCall.NOBODY);
		new RemoteDesignSignInAction().actionCMD4User(call.req, call.res, users, null);
		return call;
	}

	@Test
	public void mobileShowsTheReportAndCachesItsParameters() throws Exception {
		String session = reportSession();
		// The mobile page carries the same session ID, and the parameter cache for it answers
		// "ok".
		assertHas(client.text("op", "mobile_reportshow", "sessionID", session), "sessionID=\"" + session + "\"");
		assertEquals("ok", client.text("op", "mobile_paramcache", "sessionID", session));
	}
}
