package com.fr.fs.web;

import com.fr.base.FRContext;
import com.fr.web.WebAppServer;
import com.fr.web.core.db.PlatformDB;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * A browser of the platform for the servlet tests: a running program (WebAppServer), its session
 * cookie, the system manager set and signed in, and a look into the platform database.
 */
public class PlatformClient {

	/**
	 * signInAsManager sets this pair on the first start. Later calls to setsystem_manager_pw fail
	 * and this pair stays.
	 */
	public static final String MANAGER = "admin";
	public static final String MANAGER_PW = "secret1";

	private WebAppServer server;

	public static PlatformClient start() throws Exception {
		PlatformClient client = new PlatformClient();
		// Each client starts its own server; stop() ends it.
		client.server = new WebAppServer().start();
		client.newBrowser();
		return client;
	}

	/**
	 * Sets the system manager (first start) and signs in as it.
	 */
	public PlatformClient signInAsManager() throws Exception {
		get("op", "fs_load", "cmd", "setsystem_manager_pw", "userName", MANAGER, "pw", MANAGER_PW);
		get("op", "fs_load", "cmd", "login", "fsusername", MANAGER, "fspassword", MANAGER_PW);
		return this;
	}

	/**
	 * Forgets the cookies, as a new browser would.
	 */
	public void newBrowser() {
		// The default CookieHandler serves the whole JVM. A fresh CookieManager with no store
		// given and ACCEPT_ALL starts with no session cookie.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	public void stop() throws Exception {
		// Unset so later code in the same JVM keeps no cookies from this server.
		CookieHandler.setDefault(null);
		server.stop();
	}

	/**
	 * GET /ReportServer with the name/value pairs as parameters.
	 */
	public WebAppServer.Response get(String... nameValues) throws Exception {
		StringBuffer path = new StringBuffer("/ReportServer");
		// nameValues come in name/value pairs; an odd count throws. Only values are URL-encoded.
		// ("op","fs_load","cmd","login") gives /ReportServer?op=fs_load&cmd=login.
		for (int i = 0; i < nameValues.length; i += 2) {
			path.append(i == 0 ? '?' : '&').append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		return server.get(path.toString());
	}

	public String text(String... nameValues) throws Exception {
		// Trimmed so the exact comparisons in the tests ignore surrounding whitespace.
		return get(nameValues).text().trim();
	}

	/**
	 * The first column of the rows the query (its values as parameters) finds in the platform
	 * database.
	 */
	public static List column(String sql, Object... values) throws Exception {
		Connection conn = PlatformDB.getDB().createConnection();
		List column = new ArrayList();
		try {
			PreparedStatement st = conn.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				// JDBC parameters count from 1.
				st.setObject(i + 1, values[i]);
			}
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				// Values are read as strings, so they compare with the String ids fs_set answers.
				// No rows gives an empty list.
				column.add(rs.getString(1));
			}
			rs.close();
			st.close();
		} finally {
			// The connection is closed even when the query throws.
			conn.close();
		}
		return column;
	}

	/**
	 * The text of a settings file the program keeps under WEB-INF/resources.
	 */
	public static String resource(String name) throws Exception {
		InputStream in = FRContext.getCurrentEnv().readResource(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until read gives -1 at the end of the stream.
		for (int n; (n = in.read(buf)) != -1; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}
}
