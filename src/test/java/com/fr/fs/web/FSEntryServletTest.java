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

	private static PlatformClient client;

	@BeforeClass
	public static void start() throws Exception {
		client = PlatformClient.start().signInAsManager();
	}

	@AfterClass
	public static void stop() throws Exception {
		client.stop();
	}

	private static String idOf(String json) {
		int start = json.indexOf("\"id\":\"") + 7;
		return json.substring(start, json.indexOf('"', start));
	}

	@Test
	public void foldersAndEntries() throws Exception {
		String folder = idOf(client.text("op", "fs_entry", "cmd", "addfolder", "folderJason", "{\"text\":\"Finance\",\"parentId\":-1}"));
		client.text("op", "fs_entry", "cmd", "editfolder", "folderJason", "{\"id\":\"0" + folder + "\",\"text\":\"Accounts\",\"parentId\":-1}");
		assertEquals(Arrays.asList(new String[]{"Accounts"}), PlatformClient.column("SELECT NAME FROM FR_FOLDERENTRY WHERE ID = ?", folder));
		assertTrue(client.text("op", "fs_entry", "cmd", "getfolder").indexOf("\"text\":\"Accounts\"") != -1);

		String report = idOf(client.text("op", "fs_entry", "cmd", "addreport", "reportJason",
				"{\"text\":\"Demo\",\"parentId\":" + folder + ",\"path\":\"demo.cpt\",\"showType\":0}"));
		String url = idOf(client.text("op", "fs_entry", "cmd", "addurl", "urlJason",
				"{\"text\":\"Home\",\"parentId\":" + folder + ",\"url\":\"/ReportServer?op=fs\"}"));
		assertEquals(Arrays.asList(new String[]{"demo.cpt"}), PlatformClient.column("SELECT REPORTLETPATH FROM FR_REPORTLETENTRY WHERE PARENT = ?", folder));
		assertEquals(Arrays.asList(new String[]{"Home"}), PlatformClient.column("SELECT NAME FROM FR_URLENTRY WHERE ID = ?", url));

		assertTrue(client.text("op", "fs_entry", "cmd", "getfiles", "folderID", folder).indexOf("\"path\":\"demo.cpt\"") != -1);
		assertEquals("/ReportServer?op=fs", client.text("op", "fs_main", "cmd", "entry_report", "id", "3" + url));
		assertTrue(client.text("op", "fs_entry", "cmd", "show_entry").indexOf("fr-platform-schedule") != -1);

		client.text("op", "fs_entry", "cmd", "removereport", "entryIds", "2" + report + ",3" + url);
		assertEquals(Collections.EMPTY_LIST, PlatformClient.column("SELECT ID FROM FR_REPORTLETENTRY WHERE ID = ?", report));
		assertEquals(Collections.EMPTY_LIST, PlatformClient.column("SELECT ID FROM FR_URLENTRY WHERE ID = ?", url));
		assertEquals("true", client.text("op", "fs_entry", "cmd", "removefolder", "id", folder));
		assertEquals(Collections.EMPTY_LIST, PlatformClient.column("SELECT ID FROM FR_FOLDERENTRY WHERE ID = ?", folder));
	}
}
