package com.fr.web.core;

import com.fr.fs.web.PlatformClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Showing a template (reportlet=) through the servlet asks the privilege filter: roles come from an
 * HTTP authentication of the test's own, and op=fr_p_e&cmd=pe_store_role grants one of them.
 */
public class TemplatePrivilegeTest {

	private static PlatformClient client;
	private static HttpServer auth;

	@BeforeClass
	public static void start() throws Exception {
		// Users ann/pa of the role "viewers" and bob/pb of the role "others".
		auth = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		auth.createContext("/auth", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
				// The body is compared as exact form text, so the parameter order must be
				// username, then password.
				String role = "username=ann&password=pa".equals(body) ? "viewers" : "username=bob&password=pb".equals(body) ? "others" : null;
				// A length of -1 sends no body; 0 sends a body of any length.
				ex.sendResponseHeaders(role == null ? 401 : 200, role == null ? -1 : 0);
				OutputStream out = ex.getResponseBody();
				if (role != null) {
					out.write(role.getBytes("UTF-8"));
				}
				out.close();
			}
		});
		auth.start();
		client = PlatformClient.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		client.stop();
		auth.stop(0);
	}

	@Test
	public void aTemplateIsShownOnlyToTheRoleGrantedIt() throws Exception {
		// Before any grant is stored, the template is shown to anyone.
		assertTrue(client.text("reportlet", "demo.cpt").indexOf("sessionID=") != -1);
		// Manager password, manager sign-in, authentication address, then the role grant of
		// /demo.cpt.
		client.get("op", "fs_load", "cmd", "setsystem_manager_pw", "userName", PlatformClient.MANAGER, "pw", PlatformClient.MANAGER_PW);
		client.get("op", "fr_auth", "cmd", "ah_login", "username", PlatformClient.MANAGER, "password", PlatformClient.MANAGER_PW);
		// Roles are the response bodies of this test's own server.
		client.get("op", "fr_p_e", "cmd", "au_http_save", "url", "http://127.0.0.1:" + auth.getAddress().getPort() + "/auth");
		client.get("op", "fr_p_e", "cmd", "pe_store_role", "auth_role", "[{\"text\":\"viewers\",\"value\":[{\"path\":\"/demo.cpt\",\"view\":1,\"write\":0,\"design\":0}]}]");
		// Role data that can't be read changes no grant.
		client.get("op", "fr_p_e", "cmd", "pe_store_role");

		client.newBrowser();
		// Once a grant exists, a browser not signed in gets the login form.
		assertTrue(client.text("reportlet", "demo.cpt").indexOf("name=\"fr_username\"") != -1);
		client.get("op", "fr_auth", "cmd", "ah_login", "username", "bob", "password", "pb");
		// bob is of the role "others", which has no grant.
		assertEquals(403, client.get("reportlet", "demo.cpt").status);

		client.newBrowser();
		client.get("op", "fr_auth", "cmd", "ah_login", "username", "ann", "password", "pa");
		assertTrue(client.text("reportlet", "demo.cpt").indexOf("sessionID=") != -1);

		// a grant of the folder /demo covers no template whose name only begins like it
		client.newBrowser();
		client.get("op", "fr_auth", "cmd", "ah_login", "username", PlatformClient.MANAGER, "password", PlatformClient.MANAGER_PW);
		// The grant is replaced by one of the folder /demo only.
		client.get("op", "fr_p_e", "cmd", "pe_store_role", "auth_role", "[{\"text\":\"viewers\",\"value\":[{\"path\":\"/demo\",\"view\":1,\"write\":0,\"design\":0}]}]");
		client.newBrowser();
		client.get("op", "fr_auth", "cmd", "ah_login", "username", "ann", "password", "pa");
		assertEquals(403, client.get("reportlet", "demo.cpt").status);
	}
}
