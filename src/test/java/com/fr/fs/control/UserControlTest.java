/*
 * Runs the platform's user, sign-in, role and module code against its embedded database, in one
 * environment folder created for the whole class. All tests share that database, so each test adds
 * users under names no other test uses. The tests check what was stored: directly through DAO
 * sessions, through the password authentication provider, and through entry privileges granted by
 * a custom role.
 */
package com.fr.fs.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Module;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.dao.ModuleDAO;
import com.fr.fs.privilege.auth.AuthenticateResult;
import com.fr.fs.privilege.auth.UserNamePassWordFSAuthenticationProvider;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Users, sign-in and role privileges of the platform on its embedded database in a fresh
 * environment folder.
 */
public class UserControlTest {

	@BeforeClass
	public static void createEnv() throws Exception {
		// createTempFile reserves a unique name; deleting that file and making a directory under
		// the same name gives an empty folder for the environment.
		File dir = File.createTempFile("fs-env", "");
		dir.delete();
		dir.mkdirs();
		// This runs once before every test, so the database files built in this folder persist
		// across all tests of the class.
		FRContext.setCurrentEnv(new LocalEnv(dir.getAbsolutePath()));
	}

	@Test
	public void userAddedThroughControlIsReadBackFromDatabase() throws Exception {
		User user = new User("alice", "secret", "Alice");
		// addUser returns true when the user is stored, and gives the User object its id.
		assertTrue(UserControl.getInstance().addUser(user));

		// The row is read through a DAO session, not through UserControl, so this checks what
		// actually reached the database.
		List stored = FSDAOManager.createSession().listByFieldValue(User.class, "username", "alice");
		assertEquals(1, stored.size());
		User read = (User) stored.get(0);
		assertEquals(user.getId(), read.getId());
		// The password reads back exactly as it was given.
		assertEquals("secret", read.getPassword());
		assertEquals("Alice", read.getRealname());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		User user = new User("bob", "right", "Bob");
		UserControl.getInstance().addUser(user);

		// A wrong password and an unknown user name must both fail, not only one of them.
		assertFalse(UserNamePassWordFSAuthenticationProvider.getInstance().authenticate("bob", "wrong").success());
		assertFalse(UserNamePassWordFSAuthenticationProvider.getInstance().authenticate("nobody", "right").success());
		AuthenticateResult result = UserNamePassWordFSAuthenticationProvider.getInstance().authenticate("bob", "right");
		assertTrue(result.success());
		// A successful sign-in carries the stored user, matched by the id assigned on add.
		assertEquals(user.getId(), result.getFSAuthentication().getUserInfo().getId());
		assertFalse(result.getFSAuthentication().isRoot());
	}

	/**
	 * The timeout makes a hanging privilege lookup fail the test after 60 seconds instead of
	 * blocking the run.
	 */
	@Test(timeout = 60000)
	public void entryPrivilegeOfARoleReachesOnlyItsUsers() throws Exception {
		User member = new User("carol", "pw", "Carol");
		User other = new User("dave", "pw", "Dave");
		UserControl.getInstance().addUser(member);
		UserControl.getInstance().addUser(other);

		CustomRole role = new CustomRole("readers", "");
		// The role gets the one member and a single entry privilege for type 2 and id 7; the
		// module argument is null.
		long roleID = CustomRoleControl.getInstance().addCustomRole(role, new long[]{member.getId()}, null,
				Collections.singleton(EntryTypeAndID.getInstance(2, 7L)));
		// A positive id is expected back for the new role.
		assertTrue(roleID > 0);

		// Access needs all three to match: the user belongs to the role, the entry type is 2, and
		// the entry id is 7. Changing any one of them must deny it.
		assertTrue(UserControl.getInstance().hasEntryPrivilege(member.getId(), 2, 7L));
		assertFalse(UserControl.getInstance().hasEntryPrivilege(member.getId(), 2, 8L));
		assertFalse(UserControl.getInstance().hasEntryPrivilege(member.getId(), 1, 7L));
		assertFalse(UserControl.getInstance().hasEntryPrivilege(other.getId(), 2, 7L));

		// Taking the member out of the role must remove the privilege too, so none of it remains
		// with the user.
		CustomRoleControl.getInstance().removeUsers(roleID, new long[]{member.getId()});
		assertFalse(UserControl.getInstance().hasEntryPrivilege(member.getId(), 2, 7L));
	}

	@Test
	public void savedModuleIsFoundByItsID() throws Exception {
		Module module = new Module("reports", "url:/report", "", -1, -1);
		// Saving assigns the id that the lookup below uses.
		ModuleDAO.getInstance().save(module);

		Object found = ModuleDAO.getInstance().findByID(module.getId());
		assertEquals("reports", ((Module) found).getName());
	}
}
