/*
 * Runs the directory commands of a started platform against its database: folders, report entries
 * and URL entries are added, edited, moved and removed through fs_entry requests. Results are
 * checked both in the JSON answers and in the tables behind them. All tests share one
 * PlatformClient, which is started and signed in as manager before the class and stopped after it.
 * Entry ids in requests carry a one-digit type prefix (0 for a folder, 2 for a report, 3 for a
 * URL), while the tables hold the bare number.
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
 * Folders and entries of the directory (op=fs_entry), as the database keeps them.
 */
public class FSEntryServletTest {

	/**
	 * Shared by all tests of the class; newBrowser and sign-ins change the session that later
	 * tests run under.
	 */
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
	 * The text "id":" is six characters long, so adding seven also skips the one-digit type
	 * prefix. For {"id":"012"} the start lands after the 0 and the result is 12.
	 */
	private static String idOf(String json) {
		int start = json.indexOf("\"id\":\"") + 7;
		return json.substring(start, json.indexOf('"', start));
	}

	@Test
	public void foldersAndEntries() throws Exception {
		String folder = idOf(client.text("op", "fs_entry", "cmd", "addfolder", "folderJason", "{\"text\":\"Finance\",\"parentId\":-1}"));
		// The folder is edited by its 0-prefixed id, while the database query below uses the bare
		// id.
		client.text("op", "fs_entry", "cmd", "editfolder", "folderJason", "{\"id\":\"0" + folder + "\",\"text\":\"Accounts\",\"parentId\":-1}");
		// The rename must reach FR_FOLDERENTRY, not just the answer to getfolder.
		assertEquals(Arrays.asList(new String[]{"Accounts"}), PlatformClient.column("SELECT NAME FROM FR_FOLDERENTRY WHERE ID = ?", folder));
		assertTrue(client.text("op", "fs_entry", "cmd", "getfolder").indexOf("\"text\":\"Accounts\"") != -1);

		String report = idOf(client.text("op", "fs_entry", "cmd", "addreport", "reportJason",
				"{\"text\":\"Demo\",\"parentId\":" + folder + ",\"path\":\"demo.cpt\",\"showType\":0}"));
		String url = idOf(client.text("op", "fs_entry", "cmd", "addurl", "urlJason",
				"{\"text\":\"Home\",\"parentId\":" + folder + ",\"url\":\"/ReportServer?op=fs\"}"));
		assertEquals(Arrays.asList(new String[]{"demo.cpt"}), PlatformClient.column("SELECT REPORTLETPATH FROM FR_REPORTLETENTRY WHERE PARENT = ?", folder));
		assertEquals(Arrays.asList(new String[]{"Home"}), PlatformClient.column("SELECT NAME FROM FR_URLENTRY WHERE ID = ?", url));

		assertTrue(client.text("op", "fs_entry", "cmd", "getfiles", "folderID", folder).indexOf("\"path\":\"demo.cpt\"") != -1);
		// For a URL entry addressed with the 3 prefix, entry_report answers the stored URL itself.
		assertEquals("/ReportServer?op=fs", client.text("op", "fs_main", "cmd", "entry_report", "id", "3" + url));
		assertTrue(client.text("op", "fs_entry", "cmd", "show_entry").indexOf("fr-platform-schedule") != -1);

		// The report entry and the URL entry are removed in one call, as a comma-separated list of
		// prefixed ids.
		client.text("op", "fs_entry", "cmd", "removereport", "entryIds", "2" + report + ",3" + url);
		assertEquals(Collections.EMPTY_LIST, PlatformClient.column("SELECT ID FROM FR_REPORTLETENTRY WHERE ID = ?", report));
		assertEquals(Collections.EMPTY_LIST, PlatformClient.column("SELECT ID FROM FR_URLENTRY WHERE ID = ?", url));
		// Both entries are gone before the folder is removed, and removefolder answers true.
		assertEquals("true", client.text("op", "fs_entry", "cmd", "removefolder", "id", folder));
		assertEquals(Collections.EMPTY_LIST, PlatformClient.column("SELECT ID FROM FR_FOLDERENTRY WHERE ID = ?", folder));
	}

	@Test
	public void companyRoleOpensAnEntryToItsEmployees() throws Exception {
		String folder = idOf(client.text("op", "fs_entry", "cmd", "addfolder", "folderJason", "{\"text\":\"Sales\",\"parentId\":-1}"));
		String url = idOf(client.text("op", "fs_entry", "cmd", "addurl", "urlJason",
				"{\"text\":\"Targets\",\"parentId\":" + folder + ",\"url\":\"/ReportServer?op=fs_main\"}"));
		// The user answer is used as-is as userid in the employee JSON below.
		String user = client.text("op", "fs_set", "cmd", "auth_adduser", "user", "{\"username\":\"erin\",\"password\":\"pw5\",\"realname\":\"Erin\"}");
		String depart = client.text("op", "fs_set", "cmd", "auth_adddepart", "depart", "{\"text\":\"East\",\"pId\":-1}");
		// Takes the text between the first colon and the first comma of the answer, which is
		// expected to be the department id.
		String departId = depart.substring(depart.indexOf(':') + 1, depart.indexOf(','));
		String post = client.text("op", "fs_set", "cmd", "auth_addpost", "post", "{\"text\":\"Seller\"}");
		client.text("op", "fs_set", "cmd", "auth_addemployee", "employee", "{\"userid\":" + user + ",\"departid\":" + departId + ",\"postid\":" + post + "}");

		client.newBrowser();
		// Erin is employed in East as Seller but no role grants her the URL yet, so opening it
		// answers NoPrivilegeException.
		client.text("op", "fs_load", "cmd", "login", "fsusername", "erin", "fspassword", "pw5");
		assertTrue(client.text("op", "fs_main", "cmd", "entry_report", "id", "3" + url).indexOf("NoPrivilegeException") != -1);

		client.newBrowser();
		client.signInAsManager();
		// A company role is keyed by department and post, and Erin reaches the URL through her
		// employee record. The folder and the URL are granted by their prefixed ids, and every
		// other add and remove list is empty.
		String role = client.text("op", "fs_set", "cmd", "auth_addjrole", "role", "{\"departmentid\":" + departId + ",\"postid\":" + post + "}",
				"modules_add", "[]", "modules_remove", "[]", "reports_add", "[\"0" + folder + "\",\"3" + url + "\"]", "reports_remove", "[]",
				"process_add", "[]", "process_remove", "[]");
		// The URL grant is stored with the bare URL id and type 3.
		assertEquals(Arrays.asList(new String[]{url}), PlatformClient.column("SELECT ENTRYID FROM FR_T_COMPANYROLEENTRYPRIVILEGE WHERE ROLEID = ? AND TYPE = ?", role, "3"));
		client.newBrowser();
		client.text("op", "fs_load", "cmd", "login", "fsusername", "erin", "fspassword", "pw5");
		assertEquals("/ReportServer?op=fs_main", client.text("op", "fs_main", "cmd", "entry_report", "id", "3" + url));

		// Signing back in as manager leaves the shared client in the state the other tests expect.
		client.newBrowser();
		client.signInAsManager();
	}

	@Test
	public void movedEntryAndFolderStandInTheirNewFolder() throws Exception {
		String from = idOf(client.text("op", "fs_entry", "cmd", "addfolder", "folderJason", "{\"text\":\"From\",\"parentId\":-1}"));
		String to = idOf(client.text("op", "fs_entry", "cmd", "addfolder", "folderJason", "{\"text\":\"To\",\"parentId\":-1}"));
		String inner = idOf(client.text("op", "fs_entry", "cmd", "addfolder", "folderJason", "{\"text\":\"Inner\",\"parentId\":" + from + "}"));
		String report = idOf(client.text("op", "fs_entry", "cmd", "addreport", "reportJason",
				"{\"text\":\"Moved\",\"parentId\":" + from + ",\"path\":\"moved.cpt\",\"showType\":0}"));
		// Sending addreport with the existing prefixed id moves that report to folder To rather
		// than adding a second one, as the PARENT check and the empty From listing show.
		client.text("op", "fs_entry", "cmd", "addreport", "reportJason",
				"{\"id\":\"2" + report + "\",\"text\":\"Moved\",\"parentId\":" + to + ",\"path\":\"moved.cpt\",\"showType\":0}");
		// Editing Inner with a new parentId moves the folder under To.
		client.text("op", "fs_entry", "cmd", "editfolder", "folderJason", "{\"id\":\"0" + inner + "\",\"text\":\"Inner\",\"parentId\":" + to + "}");
		assertEquals(Arrays.asList(new String[]{to}), PlatformClient.column("SELECT PARENT FROM FR_REPORTLETENTRY WHERE ID = ?", report));
		assertEquals("[]", client.text("op", "fs_entry", "cmd", "getfiles", "folderID", from));
		assertTrue(client.text("op", "fs_entry", "cmd", "getfiles", "folderID", to).indexOf("\"path\":\"moved.cpt\"") != -1);
		assertTrue(client.text("op", "fs_entry", "cmd", "getfolder").indexOf("\"id\":\"0" + inner + "\",\"parentId\":" + to) != -1);
	}

	@Test
	public void deletedEntryLeavesNoGrant() throws Exception {
		String folder = idOf(client.text("op", "fs_entry", "cmd", "addfolder", "folderJason", "{\"text\":\"Shared\",\"parentId\":-1}"));
		String old = idOf(client.text("op", "fs_entry", "cmd", "addurl", "urlJason", "{\"text\":\"Old\",\"parentId\":" + folder + ",\"url\":\"/old\"}"));
		// The role starts with no users and is granted both the folder and the Old URL by their
		// prefixed ids. The answer is the new role's id.
		String role = client.text("op", "fs_set", "cmd", "auth_addsrole", "role", "{\"rolename\":\"Watchers\"}", "users", "[]",
				"modules_add", "[]", "modules_remove", "[]", "reports_add", "[\"0" + folder + "\",\"3" + old + "\"]", "reports_remove", "[]",
				"process_add", "[]", "process_remove", "[]");
		assertTrue(client.text("op", "fs_set", "cmd", "auth_getsroleauth", "id", role).indexOf("\"3" + old + "\"") != -1);
		// Removing the URL entry must also drop its grant, while the folder's grant stays.
		client.text("op", "fs_entry", "cmd", "removereport", "entryIds", "3" + old);
		String grants = client.text("op", "fs_set", "cmd", "auth_getsroleauth", "id", role);
		assertTrue(grants.indexOf("\"0" + folder + "\"") != -1);
		assertTrue(grants.indexOf("\"3" + old + "\"") == -1);
	}

	@Test
	public void rootFolderGivesAnEmptyFileList() throws Exception {
		// -1 is the parentId used by top-level folders; asked for as a folder, it lists no files.
		assertEquals("[]", client.text("op", "fs_entry", "cmd", "getfiles", "folderID", "-1"));
	}

	@Test
	public void droppedEntryTablesLeaveNoEntries() throws Exception {
		String folder = idOf(client.text("op", "fs_entry", "cmd", "addfolder", "folderJason", "{\"text\":\"Dropped\",\"parentId\":-1}"));
		client.text("op", "fs_entry", "cmd", "addreport", "reportJason", "{\"text\":\"Gone\",\"parentId\":" + folder + ",\"path\":\"gone.cpt\",\"showType\":0}");
		// After dropentrytables answers success, neither the folder nor the report is listed any
		// more.
		assertEquals("success", client.text("op", "fs_utils", "cmd", "dropentrytables"));
		assertTrue(client.text("op", "fs_entry", "cmd", "getfolder").indexOf("Dropped") == -1);
		assertTrue(client.text("op", "fs_entry", "cmd", "getfiles", "folderID", folder).indexOf("Gone") == -1);
	}

	@Test
	public void favoriteEntryIsMarked() throws Exception {
		String folder = idOf(client.text("op", "fs_entry", "cmd", "addfolder", "folderJason", "{\"text\":\"Liked\",\"parentId\":-1}"));
		String report = idOf(client.text("op", "fs_entry", "cmd", "addreport", "reportJason",
				"{\"text\":\"Kept\",\"parentId\":" + folder + ",\"path\":\"kept.cpt\",\"showType\":0}"));
		// The favorite is added under the report's prefixed id and stored with the bare id and
		// type 2.
		assertEquals("true", client.text("op", "fs_mobile_favorite", "cmd", "favorite_add", "id", "2" + report));
		Object favorite = PlatformClient.column("SELECT ID FROM FR_T_FAVORITENODE WHERE ENTRYID = ? AND TYPE = ?", report, "2").get(0);
		// The favorite's database id must follow the report's path in the module listing, which
		// ties the listing to the row just read.
		assertTrue(client.text("op", "fs_main", "cmd", "module_getallreports").indexOf("\"path\":\"kept.cpt\",\"favoriteid\":" + favorite) != -1);
	}
}
