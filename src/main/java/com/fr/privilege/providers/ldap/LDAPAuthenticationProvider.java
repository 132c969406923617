/*
 * Authenticates users against an LDAP directory through JNDI with two binds. A connection under
 * the configured system account searches searchBase for the user's entry. A second connection then
 * binds as that entry's DN with the typed password. On success, the values of the role attribute
 * on the entry become the user's authorities, and listAuthorities collects the same attribute
 * across the entries under searchBase. Settings are plain fields filled by setters or readXML and
 * written back by writeXML. Each call opens and closes its own contexts, so no directory
 * connection is kept between calls.
 */
package com.fr.privilege.providers.ldap;

import com.fr.base.FRContext;
import com.fr.privilege.Authority;
import com.fr.privilege.authentication.AbstractAuthentication;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * 以LDAP目录认证(JNDI): 用系统账号在searchBase下找到用户的DN, 再以用户的DN与密码绑定;
 * 用户条目中roleAttribute的各个值是他的权限(角色). 目录的地址与账号都来自设置.
 */
public class LDAPAuthenticationProvider extends AuthenticationProvider {
	/**
	 * Used when contextFactory is blank at connect time, and as the readXML default.
	 */
	public static final String DEFAULT_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	/**
	 * Tried in this order when looking up a login name; the first attribute whose search returns
	 * an entry wins.
	 */
	private static final String[] USER_ATTRIBUTES = new String[]{"uid", "cn", "sAMAccountName", "userPrincipalName"};

	private String url;
	private String searchBase = "";
	private String systemUsername;
	private String systemPassword;
	private String principalSuffix = "";
	private String contextFactory = DEFAULT_CONTEXT_FACTORY;
	/**
	 * Security level sent only for binds with a principal; when blank, connect falls back to
	 * simple.
	 */
	private String authentication = "simple";
	private String referral = "follow";
	/**
	 * Entry attribute whose values are role names. When blank, no roles are read and
	 * listAuthorities returns an empty array.
	 */
	private String roleAttribute;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSearchBase() {
		return searchBase;
	}

	public void setSearchBase(String searchBase) {
		this.searchBase = searchBase;
	}

	public String getSystemUsername() {
		return systemUsername;
	}

	public void setSystemUsername(String systemUsername) {
		this.systemUsername = systemUsername;
	}

	public String getSystemPassword() {
		return systemPassword;
	}

	public void setSystemPassword(String systemPassword) {
		this.systemPassword = systemPassword;
	}

	public String getPrincipalSuffix() {
		return principalSuffix;
	}

	public void setPrincipalSuffix(String principalSuffix) {
		this.principalSuffix = principalSuffix;
	}

	public String getContextFactory() {
		return contextFactory;
	}

	public void setContextFactory(String contextFactory) {
		this.contextFactory = contextFactory;
	}

	public String getAuthentication() {
		return authentication;
	}

	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}

	public String getReferral() {
		return referral;
	}

	public void setReferral(String referral) {
		this.referral = referral;
	}

	public String getRoleAttribute() {
		return roleAttribute;
	}

	public void setRoleAttribute(String roleAttribute) {
		this.roleAttribute = roleAttribute;
	}

	/**
	 * 连到目录; principal为空时匿名
	 */
	private DirContext connect(String principal, String credentials) throws NamingException {
		// A fresh environment on each call, so the system bind and the user bind never share
		// credentials.
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, StringUtils.isBlank(contextFactory) ? DEFAULT_CONTEXT_FACTORY : contextFactory);
		env.put(Context.PROVIDER_URL, url);
		if (StringUtils.isNotBlank(referral)) {
			env.put(Context.REFERRAL, referral);
		}
		// Security properties, including credentials, are only set together with a principal; a
		// null credential is sent as an empty string.
		if (StringUtils.isNotBlank(principal)) {
			env.put(Context.SECURITY_AUTHENTICATION, StringUtils.isBlank(authentication) ? "simple" : authentication);
			env.put(Context.SECURITY_PRINCIPAL, principal);
			env.put(Context.SECURITY_CREDENTIALS, credentials == null ? "" : credentials);
		}
		return new InitialDirContext(env);
	}

	/**
	 * A blank systemUsername makes this an anonymous connection, since connect then sets no
	 * security properties.
	 */
	private DirContext connectSystem() throws NamingException {
		return connect(systemUsername, systemPassword);
	}

	/**
	 * 在searchBase下找用户的条目, 没有时为null
	 */
	private SearchResult findUser(DirContext ctx, String userName) throws NamingException {
		SearchControls controls = new SearchControls();
		// Subtree scope reaches entries at any depth below searchBase.
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		for (int i = 0; i < USER_ATTRIBUTES.length; i++) {
			// principalSuffix is added only for the userPrincipalName attempt, and a null suffix
			// adds nothing.
			String value = "userPrincipalName".equals(USER_ATTRIBUTES[i]) ? userName + (principalSuffix == null ? "" : principalSuffix) : userName;
			// The login name is passed as filter argument {0} instead of being concatenated into
			// the filter, so JNDI escapes filter characters in it.
			NamingEnumeration results = ctx.search(searchBase == null ? "" : searchBase, "(" + USER_ATTRIBUTES[i] + "={0})", new Object[]{value}, controls);
			try {
				// Only the first result is taken; a name that matches several entries resolves to
				// whichever the directory returns first.
				if (results.hasMore()) {
					return (SearchResult) results.next();
				}
			} finally {
				// Closed on both paths, so each attempt releases its enumeration before the next
				// attribute is tried.
				results.close();
			}
		}
		return null;
	}

	protected boolean doAuthenticate(AbstractAuthentication auth) throws Exception {
		Object name = auth.getPrincipal();
		Object password = auth.getCredentials();
		// 空密码会被目录当作匿名绑定而成功, 不能算通过
		if (StringUtils.isBlank(url) || name == null || password == null || password.toString().length() == 0) {
			return false;
		}
		// The system context lives only for the search and is closed before the user bind, even
		// when the search throws.
		DirContext ctx = connectSystem();
		SearchResult user;
		try {
			user = findUser(ctx, name.toString());
		} finally {
			ctx.close();
		}
		// An unknown name fails with false rather than an exception.
		if (user == null) {
			return false;
		}
		// Binding as the found DN with the typed password is the actual password check. Only a
		// rejected bind maps to false; other naming errors, such as an unreachable server,
		// propagate to the caller.
		try {
			connect(user.getNameInNamespace(), password.toString()).close();
		} catch (javax.naming.AuthenticationException e) {
			return false;
		}
		// An insertion-ordered set keeps roles in directory order and drops duplicate role names.
		Set authorities = new LinkedHashSet();
		addRoles(user.getAttributes(), authorities);
		// Authorities are attached only after the user bind succeeded.
		auth.setAuthorities((Authority[]) authorities.toArray(new Authority[authorities.size()]));
		return true;
	}

	private void addRoles(Attributes attributes, Set authorities) throws NamingException {
		// Nothing is added when no role attribute is configured or the entry has no attributes.
		if (StringUtils.isBlank(roleAttribute) || attributes == null) {
			return;
		}
		Attribute roles = attributes.get(roleAttribute);
		if (roles == null) {
			return;
		}
		NamingEnumeration values = roles.getAll();
		// Each value of a multi-valued role attribute becomes its own Authority; null values are
		// skipped.
		while (values.hasMore()) {
			Object value = values.next();
			if (value != null) {
				authorities.add(new Authority(value.toString()));
			}
		}
	}

	/**
	 * searchBase下所有条目的roleAttribute值
	 */
	public Authority[] listAuthorities() throws Exception {
		Set authorities = new LinkedHashSet();
		if (StringUtils.isBlank(url) || StringUtils.isBlank(roleAttribute)) {
			return new Authority[0];
		}
		DirContext ctx = connectSystem();
		try {
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// Only the role attribute is returned, and the filter roleAttribute=* matches every
			// entry that has that attribute at all.
			controls.setReturningAttributes(new String[]{roleAttribute});
			NamingEnumeration results = ctx.search(searchBase == null ? "" : searchBase, "(" + roleAttribute + "=*)", controls);
			while (results.hasMore()) {
				addRoles(((SearchResult) results.next()).getAttributes(), authorities);
			}
		} catch (NamingException e) {
			// Search errors are logged, and the roles gathered before the error are still
			// returned. A failure to connect happens before this try and propagates.
			FRContext.getLogger().error(e.getMessage(), e);
		} finally {
			ctx.close();
		}
		return (Authority[]) authorities.toArray(new Authority[authorities.size()]);
	}

	public int uType() {
		return 1;
	}

	public void readXML(XMLableReader reader) {
		// Each missing attribute falls back to the same default as the field initialiser, so
		// reading replaces every setting rather than merging.
		if (reader.isAttr()) {
			url = reader.getAttrAsString("url", null);
			searchBase = reader.getAttrAsString("searchBase", "");
			systemUsername = reader.getAttrAsString("systemUsername", null);
			systemPassword = reader.getAttrAsString("systemPassword", null);
			principalSuffix = reader.getAttrAsString("principalSuffix", "");
			contextFactory = reader.getAttrAsString("contextFactory", DEFAULT_CONTEXT_FACTORY);
			authentication = reader.getAttrAsString("authentication", "simple");
			referral = reader.getAttrAsString("referral", "follow");
			roleAttribute = reader.getAttrAsString("roleAttribute", null);
		}
	}

	/**
	 * Null settings are left out through attr, and readXML reads those back as their defaults.
	 */
	public void writeXML(XMLPrintWriter writer) {
		attr(writer, "url", url);
		attr(writer, "searchBase", searchBase);
		attr(writer, "systemUsername", systemUsername);
		attr(writer, "systemPassword", systemPassword);
		attr(writer, "principalSuffix", principalSuffix);
		attr(writer, "contextFactory", contextFactory);
		attr(writer, "authentication", authentication);
		attr(writer, "referral", referral);
		attr(writer, "roleAttribute", roleAttribute);
	}

	private static void attr(XMLPrintWriter writer, String name, String value) {
		if (value != null) {
			writer.attr(name, value);
		}
	}
}
