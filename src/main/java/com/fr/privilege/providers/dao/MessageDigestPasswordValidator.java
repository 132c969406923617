/*
 * Hashes a clear-text password with the JDK MessageDigest algorithm named at construction and
 * writes it as lowercase hex. The inherited validatePassword then compares this hex with the
 * stored digest. MD5_PASSWORD_VALIDATOR is one shared MD5 instance.
 */
package com.fr.privilege.providers.dao;

import java.security.MessageDigest;

/**
 * 存的是密码的摘要(小写十六进制)
 */
public class MessageDigestPasswordValidator extends PasswordValidator {
	public static final MessageDigestPasswordValidator MD5_PASSWORD_VALIDATOR = new MessageDigestPasswordValidator("MD5");

	private String algorithm;

	public MessageDigestPasswordValidator(String algorithm) {
		this.algorithm = algorithm;
	}

	public String encodePassword(String clearText) {
		if (clearText == null) {
			return null;
		}
		try {
			// UTF-8 is fixed, so a given password yields the same bytes whatever the platform
			// charset is.
			byte[] digest = MessageDigest.getInstance(algorithm).digest(clearText.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer(digest.length * 2);
			for (int i = 0; i < digest.length; i++) {
				// Masking turns the signed byte into 0..255. Values below 0x10 get a leading zero
				// so every byte gives two hex digits: 0x0a becomes "0a", not "a".
				int b = digest[i] & 0xff;
				if (b < 0x10) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(b));
			}
			return sb.toString();
		} catch (Exception e) {
			// An unknown algorithm name surfaces here as an unchecked IllegalStateException.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
