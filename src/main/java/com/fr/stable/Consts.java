package com.fr.stable;

import java.io.File;

/**
 * Names and versions of the application, and where it keeps its own files.
 */
public class Consts {

	public static final String APP_NAME = "Report Server";

	public static final String VERSION = "7.0";

	public static final String RELEASE_VERSION = "7.0.3";

	public static final String COMPANY_NAME = "Report Server";

	/** The years the application has been developed over, shown on the error page. */
	public static final String HISTORY = "2006-2014";

	/** The name of the web application of a packed deployment. */
	public static final String WEB_APP_NAME = "WebReport";

	/**
	 * The web site shown to users: the system property "website.url", else this machine's
	 * own server.
	 */
	public static final String WEBSITE_URL = System.getProperty("website.url", "http://localhost:8075/" + WEB_APP_NAME);

	/** The help pages: the system property "help.url", else under the web site. */
	public static final String HELP_URL = System.getProperty("help.url", WEBSITE_URL + "/help");

	/** The folder under the user's home that the application keeps its files in. */
	private static final String ENV_HOME_NAME = ".reportserver";

	private Consts() {
	}

	/**
	 * The folder of the application's own files (caches, the settings of a packed deployment):
	 * the system property "env.home" when set, else a folder in the user's home directory.
	 */
	public static String getEnvHome() {
		// Read on each call, so setting env.home later still counts; a blank value counts as
		// unset.
		String home = System.getProperty("env.home");
		if (StringUtils.isNotBlank(home)) {
			return home;
		}
		// The folder is not created here and may not exist yet; the path is absolute.
		return new File(System.getProperty("user.home"), ENV_HOME_NAME).getAbsolutePath();
	}
}
