package com.fr.stable.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Pinyin of Chinese text, looked up with pinyin4j.
 */
public class PinYinUtils {

	private PinYinUtils() {
	}

	/**
	 * The first letters of the pinyin of the text's Chinese characters, in lower case, with every
	 * other character kept as it is: "中国abc" gives "zgabc". A character of several readings
	 * gives the letter of its first one. Null gives an empty string.
	 */
	public static String pinyinFirstLetters(String text) {
		if (text == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0, len = text.length(); i < len; i++) {
			char ch = text.charAt(i);
			// ASCII skips the lookup. pinyin4j gives null for characters that are not Chinese, so
			// those are kept as they are.
			String[] readings = ch < 128 ? null : PinyinHelper.toHanyuPinyinStringArray(ch);
			if (readings != null && readings.length > 0 && readings[0].length() > 0) {
				// A reading looks like "zhong1"; its first letter is taken.
				sb.append(Character.toLowerCase(readings[0].charAt(0)));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}
