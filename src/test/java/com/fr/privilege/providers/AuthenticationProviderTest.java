/*
 * Sets the root manager's name and password, then checks that NoAuthenticationProvider accepts
 * only that pair. The matching pair is authenticated as root with one authority, while a wrong
 * password leaves the authentication unmarked with none.
 */
package com.fr.privilege.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;

import org.junit.Test;

public class AuthenticationProviderTest {

	@Test
	public void onlyTheSystemManagerPassesWhenNothingIsAuthenticated() throws Exception {
		PrivilegeManager.getInstance().setRootManagerName("admin");
		PrivilegeManager.getInstance().setRootManagerPassword("123");
		AuthenticationProvider provider = new NoAuthenticationProvider();

		UsernamePasswordAuthentication root = new UsernamePasswordAuthentication("admin", "123");
		assertTrue(provider.authenticate(root));
		assertTrue(root.isAuthenticated());
		assertTrue(root.isRoot());
		assertEquals(1, root.getAuthorities().length);

		// The wrong password 12 is a prefix of 123, so a partial match must not pass.
		UsernamePasswordAuthentication wrong = new UsernamePasswordAuthentication("admin", "12");
		assertFalse(provider.authenticate(wrong));
		assertFalse(wrong.isAuthenticated());
		assertFalse(wrong.isRoot());
		assertEquals(0, wrong.getAuthorities().length);
	}
}
