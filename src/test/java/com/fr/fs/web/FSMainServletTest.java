package com.fr.fs.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.service.FSOpenEntryService;
import com.fr.web.ServiceCall;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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
		// Without a suitable licence, op=fs answers with RegistEditionException.
		assertTrue(client.text("op", "fs").indexOf("RegistEditionException") != -1);
	}

	@Test
	public void portalPageOnAPhoneListsAFolderWithoutDescription() throws Exception {
		String folder = client.text("op", "fs_entry", "cmd", "addfolder", "folderJason", "{\"text\":\"Phone\",\"parentId\":-1}");
		// Skips the 7 characters of {"id":" and the folder prefix, so {"id":"042",...} gives "42".
		String id = folder.substring(8, folder.indexOf('"', 8));
		client.text("op", "fs_entry", "cmd", "addreport", "reportJason", "{\"text\":\"East\",\"parentId\":" + id + ",\"path\":\"east.cpt\",\"showType\":0}");
		client.text("op", "fs_entry", "cmd", "addreport", "reportJason", "{\"text\":\"West\",\"parentId\":" + id + ",\"path\":\"west.cpt\",\"showType\":0}");
		// what the licence check of op=fs guards: its page, asked for from a phone
		final ServiceCall call = new ServiceCall(new HashMap(), UserControl.getInstance().getSuperManagerID());
		// Only the User-Agent header, matched without regard to case, is replaced so the request
		// looks like an Android phone. Every other call goes to the real request.
		HttpServletRequest phone = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{HttpServletRequest.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						boolean agent = "getHeader".equals(method.getName()) && "user-agent".equalsIgnoreCase((String) args[0]);
						return agent ? "Mozilla/5.0 (Linux; Android 13)" : method.invoke(call.req, args);
					}
				});
		// init builds the page that op=fs serves. It is not public, so it is reached by
		// reflection, past the licence refusal shown above.
		Method page = FSOpenEntryService.class.getDeclaredMethod("init", HttpServletRequest.class, HttpServletResponse.class, String.class);
		page.setAccessible(true);
		page.invoke(new FSOpenEntryService(), phone, call.res, "fs");
		String items = call.text();
		// On a phone a folder carries an empty description, and its id is "page" followed by the
		// prefixed folder id.
		assertTrue(items, items.indexOf("{\"text\":\"Phone\",\"description\":\"\"") != -1);
		assertTrue(items, items.indexOf("\"id\":\"page0" + id + "\"") != -1);
		assertTrue(items, items.indexOf("{\"text\":\"East\"") != -1 && items.indexOf("{\"text\":\"West\"") != -1);
	}

	@Test
	public void modulesOfTheDatabase() throws Exception {
		String roots = client.text("op", "fs_main", "cmd", "module_getroots");
		List names = PlatformClient.column("SELECT NAME FROM FR_T_MODULE");
		assertTrue(names.size() > 1);
		for (int i = 0; i < names.size(); i++) {
			assertTrue(roots, roots.indexOf("\"" + names.get(i) + "\"") != -1);
		}
		// The register state is reported as false.
		assertEquals("{\"registerInfo\":false}", client.text("op", "fs_sysexam", "examOptions", "register"));
		// The manager passes the super-manager check of fs_utils.
		assertTrue(client.text("op", "fs_utils").indexOf("Only Super Manager!") == -1);
	}

	@Test
	public void mobileFavorites() throws Exception {
		assertEquals("OK", client.text("op", "fs_mobile_main", "cmd", "isokformobile"));
		String folder = client.text("op", "fs_entry", "cmd", "addfolder", "folderJason", "{\"text\":\"Mobile\",\"parentId\":-1}");
		// Stops at the closing quote after 7 characters, so the id keeps its prefix, "042". The
		// table holds it without the prefix.
		String id = folder.substring(7, folder.indexOf('"', 7));
		assertEquals("true", client.text("op", "fs_mobile_favorite", "cmd", "favorite_add", "id", id));
		assertEquals(Arrays.asList(new String[]{id.substring(1)}), PlatformClient.column("SELECT ENTRYID FROM FR_T_FAVORITENODE"));
		assertTrue(client.text("op", "fs_mobile_favorite", "cmd", "favorite_getall").indexOf("Mobile") != -1);
		assertEquals("true", client.text("op", "fs_mobile_favorite", "cmd", "favorite_remove", "id", id));
		assertEquals(Collections.EMPTY_LIST, PlatformClient.column("SELECT ENTRYID FROM FR_T_FAVORITENODE"));
	}

	@Test
	public void touchSignInAndExternalSource() throws Exception {
		// A wrong password to touchfs gets the same reply that login gives.
		assertEquals("{\"fail\" : true}", client.text("op", "touchfs", "fsusername", PlatformClient.MANAGER, "fspassword", "wrong"));
		assertTrue(client.text("op", "touchfs", "fsusername", PlatformClient.MANAGER, "fspassword", PlatformClient.MANAGER_PW).startsWith("{\"url\""));

		// ex_source serves files from fshome in the environment folder, so the three bytes written
		// here come back.
		File home = new File(FRContext.getCurrentEnv().getPath(), "fshome");
		home.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(home, "logo.png"));
		out.write(new byte[]{1, 2, 3});
		out.close();
		assertEquals(3, client.get("op", "ex_source", "source", "logo.png").bytes.length);
	}
}
