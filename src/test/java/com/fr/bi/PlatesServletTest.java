package com.fr.bi;

import com.fr.web.WebAppServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The schedule, workflow and BI plates are joined only where their licence check passes; the
 * licence stand-in refuses, so the program registers none of their services.
 */
public class PlatesServletTest {

	private static final String[] OPS = {"fr_schedule", "timer", "sapsyn", "process_ob", "fr_process", "process_task",
			"process_exe", "fr_bi_configure", "fr_bi_design", "fr_bi_dezi", "fr_bi"};

	private static WebAppServer server;

	@BeforeClass
	public static void start() throws Exception {
		// One server for all tests of the class, stopped after them.
		server = new WebAppServer().start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void opsOfRefusedPlatesAreNotFound() throws Exception {
		for (int i = 0; i < OPS.length; i++) {
			String text = server.get("/ReportServer?op=" + OPS[i]).text();
			// The error page escapes the message, so the quotes appear as &#39; and &quot;.
			assertTrue(OPS[i] + ": " + text, text.indexOf("Can&#39;t find the op: &quot;" + OPS[i] + "&quot;") >= 0);
		}
	}
}
