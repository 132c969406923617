/*
 * Loads and saves the URL of an HTTP authentication provider under the key "url". Loading yields
 * null when another provider type is installed. Storing installs a new HttpAuthenticationProvider
 * with that URL and writes PrivilegeManager through the current Env.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.HttpAuthenticationProvider;

public class ProviderHttpDataModel extends ProviderDataModel {
	
	@Override
	protected void loadProviderData(PlatFormData data, AuthenticationProvider provider) {
		HttpAuthenticationProvider http = null;
		if(provider instanceof HttpAuthenticationProvider){
			http = (HttpAuthenticationProvider)provider;
		}
		data.put("url", http == null ? null : http.getUrl());
	}
	

	@Override
	protected void store(PlatFormData data) throws Exception {
		PrivilegeManager pm = PrivilegeManager.getInstance();
		HttpAuthenticationProvider nap = new HttpAuthenticationProvider();
		// A missing "url" key makes getString throw before any provider is replaced.
		nap.setUrl(data.getString("url"));
		pm.setAuthenticationProvider(nap);
		Env currentEnv = FRContext.getCurrentEnv();
		currentEnv.writeResource(PrivilegeManager.getInstance());
	
	}

}
