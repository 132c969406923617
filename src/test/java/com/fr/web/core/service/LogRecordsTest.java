/*
 * The class setup sets the system manager's password, signs in and switches on the log, all on one
 * client that both tests share. The first test shows two templates and reads the execution log
 * back as report cells. The second asks for a template that does not exist and queries the error
 * table of the record database directly.
 */
package com.fr.web.core.service;

import com.fr.fs.web.PlatformClient;
import com.fr.record.DBRecordManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The records that the log (op=fr_log) keeps of the templates shown through the servlet, with
 * the system manager signed in and every kind of record asked for.
 */
public class LogRecordsTest {

	private static PlatformClient client;

	@BeforeClass
	public static void start() throws Exception {
		client = PlatformClient.start();
		client.get("op", "fs_load", "cmd", "setsystem_manager_pw", "userName", PlatformClient.MANAGER, "pw", PlatformClient.MANAGER_PW);
		client.get("op", "fr_auth", "cmd", "ah_login", "username", PlatformClient.MANAGER, "password", PlatformClient.MANAGER_PW);
		// Switches on the execution and error records that the two tests read back.
		client.get("op", "fr_log", "cmd", "fg_config", "exe", "true", "err", "true");
	}

	@AfterClass
	public static void stop() throws Exception {
		client.stop();
	}

	/**
	 * The cells of the first page of the report that the page shows, joined by "|".
	 */
	static String cellsOf(String page) throws Exception {
		// Takes the session ID from the shown page, fetches page 1 of that session and reduces it
		// to its cell texts joined by "|".
		return ReportletServletTest.cellsOf(client.text("op", "page_content", "pn", "1", "sessionID", ReportletServletTest.sessionOf(page)));
	}

	@Test
	public void eachShownTemplateIsRecordedAsExecuted() throws Exception {
		cellsOf(client.text("reportlet", "demo.cpt"));
		cellsOf(client.text("reportlet", "chart.cpt"));
		String executions = cellsOf(client.text("op", "fr_log", "cmd", "fg_exe", "TYPE", "0", "START_TIME", "2020-01-01", "END_TIME", "2100-01-01"));
		// The joined cells must hold each template name followed by a cell of 1. The cells are
		// passed as the message so a failure shows them.
		assertTrue(executions, executions.indexOf("|demo.cpt|1|") != -1 && executions.indexOf("|chart.cpt|1|") != -1);
	}

	@Test
	public void anErrorOfATemplateIsRecordedUnderItsName() throws Exception {
		client.text("reportlet", "missing.cpt");
		Connection conn = DBRecordManager.getDB().createConnection();
		try {
			PreparedStatement st = conn.prepareStatement("SELECT TNAME FROM FR_ERRRECORD WHERE MSG LIKE ?");
			// The error message ends with the template name, so LIKE "%missing.cpt" finds its
			// record.
			st.setString(1, "%missing.cpt");
			ResultSet rs = st.executeQuery();
			assertTrue(rs.next());
			assertEquals("missing.cpt", rs.getString(1));
		} finally {
			conn.close();
		}
	}
}
