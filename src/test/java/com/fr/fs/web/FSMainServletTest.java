package com.fr.fs.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The portal's own services: op=fs behind its licence check, fs_main, fs_sysexam, fs_utils,
 * touchfs, ex_source and the mobile services.
 */
public class FSMainServletTest {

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
	public void portalPageIsRefusedByTheLicence() throws Exception {
		assertTrue(client.text("op", "fs").indexOf("RegistEditionException") != -1);
	}

	@Test
	public void modulesOfTheDatabase() throws Exception {
		String roots = client.text("op", "fs_main", "cmd", "module_getroots");
		List names = PlatformClient.column("SELECT NAME FROM FR_T_MODULE");
		assertTrue(names.size() > 1);
		for (int i = 0; i < names.size(); i++) {
			assertTrue(roots, roots.indexOf("\"" + names.get(i) + "\"") != -1);
		}
		assertEquals("{\"registerInfo\":false}", client.text("op", "fs_sysexam", "examOptions", "register"));
		assertTrue(client.text("op", "fs_utils").indexOf("Only Super Manager!") == -1);
	}

	@Test
	public void mobileFavorites() throws Exception {
		assertEquals("OK", client.text("op", "fs_mobile_main", "cmd", "isokformobile"));
		String folder = client.text("op", "fs_entry", "cmd", "addfolder", "folderJason", "{\"text\":\"Mobile\",\"parentId\":-1}");
		String id = folder.substring(7, folder.indexOf('"', 7));
		assertEquals("true", client.text("op", "fs_mobile_favorite", "cmd", "favorite_add", "id", id));
		assertEquals(Arrays.asList(new String[]{id.substring(1)}), PlatformClient.column("SELECT ENTRYID FROM FR_T_FAVORITENODE"));
		assertTrue(client.text("op", "fs_mobile_favorite", "cmd", "favorite_getall").indexOf("Mobile") != -1);
		assertEquals("true", client.text("op", "fs_mobile_favorite", "cmd", "favorite_remove", "id", id));
		assertEquals(Collections.EMPTY_LIST, PlatformClient.column("SELECT ENTRYID FROM FR_T_FAVORITENODE"));
	}

	@Test
	public void touchSignInAndExternalSource() throws Exception {
		assertEquals("{\"fail\" : true}", client.text("op", "touchfs", "fsusername", PlatformClient.MANAGER, "fspassword", "wrong"));
		assertTrue(client.text("op", "touchfs", "fsusername", PlatformClient.MANAGER, "fspassword", PlatformClient.MANAGER_PW).startsWith("{\"url\""));

		File home = new File(FRContext.getCurrentEnv().getPath(), "fshome");
		home.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(home, "logo.png"));
		out.write(new byte[]{1, 2, 3});
		out.close();
		assertEquals(3, client.get("op", "ex_source", "source", "logo.png").bytes.length);
	}
}
