/*
 * Converts role names into Authority objects and back: one direction reads them from the HTTP
 * session, the other extracts names into an FArray.
 */
package com.fr.privilege;

import com.fr.general.FArray;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录时用到的权限工具
 */
public class PlatformUtils {

	private PlatformUtils() {
	}

	/**
	 * 外部系统(单点登录)事先放进会话的权限: 会话属性fr_authority, 一个名字或名字的FArray.
	 * 没有时为空数组.
	 */
	public static Authority[] createSessionAuthorities(HttpServletRequest req, HttpServletResponse res) {
		// getSession(false) does not create a session; without one the result is the empty array.
		HttpSession session = req.getSession(false);
		Object authority = session == null ? null : session.getAttribute("fr_authority");
		if (authority instanceof String) {
			return new Authority[]{new Authority((String) authority)};
		}
		if (authority instanceof FArray) {
			FArray array = (FArray) authority;
			Authority[] authorities = new Authority[array.length()];
			for (int i = 0; i < authorities.length; i++) {
				// String.valueOf turns a null element into the name "null" and any other object
				// into its toString.
				authorities[i] = new Authority(String.valueOf(array.elementAt(i)));
			}
			return authorities;
		}
		return new Authority[0];
	}

	/**
	 * 权限的名字
	 */
	public static FArray obtainAuthority(Authority[] authorities) {
		FArray names = new FArray();
		// A null array gives an empty FArray. Null entries and unnamed authorities are skipped, so
		// the result can be shorter than the input.
		for (int i = 0; authorities != null && i < authorities.length; i++) {
			if (authorities[i] != null && authorities[i].getName() != null) {
				names.add(authorities[i].getName());
			}
		}
		return names;
	}
}
