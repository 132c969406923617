/*
 * Holds the process-wide privilege configuration, read from privilege.xml through the
 * XMLFileManager base and written back by writeXML. getInstance creates and loads the instance
 * lazily. The static listener drops it when the environment changes, so the next call rereads the
 * file. The static helpers work on the HTTP session: checkIsRoot tests the root markers and sends
 * others to the login UI, and logout2SessionInfo removes the login attributes.
 */
package com.fr.privilege;

import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.privilege.session.PrivilegeLoader;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.privilege.ui.LoginUI;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 权限配置(resources/privilege.xml): 认证方式, 模板的权限控制, 登录页, 登录后的跳转地址,
 * 以及系统管理员的名字与密码.
 */
public class PrivilegeManager extends XMLFileManager {
	public static final String XML_TAG = "PrivilegeManager";

	/**
	 * Cleared by the environment listener and rebuilt by getInstance. Callers already holding a
	 * reference keep the old object.
	 */
	private static PrivilegeManager manager = null;

	/**
	 * These defaults hold until readXML replaces them. The setters substitute the same defaults
	 * for null, so authenticationProvider and ui stay non-null; privilegeFilter may be null.
	 */
	private AuthenticationProvider authenticationProvider = new NoAuthenticationProvider();
	private PrivilegeFilter privilegeFilter = null;
	private LoginUI ui = new EmbeddedLogin();
	private String forwardUrl = null;
	private String rootManagerName = null;
	private String rootManagerPassword = null;
	private boolean hasSetFSSystemPW = false;

	static {
		// Registered once when the class loads. It only clears the cached instance; the file is
		// reread on the next getInstance.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				manager = null;
			}
		});
	}

	/**
	 * Synchronized, so concurrent first calls build and load a single instance. readXMLFile runs
	 * before the instance is returned.
	 */
	public static synchronized PrivilegeManager getInstance() {
		if (manager == null) {
			manager = new PrivilegeManager();
			manager.readXMLFile();
		}
		return manager;
	}

	public String fileName() {
		return "privilege.xml";
	}

	public AuthenticationProvider getAuthenticationProvider() {
		return authenticationProvider;
	}

	public void setAuthenticationProvider(AuthenticationProvider authenticationProvider) {
		this.authenticationProvider = authenticationProvider == null ? new NoAuthenticationProvider() : authenticationProvider;
	}

	public PrivilegeFilter getPrivilegeFilter() {
		return privilegeFilter;
	}

	public void setPrivilegeFilter(PrivilegeFilter privilegeFilter) {
		this.privilegeFilter = privilegeFilter;
	}

	public LoginUI getUi() {
		return ui;
	}

	public void setUi(LoginUI ui) {
		this.ui = ui == null ? new EmbeddedLogin() : ui;
	}

	public String getForwardUrl() {
		return forwardUrl;
	}

	public String getRootManagerName() {
		return rootManagerName;
	}

	public void setRootManagerName(String rootManagerName) {
		this.rootManagerName = rootManagerName;
	}

	public String getRootManagerPassword() {
		return rootManagerPassword;
	}

	public void setRootManagerPassword(String rootManagerPassword) {
		this.rootManagerPassword = rootManagerPassword;
	}

	/**
	 * 是否已设置了平台的系统管理员
	 */
	public boolean hasSetFSSystemPW() {
		return hasSetFSSystemPW;
	}

	public void setHasFSSystemPW(boolean hasSetFSSystemPW) {
		this.hasSetFSSystemPW = hasSetFSSystemPW;
	}

	/**
	 * 用户名与密码是不是系统管理员的
	 */
	public boolean isRootManager(String name, String password) {
		// Both stored values must be non-empty, so an unset name or password never matches, even
		// against empty input. The comparison is exact and case-sensitive.
		return StringUtils.isNotEmpty(rootManagerName) && rootManagerName.equals(name)
				&& StringUtils.isNotEmpty(rootManagerPassword) && rootManagerPassword.equals(password);
	}

	/**
	 * 当前会话是否以系统管理员登录; 不是时转到登录页并返回false
	 */
	public static boolean checkIsRoot(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// getSession(false) does not create a session; with none, the request goes straight to the
		// login page.
		HttpSession session = req.getSession(false);
		if (session != null) {
			Object isRoot = session.getAttribute("fr_isroot");
			// The fr_isroot flag is checked first; either it or a root Authentication is enough.
			if (isRoot instanceof Boolean && ((Boolean) isRoot).booleanValue()) {
				return true;
			}
			Object auth = session.getAttribute("fr_authentication_key");
			if (auth instanceof Authentication && ((Authentication) auth).isRoot()) {
				return true;
			}
		}
		// The redirect is already issued when false is returned.
		getInstance().getUi().redirect2LoginUI(req, res);
		return false;
	}

	/**
	 * 登出: 清掉会话中的登录信息
	 */
	public static void logout2SessionInfo(HttpSession session, HttpServletResponse res) {
		if (session == null) {
			return;
		}
		Object loader = session.getAttribute(PrivilegeInfoSessionMananger.FR_CURRENT_PRIVILEGE_LOADER);
		// The loader's logout runs while the other login attributes are still in the session,
		// before they are removed below.
		if (loader instanceof PrivilegeLoader) {
			((PrivilegeLoader) loader).logout(session, res);
		}
		// These names must match those read elsewhere: fr_authority by createSessionAuthorities,
		// and fr_isroot and fr_authentication_key by checkIsRoot.
		session.removeAttribute("fr_username");
		session.removeAttribute("fr_authority");
		session.removeAttribute("fr_userposition");
		session.removeAttribute(PrivilegeInfoSessionMananger.FR_CURRENT_PRIVILEGE_LOADER);
		session.removeAttribute("fr_authentication_key");
		session.removeAttribute("fr_isroot");
	}

	public void readXML(XMLableReader reader) {
		// In the attribute pass, absent attributes set the URL, name and password to null and the
		// flag to false.
		if (reader.isAttr()) {
			this.forwardUrl = reader.getAttrAsString("forwardUrl", null);
			this.rootManagerName = reader.getAttrAsString("rootManagerName", null);
			this.rootManagerPassword = reader.getAttrAsString("rootManagerPassword", null);
			this.hasSetFSSystemPW = reader.getAttrAsBoolean("hasSetFSSystemPW", false);
		} else if (reader.isChildNode()) {
			String tag = reader.getTagName();
			if ("AuthenticationProvider".equals(tag)) {
				XMLable provider = GeneralXMLTools.readXMLable(reader);
				if (provider instanceof AuthenticationProvider) {
					this.authenticationProvider = (AuthenticationProvider) provider;
				}
			} else if ("PrivilegeFilter".equals(tag)) {
				XMLable filter = GeneralXMLTools.readXMLable(reader);
				if (filter instanceof PrivilegeFilter) {
					this.privilegeFilter = (PrivilegeFilter) filter;
				}
			} else if (LoginUI.XML_TAG.equals(tag)) {
				XMLable loginUI = GeneralXMLTools.readXMLable(reader);
				if (loginUI instanceof LoginUI) {
					this.ui = (LoginUI) loginUI;
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// Null strings are left out, and readXML reads them back as null; the flag is always
		// written.
		if (forwardUrl != null) {
			writer.attr("forwardUrl", forwardUrl);
		}
		if (rootManagerName != null) {
			writer.attr("rootManagerName", rootManagerName);
		}
		if (rootManagerPassword != null) {
			writer.attr("rootManagerPassword", rootManagerPassword);
		}
		writer.attr("hasSetFSSystemPW", hasSetFSSystemPW);
		// The child tag names match the ones readXML dispatches on.
		if (authenticationProvider != null) {
			GeneralXMLTools.writeXMLable(writer, authenticationProvider, "AuthenticationProvider");
		}
		if (privilegeFilter != null) {
			GeneralXMLTools.writeXMLable(writer, privilegeFilter, "PrivilegeFilter");
		}
		if (ui != null) {
			GeneralXMLTools.writeXMLable(writer, ui, LoginUI.XML_TAG);
		}
		writer.end();
	}
}
