package com.fr.general;

/**
 * A text that came encrypted, from the browser or from a template (the "Encrypt" element), with
 * the key it was encrypted with. The encrypted form is the text's characters, each XORed with the
 * key's characters in turn, written as four hexadecimal digits each. A text that is not in that
 * form is taken as plain and given back as it is.
 */
public class Decrypt {

	private String value;

	public Decrypt(String text, String key) {
		// The text is decrypted once, when the object is built.
		this.value = decrypt(text, key);
	}

	/**
	 * The plain text of an encrypted text and its key; the text itself when it is not in the
	 * encrypted form or there is no key.
	 */
	public static String decrypt(String text, String key) {
		// The length must be a multiple of 4, so an 8-digit text gives 2 characters. An empty key
		// or empty text returns the text as it is.
		if (text == null || key == null || key.length() == 0 || text.length() == 0 || text.length() % 4 != 0) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length() / 4; i++) {
			int c;
			try {
				c = Integer.parseInt(text.substring(i * 4, i * 4 + 4), 16);
			} catch (NumberFormatException e) {
				// Any group that is not hexadecimal returns the whole input unchanged. A plain
				// text whose length is a multiple of 4 only fails to pass through when it is made
				// entirely of hex digits.
				return text;
			}
			// The key repeats: with a 3-character key, the 4th character (i = 3) uses the key's
			// first character again.
			sb.append((char) (c ^ key.charAt(i % key.length())));
		}
		return sb.toString();
	}

	public String toString() {
		return value;
	}
}
