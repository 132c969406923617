/*
 * Publishes the installed provider's uType. On store it handles only the value -1, which installs
 * a NoAuthenticationProvider and writes PrivilegeManager.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;

public class ProvideruTypeDataModel extends ProviderDataModel {

	@Override
	protected void loadProviderData(PlatFormData data, AuthenticationProvider provider) {
		data.put("uType", provider.uType());
	}

	@Override
	protected void store(PlatFormData data) throws Exception {
		// -1 表示不需要认证
		if(data.getInt("uType") == -1){
			PrivilegeManager.getInstance().setAuthenticationProvider(new NoAuthenticationProvider());
			Env currentEnv = FRContext.getCurrentEnv();
			currentEnv.writeResource(PrivilegeManager.getInstance());
		}
		
	}

}
