package com.fr.general;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localised texts of the program. The texts come from the properties bundle com/fr/general/locale/fr
 * for the current locale (GeneralContext sets it); a key that has no text there reads as the key
 * itself.
 */
public class Inter {

	private static final String BUNDLE_NAME = "com/fr/general/locale/fr";

	// Locale -> ResourceBundle, or Boolean.FALSE when no bundle can be found.
	private static Map bundleMap = new HashMap();

	// The locale of the texts, kept here so that the texts need nothing else of the program;
	// GeneralContext.getLocale and setLanguage read and set it.
	static Locale locale = Locale.getDefault();

	private Inter() {
	}

	/**
	 * The text of a key in the current locale; the key itself when the bundle has no text for it.
	 */
	public static String getLocText(String key) {
		return getLocText(key, locale);
	}

	/**
	 * The text of a key in the given locale; the key itself when the bundle has no text for it.
	 */
	private static String getLocText(String key, Locale locale) {
		// A null key gives null, not the key.
		if (key == null) {
			return null;
		}
		ResourceBundle rb = getBundle(locale);
		if (rb == null) {
			return key;
		}
		try {
			return rb.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * The texts of several keys put together: side by side in Chinese and Japanese, separated by a
	 * space in other languages. For example {"Load", "Failed"} gives "Load Failed" in English.
	 */
	public static String getLocText(String[] keys) {
		if (keys == null) {
			return null;
		}
		Locale locale = Inter.locale;
		String language = locale == null ? "" : locale.getLanguage();
		// Only the language is compared, so zh_TW and ja_JP are joined too.
		boolean joined = Locale.CHINESE.getLanguage().equals(language) || Locale.JAPANESE.getLanguage().equals(language);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < keys.length; i++) {
			if (i > 0 && !joined) {
				sb.append(' ');
			}
			sb.append(getLocText(keys[i], locale));
		}
		return sb.toString();
	}

	/**
	 * Synchronized because the cache is a plain HashMap shared by all threads.
	 */
	private static synchronized ResourceBundle getBundle(Locale locale) {
		if (locale == null) {
			// A null locale is cached under the machine's locale.
			locale = Locale.getDefault();
		}
		Object rb = bundleMap.get(locale);
		if (rb == null) {
			try {
				// no fall back on the machine's locale: a locale without texts of its own takes the base texts
				rb = ResourceBundle.getBundle(BUNDLE_NAME, locale, Inter.class.getClassLoader(),
						ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
			} catch (MissingResourceException e) {
				// The failure is cached as well, so a locale without any bundle is not searched
				// again for every text.
				rb = Boolean.FALSE;
			}
			bundleMap.put(locale, rb);
		}
		// Null tells the caller to use the key itself.
		return rb instanceof ResourceBundle ? (ResourceBundle) rb : null;
	}
}
