/*
 * Checks a user name and password against the LDAP server set in FSConfig. Each ldapAuthentication
 * call opens a context, bound with the configured system account when one is set. It then looks up
 * the user's DN by trying several attributes in turn, rebinds that context as the user with the
 * given password and finally closes it. The context lives in a shared field, so the public entry
 * point is synchronized. The class has one instance, reached through getInstance.
 */
package com.fr.fs.privilege.auth;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * 提供LDAP认证
 *
 */
public class LdapAuthenticationProvider {

    private String url = "ldap://ip:389";

    private LdapContext ctx;

    private Control[] connCtls = null;

    private LdapAuthenticationProvider() {

    }

    public static LdapAuthenticationProvider getInstance() {
        return LdapAuthenticationProviderHelper.helper;
    }

    /**
     * Returns true only when the rebind as the user succeeds. Any exception from connecting,
     * searching or binding becomes false, and once the try block is entered the context is closed
     * after either outcome.
     */
    public synchronized boolean ldapAuthentication(String userName, String password) {
        boolean result = false;
        // 空密码会被LDAP当作匿名绑定而成功, 不能视为认证通过
        if (StringUtils.isEmpty(password)) {
            return result;
        }
        try {
            connectLdap();
            return authenticate(userName, password);
        } catch (Exception e) {
            return result;
        } finally {
            closeContext(ctx);
        }
    }

    /**
     * 连接LDAP服务
     */
    private void connectLdap() {
        Properties properties = new Properties();
        properties.put(Context.INITIAL_CONTEXT_FACTORY, FSConfig.getInstance().getContextFactory());
        String ldapUrl = FSConfig.getInstance().getLdapUrl();
        if(StringUtils.isNotBlank(ldapUrl) && !ldapUrl.endsWith("/")){
        	ldapUrl += "/";
        }
        properties.put(Context.PROVIDER_URL, ldapUrl + FSConfig.getInstance().getLdapSearchBase());
        properties.put(Context.SECURITY_AUTHENTICATION, FSConfig.getInstance().getAuthentication());
        properties.put(Context.REFERRAL, FSConfig.getInstance().getReferral());
        // The system account is used only when both its name and password are non-blank; otherwise
        // the first bind carries no principal.
        if (StringUtils.isNotBlank(FSConfig.getInstance().getLdapSystemName()) && StringUtils.isNotBlank(FSConfig.getInstance().getLdapSystemPassword())) {
            properties.put(Context.SECURITY_PRINCIPAL, FSConfig.getInstance().getLdapSystemName());
            properties.put(Context.SECURITY_CREDENTIALS, FSConfig.getInstance().getLdapSystemPassword());
        }
        try {
            // Connection errors are logged, not thrown, so ldapAuthentication goes on to the
            // search step.
            ctx = new InitialLdapContext(properties, connCtls);
        } catch (javax.naming.AuthenticationException e) {
            FRContext.getLogger().error("AuthenticationException，Authentication faild: " + e.toString() );
        } catch (Exception e) {
            FRContext.getLogger().error("Exception,Something wrong while authenticating: " + e.toString());
        }
    }

    /**
     * 依次按各属性获取用户DN, 找到即返回
     * @param userName 用户名
     * @return 用户DN, 找不到时为空
     */
    private String recurseGetUserDN(String userName) {
        String userDN = "";
        // Attributes are tried in this order and the first non-blank DN wins. For
        // userPrincipalName the configured suffix is appended first, so "tom" with suffix
        // "@domain" is searched as "tom@domain".
        String[] filters = new String[]{"sAMAccountName", "cn", "userPrincipalName", "uid", "displayName", "name", "sn"};
        for (int i = 0; i < filters.length; i++) {
            if (ComparatorUtils.equals(filters[i] , "userPrincipalName")) {
                userDN = getUserDN(userName + FSConfig.getInstance().getPrincipalSuffix(), filters[i]);
            } else {
                userDN = getUserDN(userName, filters[i]);
            }
            if (StringUtils.isNotBlank(userDN)) {
                break;
            }
        }
        // Stays empty when no attribute produced a DN.
        return userDN;
    }

    /**
     * 获取用户DN
     * @param userName 用户名
     * @param filterName 查询所用的属性名
     * @return 用户DN
     */
    private String getUserDN(String userName, String filterName) {
        String returnNN = "";
        try {
            SearchControls searchCtls = new SearchControls();
            searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // For attribute uid and name "a*b" the filter becomes "(&(uid=a\2ab))". The escaping
            // keeps the name from adding wildcards or clauses.
            String searchFilter = "(&(" + filterName + "=" + escapeLdapFilter(userName) + "))";
            // The whole subtree under the context's base is searched; the provider URL already
            // ends in the search base.
            NamingEnumeration<?> userList = ctx.search("", searchFilter, searchCtls);
            while (userList != null && userList.hasMoreElements()) {
                if (userList != null && userList.hasMoreElements()) {
                    SearchResult sr = (SearchResult) userList.nextElement();
                    // The name is relative to the base: "cn=Tom,ou=Users" gets a comma and the
                    // base appended, giving "cn=Tom,ou=Users,dc=corp,dc=com".
                    String userNN = sr.getName();
                    if (StringUtils.isNotBlank(userNN) && !userNN.endsWith(",")) {
                        userNN = userNN.trim() + ",";
                    }
                    returnNN = userNN + FSConfig.getInstance().getLdapSearchBase();
                    // The first result whose full DN contains the user name as a plain substring
                    // is returned. Otherwise the loop ends holding the DN of the last result, and
                    // with no results it stays empty.
                    if (StringUtils.isNotBlank(returnNN) && returnNN.indexOf(userName) > -1) {
                        return returnNN;
                    }
                }
            }
        } catch (Exception e) {
            // Search errors are logged and the DN built so far is returned.
            FRContext.getLogger().error(e.getMessage());
        }
        return returnNN;
    }

    /**
     * 转义LDAP过滤条件中的特殊字符
     */
    private static String escapeLdapFilter(String value) {
        // Backslash, asterisk, parentheses and NUL become a backslash plus two hex digits; all
        // other characters pass unchanged, and null stays null.
        if (value == null) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    buffer.append("\\5c");
                    break;
                case '*':
                    buffer.append("\\2a");
                    break;
                case '(':
                    buffer.append("\\28");
                    break;
                case ')':
                    buffer.append("\\29");
                    break;
                case '\0':
                    buffer.append("\\00");
                    break;
                default:
                    buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * 验证
     * @param name 用户名
     * @param password 密码
     * @return 是否验证通过
     */
    private boolean authenticate(String name, String password) {
        boolean error = false;
        String userDN = recurseGetUserDN(name);
        // When no DN was found, the bind is tried with the name exactly as typed.
        if (StringUtils.isEmpty(userDN)) {
            userDN = name;
        }
        try {
            ctx.addToEnvironment(Context.SECURITY_PRINCIPAL, userDN);
            ctx.addToEnvironment(Context.SECURITY_CREDENTIALS, password);
            // reconnect rebinds with the user's credentials; a wrong password shows up here as an
            // exception and yields false.
            ctx.reconnect(connCtls);
        } catch (javax.naming.AuthenticationException e) {
            error = true;
            FRContext.getLogger().error(e.getMessage());
        } catch (NamingException ne) {
            error = true;
            FRContext.getLogger().error(ne.getMessage());
        }
        return !error;
    }

    /**
     * 关闭LDAP认证通道
     * @param ctx 要关闭的上下文
     */
    private void closeContext(LdapContext ctx) {
        try {
            if (ctx != null) {
                // ctx is null when no context was ever created.
                ctx.close();
            }
        } catch (NamingException ne) {
            FRContext.getLogger().error(ne.getMessage());
        }
    }

    /**
     * 单例持有者
     */
    private static class LdapAuthenticationProviderHelper {
        /**
         * The holder class is initialized on the first getInstance call, and the JVM runs that
         * initialization once, creating the single instance.
         */
        public static LdapAuthenticationProvider helper = new LdapAuthenticationProvider();
    }
}
