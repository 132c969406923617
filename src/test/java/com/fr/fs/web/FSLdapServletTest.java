/*
 * Starts an in-memory LDAP directory on the loopback address and a platform client signed in as
 * manager, both shared by all tests. Through the fs_load actions the tests configure LDAP sign-in,
 * add a directory user to the platform, and check that sign-in, and reading the settings, need the
 * right credentials.
 */
package com.fr.fs.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Signing in (op=fs_load) with the LDAP authentication, against an in-memory directory on this
 * machine.
 */
public class FSLdapServletTest {

	/**
	 * Shared by both tests; the client's session state carries over between them.
	 */
	private static InMemoryDirectoryServer directory;
	private static PlatformClient client;

	@BeforeClass
	public static void start() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// The bind account and password that the platform later presents as its system name and
		// password.
		config.addAdditionalBindCredentials("cn=Directory Manager", "adminpw");
		// Port 0 lets the system choose a free port; the tests read the chosen one from
		// getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		directory = new InMemoryDirectoryServer(config);
		// The base entry must be added before the user entry beneath it.
		directory.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		directory.add("dn: uid=frank,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: frank", "cn: Frank", "sn: Frank", "userPassword: ldappw");
		directory.startListening();
		// The client starts out signed in as manager, which the configuration commands below need.
		client = PlatformClient.start().signInAsManager();
	}

	@AfterClass
	public static void stop() throws Exception {
		// The client is stopped before the directory it may still be connected to.
		client.stop();
		directory.shutDown(true);
	}

	@Test
	public void userOfTheDirectorySignsIn() throws Exception {
		// The URL is built from the port actually chosen, and the search base matches the
		// directory's base entry.
		assertEquals("success", client.text("op", "fs_load", "cmd", "setLdapAttrs", "ldap", "{\"url\":\"ldap://127.0.0.1:" + directory.getListenPort()
				+ "\",\"searchBase\":\"dc=example,dc=com\",\"systemName\":\"cn=Directory Manager\",\"systemPassword\":\"adminpw\"}"));
		client.text("op", "fs_load", "cmd", "installLoginAuthenticateType", "loginAuthenticateType", "ldap");
		// The user is added to the platform without a password; the directory supplies it at
		// sign-in.
		client.text("op", "fs_set", "cmd", "auth_adduser", "user", "{\"username\":\"frank\",\"realname\":\"Frank\"}");
		// The chosen authentication type must have been written to fsconfig.xml.
		assertTrue(PlatformClient.resource("fsconfig.xml").indexOf("authenticateType=\"ldap\"") != -1);

		// A new browser session, so the sign-ins below are not made in the manager's session.
		client.newBrowser();
		assertEquals("{\"fail\" : true}", client.text("op", "fs_load", "cmd", "login", "fsusername", "frank", "fspassword", "wrong"));
		// A successful sign-in answers with a JSON object that begins with its url field.
		assertTrue(client.text("op", "fs_load", "cmd", "login", "fsusername", "frank", "fspassword", "ldappw").startsWith("{\"url\""));
	}

	@Test
	public void settingsAreShownToTheManagerAlone() throws Exception {
		client.newBrowser();
		// Read while no one is signed in; the answer is only checked after signing in again.
		String shown = client.text("op", "fs_load", "cmd", "getLdapAttrs");
		// Signing back in before the assertions leaves the shared client as manager even if one of
		// them fails.
		client.signInAsManager();
		assertTrue(shown.indexOf("Platform_No_Privilege") != -1);
		assertTrue(client.text("op", "fs_load", "cmd", "getLdapAttrs").startsWith("{\"url\""));
	}
}
