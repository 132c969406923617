package com.fr.stable;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers for paths, files, joining and splitting text, colours and reflection.
 */
public class StableUtils {

	private StableUtils() {
	}

	/**
	 * The segments joined into one path with '/' between them: backslashes become '/', and
	 * the slashes where two segments meet are made one. Null and empty segments are skipped.
	 * {"/", "WEB-INF", "reportlets", "a.cpt"} gives "/WEB-INF/reportlets/a.cpt".
	 */
	public static String pathJoin(String... segments) {
		// A null array gives an empty string. Null and empty segments are skipped below, so an
		// array of only those also gives "".
		if (segments == null) {
			return StringUtils.EMPTY;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < segments.length; i++) {
			if (StringUtils.isEmpty(segments[i])) {
				continue;
			}
			String seg = segments[i].replace('\\', '/');
			// The first kept segment goes in unchanged, so its leading "/" stays and the path
			// stays absolute.
			if (sb.length() == 0) {
				sb.append(seg);
				continue;
			}
			// For {"/", "WEB-INF"}, the "/" built so far is trimmed to nothing, and "/WEB-INF" is
			// then appended. Exactly one slash is left at each join.
			while (sb.length() > 0 && sb.charAt(sb.length() - 1) == '/') {
				sb.setLength(sb.length() - 1);
			}
			int start = 0;
			while (start < seg.length() && seg.charAt(start) == '/') {
				start++;
			}
			// A segment of only slashes adds a lone "/": {"a", "/"} gives "a/".
			sb.append('/').append(seg.substring(start));
		}
		return sb.toString();
	}

	/**
	 * The items written one after the other with the separator between them; a null item is
	 * written as an empty string. A null array gives an empty string.
	 */
	public static String join(Object[] items, String separator) {
		return StringUtils.join(separator, items);
	}

	/**
	 * The items of the collection, in its order, joined as join(Object[], String) does.
	 */
	public static String join(Collection items, String separator) {
		return items == null ? StringUtils.EMPTY : join(items.toArray(), separator);
	}

	/**
	 * A new list of what the mapper makes of each item, in order. A null list gives an empty one.
	 */
	public static List map(List list, Mapper mapper) {
		List res = new ArrayList();
		if (list == null) {
			return res;
		}
		for (int i = 0, len = list.size(); i < len; i++) {
			res.add(mapper.map(i, list.get(i), list));
		}
		return res;
	}

	/**
	 * The text cut at each occurrence of the delimiter (taken as it is, not as a pattern).
	 * Empty pieces are kept, also at the ends: "a,,b," cut at "," gives "a", "", "b", "".
	 * Null or empty text gives an empty array.
	 */
	public static String[] splitString(String text, String delimiter) {
		if (StringUtils.isEmpty(text)) {
			return ArrayUtils.EMPTY_STRING_ARRAY;
		}
		// An empty delimiter would be found at start on every pass without start moving, and the
		// loop would never end.
		if (StringUtils.isEmpty(delimiter)) {
			return new String[]{text};
		}
		List pieces = new ArrayList();
		int start = 0;
		int index;
		while ((index = text.indexOf(delimiter, start)) >= 0) {
			pieces.add(text.substring(start, index));
			// The search goes on after the whole delimiter, so matches do not overlap: "aaa" cut
			// at "aa" gives "", "a".
			start = index + delimiter.length();
		}
		// The rest after the last delimiter is always added. This is what keeps a trailing empty
		// piece.
		pieces.add(text.substring(start));
		return (String[]) pieces.toArray(new String[pieces.size()]);
	}

	/**
	 * The colour as CSS writes it: "rgb(r,g,b)" when opaque, "rgba(r,g,b,a)" when not.
	 * Null gives null.
	 */
	public static String javaColorToCSSColor(Color color) {
		if (color == null) {
			return null;
		}
		// Only a full alpha of 255 counts as opaque; 254 already gives rgba.
		if (color.getAlpha() == 255) {
			return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
		}
		return javaColor2JSColorWithAlpha(color);
	}

	/**
	 * The colour as "rgba(r,g,b,a)", with the alpha from 0 to 1. Null gives null.
	 */
	public static String javaColor2JSColorWithAlpha(Color color) {
		if (color == null) {
			return null;
		}
		// The alpha is rounded to two decimals: 128 gives 128/255 = 0.50196, then 50.196, rounded
		// to 50, then 0.5.
		double alpha = Math.round(color.getAlpha() / 255.0 * 100) / 100.0;
		return "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "," + alpha + ")";
	}

	/**
	 * The major version of the running Java: 4 for 1.4, 8 for 1.8, 17 for 17.
	 */
	public static int getMajorJavaVersion() {
		String version = System.getProperty("java.specification.version", "");
		// Up to Java 8 the property reads "1.x", so "1.8" becomes "8". From 9 on it is plain, as
		// "9" or "17".
		if (version.startsWith("1.")) {
			version = version.substring(2);
		}
		int end = 0;
		while (end < version.length() && Character.isDigit(version.charAt(end))) {
			end++;
		}
		// Only the leading digits are read. No leading digit, as with a missing property, gives 0.
		return end == 0 ? 0 : Integer.parseInt(version.substring(0, end));
	}

	/**
	 * Makes the folder and the folders above it that are missing.
	 *
	 * @return true when the folder exists afterwards
	 */
	public static boolean mkdirs(File dir) {
		if (dir == null) {
			return false;
		}
		// The second isDirectory covers mkdirs returning false because the folder appeared in
		// between.
		return dir.isDirectory() || dir.mkdirs() || dir.isDirectory();
	}

	/**
	 * Deletes the file, or the folder with all it holds.
	 *
	 * @return true when nothing is left of it
	 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		// listFiles gives null when the folder can not be read. Then only the folder's own delete
		// is tried, and that fails while children remain.
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				deleteFile(children[i]);
			}
		}
		// Counts as done when the file is gone, even if delete returned false.
		return file.delete() || !file.exists();
	}

	/**
	 * Makes the file, empty, and the folders above it, where it does not exist yet.
	 *
	 * @return true when the file exists afterwards
	 */
	public static boolean makesureFileExist(File file) {
		if (file == null) {
			return false;
		}
		if (file.exists()) {
			return true;
		}
		// The result is not checked here. If the folder is still missing, createNewFile throws and
		// false is returned.
		mkdirs(file.getParentFile());
		try {
			// createNewFile gives false when the file appeared in between; exists() covers that
			// case.
			return file.createNewFile() || file.exists();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The folder the application is installed in: the system property "install.home" when
	 * set, else the working folder.
	 */
	public static String getInstallHome() {
		String home = System.getProperty("install.home");
		// A property of only whitespace counts as unset.
		if (StringUtils.isNotBlank(home)) {
			return home;
		}
		return new File(System.getProperty("user.dir", ".")).getAbsolutePath();
	}

	/**
	 * The method of that name and parameter types declared by the class or the nearest class
	 * above it, whatever its access; null when there is none.
	 */
	public static Method getDeclaredMethod(Class clazz, String name, Class[] parameterTypes) {
		// Only superclasses are searched, not interfaces. The first class declaring the method
		// wins, so a subclass hides its parent.
		for (Class c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, parameterTypes);
			} catch (NoSuchMethodException e) {
				// look in the class above
			}
		}
		return null;
	}

	/**
	 * Calls a static method of a class named by string, so that the caller does not depend on
	 * the class. Null when the class or the method can not be had, or the call fails.
	 */
	public static Object invokeMethod(String className, String methodName, Class[] parameterTypes, Object[] args) {
		try {
			// The class is loaded by this class's loader and initialised, so its static
			// initialisers run here.
			Class clazz = Class.forName(className, true, StableUtils.class.getClassLoader());
			Method method = getDeclaredMethod(clazz, methodName, parameterTypes);
			if (method == null) {
				return null;
			}
			// setAccessible lets private static methods be called. A method that is not static
			// fails on the null target and gives null.
			method.setAccessible(true);
			return method.invoke(null, args);
		} catch (Exception e) {
			return null;
		} catch (LinkageError e) {
			return null;
		}
	}

	/**
	 * Text made fit for an XML text node: each character XML can not hold (control characters
	 * other than tab and line breaks, U+FFFE, U+FFFF) is written as "\\u" and 4 hex digits.
	 * readSpecailString reads it back. Null gives null.
	 */
	public static String writeSpecialString(String text) {
		if (text == null) {
			return null;
		}
		// The buffer is made only at the first special character. Text without one comes back as
		// the same object.
		StringBuffer sb = null;
		for (int i = 0, len = text.length(); i < len; i++) {
			char ch = text.charAt(i);
			if (isXMLSpecial(ch)) {
				if (sb == null) {
					sb = new StringBuffer(text.length() + 16);
					sb.append(text.substring(0, i));
				}
				String hex = Integer.toHexString(ch);
				sb.append("\\u");
				// The hex is padded to 4 digits: char 0x1 is written as a backslash, 'u' and
				// "0001".
				for (int k = hex.length(); k < 4; k++) {
					sb.append('0');
				}
				sb.append(hex);
			} else if (sb != null) {
				sb.append(ch);
			}
		}
		return sb == null ? text : sb.toString();
	}

	/**
	 * Reads back text written by writeSpecialString: each "\\u" and 4 hex digits of a character
	 * XML can not hold gives that character; anything else is kept. Null gives null.
	 */
	public static String readSpecailString(String text) {
		if (text == null || text.indexOf("\\u") < 0) {
			return text;
		}
		StringBuffer sb = new StringBuffer(text.length());
		int i = 0;
		int len = text.length();
		while (i < len) {
			// The 6 characters are the backslash, the 'u' and 4 hex digits. Shorter tails are
			// copied as they are.
			if (text.startsWith("\\u", i) && i + 6 <= len) {
				int code = -1;
				try {
					code = Integer.parseInt(text.substring(i + 2, i + 6), 16);
				} catch (NumberFormatException e) {
					// not an escape
				}
				// Only escapes that decode to an XML-special character turn back into it. A
				// backslash-u0041 in ordinary text stays as written.
				if (code >= 0 && isXMLSpecial((char) code)) {
					sb.append((char) code);
					i += 6;
					continue;
				}
			}
			sb.append(text.charAt(i));
			i++;
		}
		return sb.toString();
	}

	private static boolean isXMLSpecial(char ch) {
		// writeSpecialString and readSpecailString share this set. Changing it changes which
		// escapes the reader decodes.
		return (ch < 0x20 && ch != '\t' && ch != '\n' && ch != '\r') || ch == '\uFFFE' || ch == '\uFFFF';
	}
}
