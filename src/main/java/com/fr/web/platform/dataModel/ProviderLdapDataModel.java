/*
 * Loads and saves the eight settings of an LDAP authentication provider: URL, search base,
 * principal suffix, system user name and password, role attribute, context factory and referral.
 * Every key reads null when the installed provider is not LDAP.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.ldap.LDAPAuthenticationProvider;

public class ProviderLdapDataModel extends ProviderDataModel {
	
	@Override
	protected void loadProviderData(PlatFormData data, AuthenticationProvider provider) {
		LDAPAuthenticationProvider lap = null;
		if(provider instanceof LDAPAuthenticationProvider){
			lap = (LDAPAuthenticationProvider)provider;
		}
		data.put("url", lap == null ? null : lap.getUrl());
		data.put("searchBase", lap == null ? null : lap.getSearchBase());
		data.put("suffix", lap == null ? null : lap.getPrincipalSuffix());
		data.put("sysName", lap == null ? null : lap.getSystemUsername());
		data.put("sysPassword", lap == null ? null : lap.getSystemPassword());
		data.put("authen", lap == null ? null : lap.getRoleAttribute());
		data.put("context", lap == null ? null : lap.getContextFactory());
		data.put("referral", lap == null ? null : lap.getReferral());
	}
	

	@Override
	protected void store(PlatFormData data) throws Exception {
		PrivilegeManager pm = PrivilegeManager.getInstance();
		// A new provider is built from the keys on each store, with nothing copied from the old
		// one. It replaces the current provider, and PrivilegeManager is then written through the
		// current Env.
		LDAPAuthenticationProvider nap = new LDAPAuthenticationProvider();
		
		nap.setUrl(data.getString("url"));
		nap.setSearchBase(data.getString("searchBase"));
		nap.setPrincipalSuffix(data.getString("suffix"));
		nap.setSystemUsername(data.getString("sysName"));
		nap.setSystemPassword(data.getString("sysPassword"));
		nap.setRoleAttribute(data.getString("authen"));
		nap.setContextFactory(data.getString("context"));
		nap.setReferral(data.getString("referral"));
		pm.setAuthenticationProvider(nap);
		Env currentEnv = FRContext.getCurrentEnv();
		currentEnv.writeResource(PrivilegeManager.getInstance());
	
	}

}
