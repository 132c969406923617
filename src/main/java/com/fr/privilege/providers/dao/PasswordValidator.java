/*
 * Validates user input by encoding it with the subclass's encodePassword and comparing the result
 * to the stored value. EMPTY_PASSWORD_VALIDATOR compares the plain texts unchanged.
 */
package com.fr.privilege.providers.dao;

import com.fr.general.ComparatorUtils;

/**
 * 密码的验证: 存的密码与用户输入的密码编码后相等时通过
 */
public abstract class PasswordValidator {
	/**
	 * 不编码, 直接比较
	 */
	public static final PasswordValidator EMPTY_PASSWORD_VALIDATOR = new PasswordValidator() {
		public String encodePassword(String clearText) {
			return clearText;
		}
	};

	/**
	 * 输入的密码编码成存储的形式
	 */
	public abstract String encodePassword(String clearText);

	/**
	 * @param localPassword 存的密码
	 * @param clientPassword 用户输入的密码
	 */
	public boolean validatePassword(String localPassword, String clientPassword) {
		// A null on either side fails rather than matching, so two nulls never validate.
		if (localPassword == null || clientPassword == null) {
			return false;
		}
		return ComparatorUtils.equals(localPassword, encodePassword(clientPassword));
	}
}
