package com.fr.stable;

import java.io.UnsupportedEncodingException;

/**
 * The encodings of text that the server and its web pages share.
 * <p>
 * CJK encoding makes any text plain ASCII, so it passes URLs, cookies and headers
 * whatever their character set: each character above 127, and '[' itself, is written as
 * '[' + its UTF-16 code in lower case hex + ']'. "中a[" is encoded as "[4e2d]a[5b]".
 */
public class CodeUtils {

	/**
	 * Lower case, as cjkEncode writes; encodeURIComponent upper-cases these.
	 */
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private CodeUtils() {
	}

	/**
	 * The text CJK encoded (see the class comment); null gives null.
	 */
	public static String cjkEncode(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0, len = text.length(); i < len; i++) {
			char ch = text.charAt(i);
			// '[' is encoded too, so decoding can tell a written '[' from the start of a code: "["
			// becomes "[5b]".
			if (ch > 127 || ch == '[') {
				// toHexString writes no leading zeros: 'é' (0xe9) gives "[e9]", so a code has 2 to
				// 4 digits.
				sb.append('[').append(Integer.toHexString(ch)).append(']');
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * The CJK encoded text decoded: each '[' + 2 to 4 hex digits + ']' of a character that
	 * cjkEncode encodes gives back that character. Any other '[' is kept as it is. Null gives null.
	 */
	public static String cjkDecode(String text) {
		if (text == null) {
			return null;
		}
		// No '[' means nothing to decode; the text is given back unchanged.
		if (text.indexOf('[') < 0) {
			return text;
		}
		StringBuffer sb = new StringBuffer(text.length());
		int i = 0;
		int len = text.length();
		while (i < len) {
			char ch = text.charAt(i);
			// A '[' that starts no code, as in "[12]", is copied and the scan goes on at the next
			// character.
			int code = ch == '[' ? codeAt(text, i) : -1;
			if (code >= 0) {
				sb.append((char) code);
				// Resumes after the first ']' following i, the same ']' that codeAt used.
				i = text.indexOf(']', i) + 1;
			} else {
				sb.append(ch);
				i++;
			}
		}
		return sb.toString();
	}

	/**
	 * True when the text holds at least one CJK encoded character.
	 */
	public static boolean isCJKEncoded(String text) {
		if (text == null) {
			return false;
		}
		// Tries each '[' in turn, so "[x][4e2d]" still counts as encoded.
		for (int i = text.indexOf('['); i >= 0; i = text.indexOf('[', i + 1)) {
			if (codeAt(text, i) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The code of the encoded character whose '[' is at the index, -1 when there is none.
	 */
	private static int codeAt(String text, int start) {
		int end = text.indexOf(']', start);
		// One to four characters may lie between the brackets; no ']' gives end -1, which fails
		// the first test. One digit never reaches 128 or '[', so only 2 to 4 digits decode.
		if (end < start + 2 || end > start + 5) {
			return -1;
		}
		int code = 0;
		for (int i = start + 1; i < end; i++) {
			// Upper case digits are taken too, so "[4E2D]" decodes as well.
			int digit = Character.digit(text.charAt(i), 16);
			if (digit < 0) {
				return -1;
			}
			code = code * 16 + digit;
		}
		// only what cjkEncode writes: a plain "[12]" is no code
		return code > 127 || code == '[' ? code : -1;
	}

	/**
	 * Text sent by a web page decoded: CJK encoded characters are decoded, the rest is kept.
	 * Null gives null.
	 */
	public static String decodeText(String text) {
		return cjkDecode(text);
	}

	/**
	 * The text made safe to show in HTML: &amp;, &lt;, &gt;, the quotes are escaped and each line
	 * break becomes &lt;br&gt;. Null gives an empty string.
	 */
	public static String htmlEncode(String text) {
		if (text == null) {
			return StringUtils.EMPTY;
		}
		StringBuffer sb = new StringBuffer(text.length() + 16);
		for (int i = 0, len = text.length(); i < len; i++) {
			char ch = text.charAt(i);
			switch (ch) {
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&#39;");
					break;
				case '\r':
					// "\r\n" is one break: the '\n' is skipped, so a single <br> is written. A
					// lone '\r' also gives one.
					if (i + 1 < len && text.charAt(i + 1) == '\n') {
						i++;
					}
					sb.append("<br>");
					break;
				case '\n':
					sb.append("<br>");
					break;
				default:
					sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * The text made safe inside a JavaScript string literal, quoted with ' or ": backslashes,
	 * quotes, line breaks, '<' and '>' (so no "&lt;/script&gt;" ends a script) and other control
	 * characters are escaped. Null gives an empty string.
	 */
	public static String javascriptEncode(String text) {
		if (text == null) {
			return StringUtils.EMPTY;
		}
		StringBuffer sb = new StringBuffer(text.length() + 16);
		for (int i = 0, len = text.length(); i < len; i++) {
			char ch = text.charAt(i);
			switch (ch) {
				case '\\':
					sb.append("\\\\");
					break;
				case '\'':
					sb.append("\\'");
					break;
				case '"':
					sb.append("\\\"");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\f':
					sb.append("\\f");
					break;
				default:
					if (ch < 32 || ch == '<' || ch == '>' || ch == '\u2028' || ch == '\u2029') {
						appendUnicodeEscape(sb, ch);
					} else {
						sb.append(ch);
					}
			}
		}
		return sb.toString();
	}

	private static void appendUnicodeEscape(StringBuffer sb, char ch) {
		sb.append("\\u");
		// Four hex digits from high to low: '<' (0x3c) gives "003c".
		for (int shift = 12; shift >= 0; shift -= 4) {
			sb.append(HEX[(ch >> shift) & 0xF]);
		}
	}

	/**
	 * The text encoded as JavaScript's encodeURIComponent does: UTF-8 bytes as %XX, except
	 * letters, digits and - _ . ! ~ * ' ( ). Null gives an empty string.
	 */
	public static String encodeURIComponent(String text) {
		if (text == null) {
			return StringUtils.EMPTY;
		}
		StringBuffer sb = new StringBuffer(text.length() + 16);
		for (int i = 0, len = text.length(); i < len; i++) {
			char ch = text.charAt(i);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
					|| "-_.!~*'()".indexOf(ch) >= 0) {
				sb.append(ch);
				continue;
			}
			int end = i + 1;
			// A surrogate pair is encoded as one character, giving 4 UTF-8 bytes. getBytes turns a
			// lone surrogate into '?', so it gives "%3F".
			if (Character.isHighSurrogate(ch) && end < len && Character.isLowSurrogate(text.charAt(end))) {
				end++;
			}
			byte[] bytes;
			try {
				bytes = text.substring(i, end).getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Every Java platform supports UTF-8, so this is not expected to be reached.
				throw new IllegalStateException(e.getMessage());
			}
			for (int b = 0; b < bytes.length; b++) {
				// Upper case hex, as encodeURIComponent writes it: "é" gives "%C3%A9". Masking
				// with 0xF drops the sign bits of negative bytes.
				sb.append('%').append(Character.toUpperCase(HEX[(bytes[b] >> 4) & 0xF]))
						.append(Character.toUpperCase(HEX[bytes[b] & 0xF]));
			}
			// Steps past the low surrogate too; the loop's i++ then moves on from end - 1.
			i = end - 1;
		}
		return sb.toString();
	}

	/**
	 * Replaces in one pass, from the start, each occurrence of codes[1][i] with codes[0][i]: the
	 * first row holds what is written, the second what it stands for. With
	 * {{"&amp;t;", "&amp;n;"}, {"\t", "\n"}} tabs become "&amp;t;" and line breaks "&amp;n;".
	 * Null gives null.
	 */
	public static String encodeString(String text, String[][] codes) {
		// Null codes, or fewer than two rows, give the text back unchanged.
		if (text == null || codes == null || codes.length < 2) {
			return text;
		}
		String[] to = codes[0];
		String[] from = codes[1];
		StringBuffer sb = new StringBuffer(text.length());
		int i = 0;
		int len = text.length();
		outer:
		while (i < len) {
			// The first matching pair in row order wins, so a code must come before any code that
			// is its prefix. Pairs beyond the shorter row are ignored.
			for (int k = 0; k < from.length && k < to.length; k++) {
				// Empty codes are skipped; they would match at every position.
				if (StringUtils.isNotEmpty(from[k]) && text.startsWith(from[k], i)) {
					sb.append(to[k]);
					i += from[k].length();
					// Replaced text is not scanned again, so a replacement that holds a code is
					// not replaced twice.
					continue outer;
				}
			}
			sb.append(text.charAt(i));
			i++;
		}
		return sb.toString();
	}
}
