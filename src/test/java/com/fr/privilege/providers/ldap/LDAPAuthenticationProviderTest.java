/*
 * Starts an in-memory directory with one user, alice, who carries two businessCategory values, and
 * builds a new provider for each check. The provider is given the people branch as search base,
 * the admin bind and businessCategory as role attribute. Alice then signs in with two authorities,
 * while a wrong password, an empty one and an unknown user are refused.
 */
package com.fr.privilege.providers.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.privilege.authentication.UsernamePasswordAuthentication;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sign-in against an in-memory directory on 127.0.0.1.
 */
public class LDAPAuthenticationProviderTest {
	private static InMemoryDirectoryServer server;

	@BeforeClass
	public static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "adminpw");
		// Port 0 lets the listener take any free port; provider() reads the chosen one back
		// through getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		server = new InMemoryDirectoryServer(config);
		// Entries are added parent first, because an entry can only be added below one that
		// already exists.
		server.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		server.add("dn: ou=people,dc=example,dc=com", "objectClass: top", "objectClass: organizationalUnit", "ou: people");
		server.add("dn: uid=alice,ou=people,dc=example,dc=com", "objectClass: top", "objectClass: inetOrgPerson",
				"uid: alice", "cn: Alice", "sn: A", "userPassword: secret", "businessCategory: sales", "businessCategory: audit");
		server.startListening();
	}

	@AfterClass
	public static void stopDirectory() {
		// Passing true also closes any connections still open.
		server.shutDown(true);
	}

	private static LDAPAuthenticationProvider provider() {
		LDAPAuthenticationProvider provider = new LDAPAuthenticationProvider();
		provider.setUrl("ldap://127.0.0.1:" + server.getListenPort());
		provider.setSearchBase("ou=people,dc=example,dc=com");
		provider.setSystemUsername("cn=admin,dc=example,dc=com");
		provider.setSystemPassword("adminpw");
		provider.setRoleAttribute("businessCategory");
		return provider;
	}

	@Test
	public void userOfTheDirectorySignsInWithHisRoles() throws Exception {
		UsernamePasswordAuthentication auth = new UsernamePasswordAuthentication("alice", "secret");
		assertTrue(provider().authenticate(auth));
		assertTrue(auth.isAuthenticated());
		assertEquals(2, auth.getAuthorities().length);
		// The directory holds only alice, so the two listed roles are her two categories.
		assertEquals(2, provider().listAuthorities().length);
	}

	@Test
	public void wrongOrEmptyPasswordAndUnknownUserAreRefused() throws Exception {
		assertFalse(provider().authenticate(new UsernamePasswordAuthentication("alice", "wrong")));
		// The empty password is checked on its own, because in LDAP a simple bind with an empty
		// password is an unauthenticated bind, which a server can accept.
		assertFalse(provider().authenticate(new UsernamePasswordAuthentication("alice", "")));
		assertFalse(provider().authenticate(new UsernamePasswordAuthentication("bob", "secret")));
	}
}
