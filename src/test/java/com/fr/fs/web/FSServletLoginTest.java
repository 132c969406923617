/*
 * Drives the platform's sign-in commands of op=fs_load through PlatformClient: refusal of an
 * unknown user, sign-in and sign-out of a user the manager added, the manager password being set
 * only once along with the single sign-on callback, and the return to the page that required
 * sign-in. All tests share one client and server, started before the first test and stopped after
 * the last. A test that needs a session without the manager calls newBrowser, which drops every
 * cookie so the next request starts a new session.
 */
package com.fr.fs.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Signing in to the platform (op=fs_load) through the servlet of web.xml.
 */
public class FSServletLoginTest {

	private static PlatformClient client;

	@BeforeClass
	public static void start() throws Exception {
		client = PlatformClient.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		client.stop();
	}

	@Test
	public void unknownUserIsRefused() throws Exception {
		// PlatformClient.text trims the body, so the whole failure answer can be compared exactly.
		assertEquals("{\"fail\" : true}", client.text("op", "fs_load", "cmd", "login", "fsusername", "nobody", "fspassword", "wrong"));
	}

	@Test
	public void userOfTheDatabaseSignsInAndOut() throws Exception {
		client.signInAsManager();
		assertTrue(client.text("op", "fs_load", "cmd", "fs_signin").indexOf("cmd=login") != -1);
		client.text("op", "fs_set", "cmd", "auth_adduser", "user", "{\"username\":\"alice\",\"password\":\"pw1\",\"realname\":\"Alice\"}");
		// The password column holds exactly the text that was sent, read straight from the
		// database through PlatformClient.column.
		assertEquals(Arrays.asList(new String[]{"pw1"}), PlatformClient.column("SELECT PASSWORD FROM FR_T_USER WHERE USERNAME = ?", "alice"));

		// Drops the manager's session so that the sign-ins below run as a visitor who has not
		// signed in.
		client.newBrowser();
		assertEquals("{\"fail\" : true}", client.text("op", "fs_load", "cmd", "login", "fsusername", "alice", "fspassword", "pw2"));
		// The success answer is JSON whose url points at the op=fs page; the slash is escaped in
		// the body, hence the doubled backslash.
		assertTrue(client.text("op", "fs_load", "cmd", "login", "fsusername", "alice", "fspassword", "pw1").startsWith("{\"url\" : \"\\/ReportServer?op=fs&"));
		assertTrue(client.text("op", "fs_load", "cmd", "logout").startsWith("/ReportServer?op=fs_load&cmd=fs_signin&"));
	}

	@Test
	public void managerPasswordIsSetOnceAndSingleSignOnAnswersTheCallback() throws Exception {
		client.signInAsManager();
		// The manager was already set by signInAsManager, so a second setsystem_manager_pw is
		// refused and privilege.xml still holds the first password.
		assertEquals("{\"state\":\"failed\"}", client.text("op", "fs_load", "cmd", "setsystem_manager_pw", "userName", "eve", "pw", "x"));
		assertTrue(PlatformClient.resource("privilege.xml").indexOf(PlatformClient.MANAGER_PW) != -1);

		client.newBrowser();
		// The sso answer wraps its JSON in the callback name given as a parameter, both on failure
		// and on success.
		assertEquals("cb({\"status\" : fail})", client.text("op", "fs_load", "cmd", "sso", "callback", "cb", "fsusername", "eve", "fspassword", "x"));
		assertTrue(client.text("op", "fs_load", "cmd", "sso", "callback", "cb", "fsusername", PlatformClient.MANAGER,
				"fspassword", PlatformClient.MANAGER_PW).startsWith("cb({\"status\" : \"success\""));
	}

	@Test
	public void signInLeadsBackToThePageThatAskedForIt() throws Exception {
		client.signInAsManager();
		client.newBrowser();
		// Asking for fs_main without a session answers with the sign-in page; the login that
		// follows returns the URL of this request.
		assertTrue(client.text("op", "fs_main", "cmd", "module_getroots").indexOf("cmd=login") != -1);
		String url = client.text("op", "fs_load", "cmd", "login", "fsusername", PlatformClient.MANAGER, "fspassword", PlatformClient.MANAGER_PW);
		assertTrue(url, url.indexOf("\\/ReportServer?op=fs_main&cmd=module_getroots&_=") != -1);
	}
}
