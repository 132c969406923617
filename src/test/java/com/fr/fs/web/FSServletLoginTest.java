package com.fr.fs.web;

import static org.junit.Assert.assertEquals;

import com.fr.web.WebAppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Signing in to the platform through the servlet of web.xml.
 */
public class FSServletLoginTest {

	private static WebAppServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebAppServer().start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void unknownUserIsRefused() throws Exception {
		WebAppServer.Response res = server.get("/ReportServer?op=fs_load&cmd=login&fsusername=nobody&fspassword=wrong");
		assertEquals(200, res.status);
		assertEquals("{\"fail\" : true}", res.text().trim());
	}
}
