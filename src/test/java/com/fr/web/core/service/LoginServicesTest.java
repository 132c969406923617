/*
 * Checks the page or JSON text that each sign-in and sign-out answer returns. The class setup sets
 * the manager's password once on a single shared client, and each test starts from a new browser
 * of that client. FAILED is the exact body of a refused sign-in, SIGNED_IN marks the page after a
 * successful one, and LOGIN_FORM marks a page showing the login form.
 */
package com.fr.web.core.service;

import com.fr.fs.web.PlatformClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Signing in and out through the servlet: op=fr_auth and the older ops auth_login,
 * auth_logout, auth_loginui and touchpf, with the system manager as the user.
 */
public class LoginServicesTest {

	static final String FAILED = "{\"resError\":\"showError\"}";
	static final String SIGNED_IN = "fr-login-success";
	static final String LOGIN_FORM = "name=\"fr_username\"";

	private static PlatformClient client;

	@BeforeClass
	public static void start() throws Exception {
		client = PlatformClient.start();
		client.get("op", "fs_load", "cmd", "setsystem_manager_pw", "userName", PlatformClient.MANAGER, "pw", PlatformClient.MANAGER_PW);
	}

	@AfterClass
	public static void stop() throws Exception {
		client.stop();
	}

	@Before
	public void newBrowser() {
		client.newBrowser();
	}

	@Test
	public void frAuthSignsInAndOut() throws Exception {
		assertEquals(FAILED, client.text("op", "fr_auth", "cmd", "ah_login", "username", PlatformClient.MANAGER, "password", "wrong"));
		assertTrue(client.text("op", "fr_auth", "cmd", "ah_login", "username", PlatformClient.MANAGER, "password", PlatformClient.MANAGER_PW).indexOf(SIGNED_IN) != -1);
		// ah_loginui of a signed-in session names the user instead of showing the form.
		assertTrue(client.text("op", "fr_auth", "cmd", "ah_loginui").indexOf(PlatformClient.MANAGER + " has Logged!") != -1);
		// Signing out answers with the login form.
		assertTrue(client.text("op", "fr_auth", "cmd", "ah_logout").indexOf(LOGIN_FORM) != -1);
	}

	@Test
	public void authLoginUIShowsTheFormThenTheSignedInUser() throws Exception {
		assertTrue(client.text("op", "auth_loginui").indexOf(LOGIN_FORM) != -1);
		assertTrue(client.text("op", "auth_login", "fr_username", PlatformClient.MANAGER, "fr_password", PlatformClient.MANAGER_PW).indexOf(SIGNED_IN) != -1);
		assertTrue(client.text("op", "auth_loginui").indexOf(PlatformClient.MANAGER + " has Logged!") != -1);
	}

	@Test
	public void loginPagePostsTheUserAndGoesToTheAddressItWasGiven() throws Exception {
		String from = "/ReportServer?op=auth_loginui";
		String page = client.text("op", "auth_loginui", "fr_from", from);
		// The form action has its "&" escaped as "&amp;" and posts to fr_auth's ah_login. The page
		// carries fr_from back as the value of a field of that name.
		assertTrue(page, page.indexOf("action=\"?op=fr_auth&amp;cmd=ah_login\"") != -1 && page.indexOf("name=\"fr_from\" value=\"" + from + "\"") != -1);
		// ah_login also takes fr_username and fr_password in place of username and password, and
		// refuses a wrong password with the same FAILED body.
		assertEquals(FAILED, client.text("op", "fr_auth", "cmd", "ah_login", "fr_username", PlatformClient.MANAGER, "fr_password", "wrong", "fr_from", from));
		// After a successful sign-in with fr_from, the answer is the page at that address: here
		// auth_loginui reporting the signed-in manager.
		assertTrue(client.text("op", "fr_auth", "cmd", "ah_login", "fr_username", PlatformClient.MANAGER, "fr_password", PlatformClient.MANAGER_PW, "fr_from", from).indexOf(PlatformClient.MANAGER + " has Logged!") != -1);
	}

	@Test
	public void signingInGoesToNoAddressOfAnotherSite() throws Exception {
		// With __redirect__ false, a local fr_from comes back as a JSON url, as the last test
		// shows. For an address on another site the answer is the success page instead.
		assertTrue(client.text("op", "fr_auth", "cmd", "ah_login", "username", PlatformClient.MANAGER, "password", PlatformClient.MANAGER_PW,
				"fr_from", "http://example.com/", "__redirect__", "false").indexOf(SIGNED_IN) != -1);
	}

	@Test
	public void authLogoutLeavesThePlatformClosed() throws Exception {
		client.text("op", "auth_login", "fr_username", PlatformClient.MANAGER, "fr_password", PlatformClient.MANAGER_PW);
		// While the user is signed in, fr_platform shows the management platform; after
		// auth_logout it shows the login form.
		assertTrue(client.text("op", "fr_platform").indexOf("Report management platform") != -1);
		assertTrue(client.text("op", "auth_logout").indexOf(LOGIN_FORM) != -1);
		assertTrue(client.text("op", "fr_platform").indexOf(LOGIN_FORM) != -1);
	}

	@Test
	public void touchPlatformSignsIn() throws Exception {
		// touchpf refuses an unknown user with the same FAILED body as fr_auth.
		assertEquals(FAILED, client.text("op", "touchpf", "fr_username", "nobody", "fr_password", "x"));
		assertTrue(client.text("op", "touchpf", "fr_username", PlatformClient.MANAGER, "fr_password", PlatformClient.MANAGER_PW).indexOf(SIGNED_IN) != -1);
	}

	@Test
	public void signingInAgainPassesOnTheRolesOfTheSession() throws Exception {
		client.text("op", "auth_login", "fr_username", PlatformClient.MANAGER, "fr_password", PlatformClient.MANAGER_PW);
		// This second auth_login carries no user name or password, so it succeeds only through the
		// session signed in just before. With __redirect__ false it answers with the fr_from
		// address as JSON.
		assertEquals("{\"url\":\"/x\"}", client.text("op", "auth_login", "fr_from", "/x", "__redirect__", "false"));
	}
}
