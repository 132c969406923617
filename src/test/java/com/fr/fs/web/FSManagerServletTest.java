/*
 * Shares one platform, started and signed in as manager, across all tests of the class. Settings
 * are changed through op=fs_manager and op=fs_load, then read back both from the commands and from
 * fsconfig.xml. The tests also check that a failed save leaves the file as it was, and that each
 * management page renders its title without an exception.
 */
package com.fr.fs.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The settings of the platform (op=fs_manager and the login title of op=fs_load), as the program
 * keeps them in fsconfig.xml.
 */
public class FSManagerServletTest {

	private static PlatformClient client;

	@BeforeClass
	public static void start() throws Exception {
		client = PlatformClient.start().signInAsManager();
	}

	@AfterClass
	public static void stop() throws Exception {
		client.stop();
	}

	@Test
	public void settingsAreKept() throws Exception {
		assertEquals("success", client.text("op", "fs_manager", "cmd", "setFSAttr", "urlContent", "/ReportServer?op=fs_main",
				"selfDefinedTitleContent", "ACME"));
		// The home page URL comes back with an &_= suffix appended, so only its start is compared.
		assertTrue(client.text("op", "fs_manager", "cmd", "getHomePageURL").startsWith("/ReportServer?op=fs_main&_="));
		assertEquals("ACME", client.text("op", "fs_load", "cmd", "getLoginTitle"));
		client.text("op", "fs_load", "cmd", "setLoginTitle", "loginTitle", "Portal");
		String stored = PlatformClient.resource("fsconfig.xml");
		assertTrue(stored, stored.indexOf("homePageURL=\"/ReportServer?op=fs_main\"") != -1);
		// The login title set through fs_load is stored in the file as the loginTitle attribute.
		assertTrue(stored, stored.indexOf("loginTitle=\"Portal\"") != -1);

		assertTrue(client.text("op", "fs_manager", "cmd", "getTableDataSyncState").startsWith("{\"open\":false"));
		assertTrue(client.text("op", "fs_manager", "cmd", "module_title").indexOf("fs_title") != -1);
	}

	@Test
	public void failedSaveLeavesTheSettingsFile() throws Exception {
		assertEquals("success", client.text("op", "fs_manager", "cmd", "setFSAttr", "urlContent", "/kept"));
		String stored = PlatformClient.resource("fsconfig.xml");
		// An unknown title image id makes the save fail, and the file must then be unchanged as
		// text.
		assertTrue(client.text("op", "fs_manager", "cmd", "setFSAttr", "urlContent", "/lost", "titleImageIDs", "[\"gone\"]").indexOf("success") == -1);
		assertEquals(stored, PlatformClient.resource("fsconfig.xml"));
		// Saving /kept again shows that saving still works after the failure.
		assertEquals("success", client.text("op", "fs_manager", "cmd", "setFSAttr", "urlContent", "/kept"));
	}

	@Test
	public void managementPagesAnswer() throws Exception {
		String[] cmds = {"module_log", "module_monitor", "module_visitor", "module_register", "module_server"};
		String[] titles = {"Log", "Monitor", "Visitors", "Registration", "Server"};
		// cmds and titles are parallel arrays: each page must contain its own title and no
		// Exception text.
		for (int i = 0; i < cmds.length; i++) {
			String page = client.text("op", "fs_manager", "cmd", cmds[i]);
			assertTrue(page, page.indexOf("Exception") == -1 && page.indexOf(titles[i]) != -1);
		}
	}
}
