package com.fr.web;

import com.fr.stable.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

/**
 * The browser that sent a request, read from its User-Agent header, and what the writers of a
 * page must do differently for it.
 */
public class Browser {

	/**
	 * The type of a Browser is one of these values.
	 */
	public static final int IE = 0;
	public static final int FIREFOX = 1;
	public static final int CHROME = 2;
	public static final int SAFARI = 3;
	public static final int OPERA = 4;
	public static final int OTHER = 5;

	private static final String FLASH_PLAYER_INSTALLER_URL = "http://get.adobe.com/flashplayer/";

	private int type;
	private String version;
	private boolean mobile;

	private Browser(int type, String version, boolean mobile) {
		this.type = type;
		this.version = version;
		this.mobile = mobile;
	}

	/**
	 * The browser of the request; a request without a User-Agent reads as an unknown browser.
	 */
	public static Browser resolve(HttpServletRequest req) {
		return resolve(req == null ? null : req.getHeader("User-Agent"));
	}

	public static Browser resolve(String userAgent) {
		if (StringUtils.isEmpty(userAgent)) {
			// With no User-Agent the browser is OTHER, with an empty version.
			return new Browser(OTHER, StringUtils.EMPTY, false);
		}
		// Lower-cased so that the keys below match in any case.
		String ua = userAgent.toLowerCase();
		boolean mobile = ua.indexOf("iphone") > 0 || ua.indexOf("ipad") > 0 || ua.indexOf("android") > 0;
		// The order matters: Opera and Chrome also name Safari, Chrome-based Edge names Chrome.
		if (ua.indexOf("msie") >= 0) {
			return new Browser(IE, versionAfter(ua, "msie "), mobile);
		}
		// IE 11 no longer names msie. Its version follows "rv:", so "trident/7.0; rv:11.0" gives
		// "11.0".
		if (ua.indexOf("trident") >= 0) {
			return new Browser(IE, versionAfter(ua, "rv:"), mobile);
		}
		if (ua.indexOf("opera") >= 0 || ua.indexOf("opr/") >= 0) {
			// The version comes after "version/" when the agent has one, else after "opr/".
			return new Browser(OPERA, ua.indexOf("version/") >= 0 ? versionAfter(ua, "version/") : versionAfter(ua, "opr/"), mobile);
		}
		if (ua.indexOf("firefox") >= 0) {
			return new Browser(FIREFOX, versionAfter(ua, "firefox/"), mobile);
		}
		if (ua.indexOf("chrome") >= 0) {
			return new Browser(CHROME, versionAfter(ua, "chrome/"), mobile);
		}
		if (ua.indexOf("safari") >= 0) {
			// The Safari version follows "version/", not "safari/".
			return new Browser(SAFARI, versionAfter(ua, "version/"), mobile);
		}
		return new Browser(OTHER, StringUtils.EMPTY, mobile);
	}

	/**
	 * The version that follows the key in the user agent, up to the first character that is
	 * neither a digit nor a dot: "msie 8.0;" gives "8.0".
	 */
	private static String versionAfter(String ua, String key) {
		int start = ua.indexOf(key);
		if (start < 0) {
			return StringUtils.EMPTY;
		}
		start += key.length();
		int end = start;
		// If the key is not followed by a digit or a dot, the version is empty.
		while (end < ua.length() && (Character.isDigit(ua.charAt(end)) || ua.charAt(end) == '.')) {
			end++;
		}
		return ua.substring(start, end);
	}

	public String getVersion() {
		return version;
	}

	private int getMajorVersion() {
		// "11.0" gives 11. An empty or non-numeric version gives 0, so IE of unknown version reads
		// as quirks mode and as having no canvas.
		int dot = version.indexOf('.');
		String major = dot < 0 ? version : version.substring(0, dot);
		try {
			return Integer.parseInt(major);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean isIE() {
		return type == IE;
	}

	public boolean isFirefox() {
		return type == FIREFOX;
	}

	public boolean isMobile() {
		return mobile;
	}

	/**
	 * IE before 8 lays the pages out in quirks mode.
	 */
	public boolean isQuirksModel() {
		return isIE() && getMajorVersion() < 8;
	}

	/**
	 * Whether the browser uses the W3C box model (width without padding and border).
	 */
	public boolean isBoxModel() {
		return !isQuirksModel();
	}

	public boolean shouldWriteResizableFeature() {
		return isIE();
	}

	/**
	 * Only IE needs the heavy cells (a div in each td) to keep the cell sizes.
	 */
	public boolean shouldConsiderHeavyTD() {
		return isIE();
	}

	public boolean shouldDoSomeStuff4MissingRightBorderOfTable() {
		return isIE();
	}

	/**
	 * Firefox draws the borders of collapsed tables inside the cells and needs them reckoned.
	 */
	public boolean shouldConsiderLineBorder() {
		return isFirefox();
	}

	/**
	 * The browsers other than IE need a hidden row to keep the widths of the columns of a table
	 * whose first row has merged cells.
	 */
	public boolean shouldAddHidenTr() {
		return !isIE();
	}

	/**
	 * Whether only the hidden rows at the tail of a merged cell are dropped; IE in standards mode
	 * does so for pages, other writers (and the other browsers) drop every hidden row.
	 */
	public boolean justDealWithTheHiddenRowsOfTail(boolean notPage) {
		return isIE() && !isQuirksModel() && !notPage;
	}

	public boolean isUseTDWidthInTable() {
		return isQuirksModel();
	}

	public boolean shouldWrapCenter() {
		return isQuirksModel();
	}

	public boolean shouldRelativePosition4ZoomCSS() {
		return isIE();
	}

	public boolean shouldModifyWidth4PainterAccordingToBorderWidth() {
		return !isQuirksModel();
	}

	/**
	 * IE before 9 has no canvas.
	 */
	public boolean supportCanvas() {
		return !isIE() || getMajorVersion() >= 9;
	}

	public boolean isNoBlurInImage() {
		return isIE();
	}

	/**
	 * Whether the page with the parameter pane is written in its own form for this browser (all
	 * but old IE).
	 */
	public boolean shouldCheckHTMLType() {
		return !isQuirksModel();
	}

	public boolean shouldSetContentTypeOnZipDownload() {
		return !isIE();
	}

	public String getFlashPlayerInstallerURL() {
		return FLASH_PLAYER_INSTALLER_URL;
	}

	/**
	 * The file name as the browser reads it in a Content-disposition header: URL-encoded UTF-8
	 * for IE and Chrome, the raw UTF-8 bytes read as ISO-8859-1 for the others.
	 */
	public String getEncodedFileName4Download(String fileName) {
		if (fileName == null) {
			return null;
		}
		try {
			if (isIE() || type == CHROME) {
				// URLEncoder writes a space as "+", which the browser would keep in the name, so
				// "a b.xls" becomes "a%20b.xls".
				return URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+", "%20");
			}
			// The UTF-8 bytes are taken one char each, so a header written in ISO-8859-1 carries
			// them unchanged.
			return new String(fileName.getBytes("UTF-8"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8 and ISO-8859-1, so this branch is not expected to
			// be reached.
			return fileName;
		}
	}
}
