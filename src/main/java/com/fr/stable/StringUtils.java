package com.fr.stable;

/**
 * String helpers shared by the whole program.
 */
public class StringUtils {

	/**
	 * Returned for null input across these helpers in place of null.
	 */
	public static final String EMPTY = "";

	private StringUtils() {
	}

	/**
	 * True when the string is null or has no characters.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * True when the string is null, empty or only whitespace.
	 */
	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		for (int i = 0, len = str.length(); i < len; i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Joins the items with the separator between them; a null item is written as an empty string,
	 * a null array gives an empty string.
	 */
	public static String join(String separator, Object[] items) {
		if (items == null) {
			return EMPTY;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			// A null separator runs the items together with nothing between them.
			if (i > 0 && separator != null) {
				sb.append(separator);
			}
			if (items[i] != null) {
				sb.append(items[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * The text cut at each occurrence of the separator, as StableUtils.splitString does.
	 */
	public static String[] split(String text, String separator) {
		// The delimiter is taken literally. Unlike String.split, which takes a pattern, trailing
		// empty pieces are kept.
		return StableUtils.splitString(text, separator);
	}

	/**
	 * The string made to start with the prefix: the prefix is added only when it is missing.
	 */
	public static String perfectStart(String str, String prefix) {
		if (str == null) {
			return prefix;
		}
		return str.startsWith(prefix) ? str : prefix + str;
	}

	/**
	 * The string made to end with the suffix: the suffix is added only when it is missing.
	 */
	public static String perfectEnd(String str, String suffix) {
		if (str == null) {
			return suffix;
		}
		return str.endsWith(suffix) ? str : str + suffix;
	}

	/**
	 * True for a CJK ideograph or a CJK punctuation / full-width form character.
	 */
	public static boolean isChineseCharacter(char ch) {
		// A char holds only the basic plane. Ideographs beyond it come as surrogate halves, and
		// their block is not listed here.
		Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
		return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| block == Character.UnicodeBlock.GENERAL_PUNCTUATION;
	}
}
