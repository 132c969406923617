/*
 * Checks a user name and password. When a system password is set, the root manager name is checked
 * against PrivilegeManager; every other name is checked through the configured control's user DAO.
 * The result carries a DaoFSAuthentication built from the user's id and name.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.entity.DaoFSAuthentication;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.StringUtils;

/**
 * 用户名与密码认证: 系统管理员按PrivilegeManager中的名字与密码, 其他用户按平台的用户表.
 */
public class UserNamePassWordFSAuthenticationProvider implements AuthenticationProvider {
	private static UserNamePassWordFSAuthenticationProvider instance = new UserNamePassWordFSAuthenticationProvider();

	public static UserNamePassWordFSAuthenticationProvider getInstance() {
		return instance;
	}

	private UserNamePassWordFSAuthenticationProvider() {
	}

	public AuthenticateResult authenticate(String username, String password) throws Exception {
		// An empty name or password fails before any lookup.
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
			return AuthenticateResult.FAILED;
		}
		PrivilegeManager pm = PrivilegeManager.getInstance();
		// The root path applies only when a system password has been set; otherwise even the root
		// name is looked up as an ordinary user.
		if (pm.hasSetFSSystemPW() && ComparatorUtils.equals(username, pm.getRootManagerName())) {
			// A root name with a wrong password fails here and never falls back to the user table.
			if (!ComparatorUtils.equals(password, pm.getRootManagerPassword())) {
				return AuthenticateResult.FAILED;
			}
			// The root authentication takes the super manager id from UserControl and is flagged
			// as root.
			DaoFSAuthentication root = new DaoFSAuthentication(new UserInfo(UserControl.getInstance().getSuperManagerID(), username));
			root.setRoot(true);
			return new AuthenticateResult(root);
		}
		// An ordinary user must match both name and password in the user DAO; no match returns
		// FAILED.
		User user = FSConfig.getInstance().getControl().getUserDAO().findByUserNameAndPassWord(username, password);
		if (user == null) {
			return AuthenticateResult.FAILED;
		}
		return new AuthenticateResult(new DaoFSAuthentication(new UserInfo(user.getId(), user.getUsername())));
	}
}
