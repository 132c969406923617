/*
 * Base for the authentication provider pages: loadData fetches the installed provider and hands it
 * to the subclass, which checks whether it is its own provider type.
 */
package com.fr.web.platform.dataModel;

import com.fr.json.JSONException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;

public abstract class ProviderDataModel extends AbstractPlatformDataModel {
	
	@Override
	protected void loadData(PlatFormData data) throws JSONException {
		AuthenticationProvider provider = PrivilegeManager.getInstance().getAuthenticationProvider();
		loadProviderData(data, provider);
	}
	
	protected abstract void loadProviderData(PlatFormData data, AuthenticationProvider provider);
}
