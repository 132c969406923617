/*
 * start copies the web application, binds a Jetty connector and opens the context, and only then
 * is the port known. getPort and get must therefore follow start. stop does nothing if start never
 * created a server.
 */
package com.fr.web;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the program's web application (src/main/webapp with its web.xml) in an embedded
 * container on 127.0.0.1 at a free port, on a copy of WEB-INF so that tests write no settings
 * into the sources.
 */
public class WebAppServer {

	private Server server;
	private int port;

	public WebAppServer start() throws Exception {
		// Each start gets a new directory named by nanoTime. Files.copy would throw if a target
		// file already existed.
		File webapp = new File("target/test-webapp-" + System.nanoTime());
		copy(new File("src/main/webapp"), webapp);
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 lets the system choose a free port, which getLocalPort reads once the server is
		// running.
		connector.setPort(0);
		server.addConnector(connector);
		WebAppContext context = new WebAppContext(webapp.getAbsolutePath(), "/");
		// The web application takes classes from the test's class path before its own.
		context.setParentLoaderPriority(true);
		// A failure while the application starts makes server.start throw, instead of leaving a
		// context that cannot serve.
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.start();
		port = connector.getLocalPort();
		return this;
	}

	public int getPort() {
		return port;
	}

	public void stop() throws Exception {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * The status and the body of a GET of the path.
	 */
	public Response get(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		int status = conn.getResponseCode();
		// getInputStream throws for statuses of 400 and up, so their body comes from the error
		// stream. That stream may be null, in which case the body is empty.
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		return new Response(status, conn.getContentType(), out.toByteArray());
	}

	public static class Response {
		public final int status;
		public final String contentType;
		public final byte[] bytes;

		Response(int status, String contentType, byte[] bytes) {
			this.status = status;
			this.contentType = contentType;
			this.bytes = bytes;
		}

		public String text() throws Exception {
			return new String(bytes, "UTF-8");
		}
	}

	private static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			String[] names = from.list();
			for (int i = 0; i < names.length; i++) {
				copy(new File(from, names[i]), new File(to, names[i]));
			}
		} else {
			java.nio.file.Files.copy(from.toPath(), to.toPath());
		}
	}
}
