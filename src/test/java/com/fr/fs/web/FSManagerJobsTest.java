/*
 * Starts one platform for the class, signed in as manager, and drives op=fs_manager jobs whose
 * effect is checked beyond their answers. After a sync, users of a table registered with
 * DatasourceManager can sign in, and title image ids are stored in fsconfig.xml while the image is
 * served. A posted HTML login page becomes a JPEG in the environment folder, and a logged report
 * visit shows on the log and visitor pages. The sync test signs in as its synced user and then
 * back in as manager, so the shared session is left as it was.
 */
package com.fr.fs.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.web.htmltojpg.GraphUtils;
import com.fr.web.core.service.AttachmentService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of op=fs_manager that keep more than settings: table-data sync, title images, the
 * login page stored as an image, and the records the log and visitor pages show.
 */
public class FSManagerJobsTest {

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
	public void tableDataSyncSignsInItsUsers() throws Exception {
		EmbeddedTableData users = new EmbeddedTableData();
		users.addColumn("user", String.class);
		users.addColumn("pw", String.class);
		users.addColumn("dept", String.class);
		users.addColumn("post", String.class);
		users.addRow(Arrays.asList(new Object[]{"carol", "pw3", "Sales", "Clerk"}));
		DatasourceManager.getInstance().putTableData("fsusers", users);

		// Table columns are mapped by index: user name and display name come from column 0,
		// password from 1, department from 2 and post from 3, with encrypt set to 0.
		assertEquals("true", client.text("op", "fs_manager", "cmd", "editTableDataSync", "tabledatasync",
				"{\"dsName\":\"fsusers\",\"userName\":0,\"password\":1,\"department\":2,\"post\":3,\"name\":0,\"encrypt\":0}"));
		assertEquals("true", client.text("op", "fs_manager", "cmd", "openTableDataSync"));
		assertTrue(client.text("op", "fs_manager", "cmd", "getTableDataSyncState").startsWith("{\"open\":true"));
		// The tabledata_sync answer names the data set, and fsconfig.xml must keep the name too.
		assertTrue(client.text("op", "fs_manager", "cmd", "tabledata_sync").indexOf("fsusers") != -1);
		assertTrue(PlatformClient.resource("fsconfig.xml").indexOf("fsusers") != -1);

		// A fresh browser has no manager session, so the logins below test carol alone. A wrong
		// password answers the fail object, and the right one answers a url.
		client.newBrowser();
		assertEquals("{\"fail\" : true}", client.text("op", "fs_load", "cmd", "login", "fsusername", "carol", "fspassword", "bad"));
		assertTrue(client.text("op", "fs_load", "cmd", "login", "fsusername", "carol", "fspassword", "pw3").indexOf("url") != -1);

		client.newBrowser();
		client.signInAsManager();
		assertEquals("true", client.text("op", "fs_manager", "cmd", "closeTableDataSync"));
		assertTrue(client.text("op", "fs_manager", "cmd", "getTableDataSyncState").startsWith("{\"open\":false"));
	}

	@Test
	public void titleImagesAreKeptShownAndRemoved() throws Exception {
		// A 4 by 3 image is enough, since only its id and its served content type are checked.
		Attachment image = AttachmentService.getInstance().addAttachment(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB));
		String id = image.getID();
		client.text("op", "fs_manager", "cmd", "setTitleImageID", "id", id);
		client.text("op", "fs_manager", "cmd", "setAllTitleImageIDs", "ids", "[\"" + id + "\"]");
		assertEquals(id, client.text("op", "fs_manager", "cmd", "getTitleImageID"));
		assertEquals("[\"" + id + "\"]", client.text("op", "fs_manager", "cmd", "getTitleImageIDs"));
		String stored = PlatformClient.resource("fsconfig.xml");
		// The single id is kept both as the titleImageID attribute and as an IM element of the
		// list.
		assertTrue(stored, stored.indexOf("titleImageID=\"" + id + "\"") != -1 && stored.indexOf("<IM id=\"" + id + "\"") != -1);
		// The attachment is served as PNG although it was added as a BufferedImage.
		assertEquals("image/png", client.get("op", "fr_attach", "cmd", "ah_image", "id", id).contentType);

		// The text null clears both settings: the single id reads back empty, the list reads back
		// as [], and the id disappears from fsconfig.xml.
		client.text("op", "fs_manager", "cmd", "setTitleImageID", "id", "null");
		client.text("op", "fs_manager", "cmd", "setAllTitleImageIDs", "ids", "null");
		assertEquals("", client.text("op", "fs_manager", "cmd", "getTitleImageID"));
		assertEquals("[]", client.text("op", "fs_manager", "cmd", "getTitleImageIDs"));
		assertTrue(PlatformClient.resource("fsconfig.xml").indexOf(id) == -1);
	}

	@Test
	public void loginPageIsStoredAsImage() throws Exception {
		// Any earlier 1.jpg is deleted first, so reading the file afterwards shows that this
		// request wrote it.
		File jpg = new File(FRContext.getCurrentEnv().getPath(), "1.jpg");
		jpg.delete();
		assertEquals(200, client.get("op", "fs_manager", "cmd", "storeLoginImage", "loginHtmlStr", "<html><body><b>Sign in</b></body></html>").status);
		BufferedImage image = ImageIO.read(jpg);
		// The written image has the default width of GraphUtils.
		assertEquals(GraphUtils.DEFAULT_IMAGE_WIDTH, image.getWidth());
	}

	@Test
	public void logAndVisitorPagesShowTheRecords() throws Exception {
		// Logging is configured before the report is opened, so that the visit and the export
		// below are recorded.
		assertEquals("success", client.text("op", "fr_log", "cmd", "fg_config", "exe", "true", "visititems", "export", "delimiter", ","));
		String page = client.text("reportlet", "demo.cpt");
		// The page carries its session as sessionID="...": the 11 characters of sessionID=" are
		// skipped, and the id runs to the next quote.
		int at = page.indexOf("sessionID=\"") + 11;
		// The CSV export runs under the report's own session, which ties it to demo.cpt.
		client.text("op", "export", "format", "csv", "sessionID", page.substring(at, page.indexOf('"', at)));
		String log = client.text("op", "fs_manager", "cmd", "module_log");
		assertTrue(log, log.indexOf("\"value\":\"demo.cpt\"") != -1);
		String visitors = client.text("op", "fs_manager", "cmd", "module_visitor");
		// (?s) lets .* cross line breaks, and [^}]* keeps the match inside one object: an IP
		// widget must be followed by a non-empty value.
		assertTrue(visitors, visitors.matches("(?s).*\"widgetName\":\"IP\"[^}]*\"value\":\"[^\"]+\".*"));
	}
}
