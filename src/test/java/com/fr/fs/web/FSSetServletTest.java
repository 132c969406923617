/*
 * Runs the user, department, post, employee and role commands of op=fs_set as the manager and
 * checks each change with SQL on the platform tables through PlatformClient.column. The manager
 * signs in once before all tests, and the session is shared, so a test that switches to another
 * user must sign in as the manager again before it ends. Each test creates its own rows; some
 * remove them again. The unfiltered employee query in usersDepartmentsAndPosts only passes if no
 * test leaves employee rows behind.
 */
package com.fr.fs.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Users, departments, posts and roles of the platform (op=fs_set), as the database keeps them.
 */
public class FSSetServletTest {

	private static PlatformClient client;

	@BeforeClass
	public static void start() throws Exception {
		client = PlatformClient.start().signInAsManager();
	}

	@AfterClass
	public static void stop() throws Exception {
		client.stop();
	}

	/**
	 * Sends one command with a single name/value parameter and returns the trimmed body, which for
	 * the add commands carries the new id.
	 */
	private static String set(String cmd, String name, String value) throws Exception {
		return client.text("op", "fs_set", "cmd", cmd, name, value);
	}

	@Test
	public void usersDepartmentsAndPosts() throws Exception {
		// The first add returns the new id; sending that id inside the JSON makes the second
		// auth_adduser update the same row rather than add another one.
		String user = set("auth_adduser", "user", "{\"username\":\"bob\",\"password\":\"pw1\",\"realname\":\"Bob\"}");
		set("auth_adduser", "user", "{\"id\":" + user + ",\"username\":\"bob\",\"password\":\"pw2\",\"realname\":\"Robert\"}");
		assertEquals(Arrays.asList(new String[]{"Robert"}), PlatformClient.column("SELECT REALNAME FROM FR_T_USER WHERE ID = ?", user));
		// Commands that need no parameter still get the placeholder pair x="" because the helper
		// always sends one pair.
		assertTrue(set("auth_getallusers", "x", "").indexOf("\"realname\":\"Robert\"") != -1);

		String depart = set("auth_adddepart", "depart", "{\"text\":\"Sales\",\"pId\":-1}");
		// The department answer is parsed by hand: the id is the text between the first ':' and
		// the first ','. For a body of the form {"id":7,"text":...} that gives "7".
		String departId = depart.substring(depart.indexOf(':') + 1, depart.indexOf(','));
		set("auth_adddepart", "depart", "{\"id\":" + departId + ",\"text\":\"Trade\",\"pId\":-1}");
		assertEquals(Arrays.asList(new String[]{"Trade"}), PlatformClient.column("SELECT NAME FROM FR_T_DEPARTMENT WHERE ID = ?", departId));
		assertTrue(set("auth_getalldepart", "x", "").indexOf("\"text\":\"Trade\"") != -1);

		String post = set("auth_addpost", "post", "{\"text\":\"Clerk\"}");
		assertTrue(set("auth_getallpost", "x", "").indexOf("\"text\":\"Clerk\"") != -1);
		// An employee row links the user, the department and the post; the returned id is the row
		// of that link.
		String employee = set("auth_addemployee", "employee", "{\"userid\":" + user + ",\"departid\":" + departId + ",\"postid\":" + post + "}");
		assertEquals(Arrays.asList(new String[]{user}), PlatformClient.column("SELECT USERID FROM FR_T_DEPARTMENT_POST_USER WHERE ID = ?", employee));

		set("auth_removeemployee", "id", employee);
		set("auth_removepost", "id", post);
		set("auth_removedepart", "id", departId);
		set("auth_removeuser", "id", user);
		// This query has no filter, so the employee table must be empty. The removals before it go
		// from the employee link to the post, the department and then the user.
		assertEquals(Collections.EMPTY_LIST, PlatformClient.column("SELECT ID FROM FR_T_DEPARTMENT_POST_USER"));
		assertEquals(Collections.EMPTY_LIST, PlatformClient.column("SELECT ID FROM FR_T_POST WHERE ID = ?", post));
		assertEquals(Collections.EMPTY_LIST, PlatformClient.column("SELECT ID FROM FR_T_DEPARTMENT WHERE ID = ?", departId));
		assertEquals(Collections.EMPTY_LIST, PlatformClient.column("SELECT ID FROM FR_T_USER WHERE ID = ?", user));
	}

	@Test
	public void companyAndCustomRolesWithTheirUsers() throws Exception {
		String user = set("auth_adduser", "user", "{\"username\":\"carol\",\"password\":\"pw1\",\"realname\":\"Carol\"}");
		String depart = set("auth_adddepart", "depart", "{\"text\":\"Audit\",\"pId\":-1}");
		String departId = depart.substring(depart.indexOf(':') + 1, depart.indexOf(','));
		String post = set("auth_addpost", "post", "{\"text\":\"Auditor\"}");

		// A company role ties a department to a post. The module, report and process changes are
		// sent as JSON arrays of ids to add and to remove; here only module 2 is added.
		String jrole = client.text("op", "fs_set", "cmd", "auth_addjrole", "role", "{\"departmentid\":" + departId + ",\"postid\":" + post + "}",
				"modules_add", "[2]", "modules_remove", "[]", "reports_add", "[]", "reports_remove", "[]", "process_add", "[]", "process_remove", "[]");
		assertEquals(Arrays.asList(new String[]{post}), PlatformClient.column("SELECT POSTID FROM FR_T_COMPANYROLE WHERE ID = ?", jrole));
		// column reads every value with getString, so the module id is compared as the text "2".
		assertEquals(Arrays.asList(new String[]{"2"}), PlatformClient.column("SELECT MODULEID FROM FR_T_COMPANYROLE_MODULE WHERE COMPANYROLEID = ?", jrole));

		// A custom role is created by name and given its users in the same request.
		String srole = client.text("op", "fs_set", "cmd", "auth_addsrole", "role", "{\"rolename\":\"Readers\"}", "users", "[" + user + "]",
				"modules_add", "[]", "modules_remove", "[]", "reports_add", "[]", "reports_remove", "[]", "process_add", "[]", "process_remove", "[]");
		assertEquals(Arrays.asList(new String[]{user}), PlatformClient.column("SELECT USERID FROM FR_T_CUSTOMROLE_USER WHERE CUSTOMROLEID = ?", srole));
		assertTrue(set("auth_getallrole", "x", "").indexOf("Readers") != -1);
		assertTrue(client.text("op", "fs_set", "cmd", "auth_getsroleusers", "id", srole).indexOf("carol") != -1);

		// The single-user removal takes "userid", while adding several users takes "usersid".
		client.text("op", "fs_set", "cmd", "auth_removesroleuser", "id", srole, "userid", user);
		assertEquals(Collections.EMPTY_LIST, PlatformClient.column("SELECT USERID FROM FR_T_CUSTOMROLE_USER WHERE CUSTOMROLEID = ?", srole));
		client.text("op", "fs_set", "cmd", "auth_addsroleusers", "id", srole, "usersid", user);
		assertEquals(Arrays.asList(new String[]{user}), PlatformClient.column("SELECT USERID FROM FR_T_CUSTOMROLE_USER WHERE CUSTOMROLEID = ?", srole));

		set("auth_removesrole", "id", srole);
		set("auth_removejrole", "id", jrole);
		// Removing the custom role also removes its user links, and this is checked before the
		// role row itself.
		assertEquals(Collections.EMPTY_LIST, PlatformClient.column("SELECT ID FROM FR_T_CUSTOMROLE_USER WHERE CUSTOMROLEID = ?", srole));
		assertEquals(Collections.EMPTY_LIST, PlatformClient.column("SELECT ID FROM FR_T_CUSTOMROLE WHERE ID = ?", srole));
		assertEquals(Collections.EMPTY_LIST, PlatformClient.column("SELECT ID FROM FR_T_COMPANYROLE WHERE ID = ?", jrole));
	}

	@Test
	public void anEmptyUserListClearsACustomRole() throws Exception {
		String user = set("auth_adduser", "user", "{\"username\":\"erin\",\"password\":\"pw2\",\"realname\":\"Erin\"}");
		String srole = client.text("op", "fs_set", "cmd", "auth_addsrole", "role", "{\"rolename\":\"Viewers\"}", "users", "[" + user + "]",
				"modules_add", "[]", "modules_remove", "[]", "reports_add", "[]", "reports_remove", "[]", "process_add", "[]", "process_remove", "[]");
		// An empty usersid does not add anything; it clears the user that was given when the role
		// was created.
		client.text("op", "fs_set", "cmd", "auth_addsroleusers", "id", srole, "usersid", "");
		assertEquals(Collections.EMPTY_LIST, PlatformClient.column("SELECT USERID FROM FR_T_CUSTOMROLE_USER WHERE CUSTOMROLEID = ?", srole));
		// auth_updateroleusers replaces the role's user set: first with the user, then with an
		// empty list that leaves no rows.
		client.text("op", "fs_set", "cmd", "auth_updateroleusers", "id", srole, "usersid", user);
		client.text("op", "fs_set", "cmd", "auth_updateroleusers", "id", srole, "usersid", "");
		assertEquals(Collections.EMPTY_LIST, PlatformClient.column("SELECT USERID FROM FR_T_CUSTOMROLE_USER WHERE CUSTOMROLEID = ?", srole));
		set("auth_removesrole", "id", srole);
		set("auth_removeuser", "id", user);
	}

	@Test
	public void onlyARoleWithTheUserModuleManagesUsers() throws Exception {
		String user = set("auth_adduser", "user", "{\"username\":\"dave\",\"password\":\"pw9\",\"realname\":\"Dave\"}");
		// A new session signed in as the new user, who has no role yet.
		client.newBrowser();
		client.text("op", "fs_load", "cmd", "login", "fsusername", "dave", "fspassword", "pw9");
		// The refusal comes back in the body, which names NoPrivilegeException.
		assertTrue(set("auth_getallusers", "x", "").indexOf("NoPrivilegeException") != -1);

		client.newBrowser();
		client.signInAsManager();
		// The role grants the module whose id is FSConstants.MODULEID.USER; that module is what
		// gives access to the user list.
		String srole = client.text("op", "fs_set", "cmd", "auth_addsrole", "role", "{\"rolename\":\"Keepers\"}", "users", "[" + user + "]",
				"modules_add", "[" + FSConstants.MODULEID.USER + "]", "modules_remove", "[]", "reports_add", "[]", "reports_remove", "[]",
				"process_add", "[]", "process_remove", "[]");
		// The user signs in again after the role exists, and in a fresh session the same call now
		// lists users.
		client.newBrowser();
		client.text("op", "fs_load", "cmd", "login", "fsusername", "dave", "fspassword", "pw9");
		assertTrue(set("auth_getallusers", "x", "").indexOf("\"username\":\"dave\"") != -1);

		// Returns to the manager, whose rights the cleanup needs and whose session the shared
		// client keeps for the later tests.
		client.newBrowser();
		client.signInAsManager();
		set("auth_removesrole", "id", srole);
		set("auth_removeuser", "id", user);
	}
}
