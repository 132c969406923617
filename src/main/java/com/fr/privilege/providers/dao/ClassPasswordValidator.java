/*
 * Hands encoding and checking to a validator class named by className, which is created on first
 * use and cached until the name changes.
 */
package com.fr.privilege.providers.dao;

import com.fr.general.GeneralUtils;
import com.fr.stable.StringUtils;

/**
 * 用户自己的密码验证类(PasswordValidator的子类, 以类名给出)
 */
public class ClassPasswordValidator extends PasswordValidator {
	private String className;
	private transient PasswordValidator validator;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
		// Drops the cached instance, so the next call creates one of the new class.
		this.validator = null;
	}

	private PasswordValidator getValidator() {
		if (validator == null) {
			if (StringUtils.isBlank(className)) {
				return EMPTY_PASSWORD_VALIDATOR;
			}
			try {
				// The class needs a public no-argument constructor; on failure the cache stays
				// empty, so every later call tries again and throws.
				validator = (PasswordValidator) GeneralUtils.classForName(className).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Can not create password validator " + className, e);
			}
		}
		return validator;
	}

	public String encodePassword(String clearText) {
		return getValidator().encodePassword(clearText);
	}

	public boolean validatePassword(String localPassword, String clientPassword) {
		return getValidator().validatePassword(localPassword, clientPassword);
	}
}
