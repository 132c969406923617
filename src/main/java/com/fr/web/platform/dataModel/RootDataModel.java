/*
 * Publishes the root manager's name and password from PrivilegeManager. On store it sets both from
 * the "rootName" and "rootPassword" keys, then writes PrivilegeManager through the current Env.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.privilege.PrivilegeManager;

public class RootDataModel extends AbstractPlatformDataModel {
	@Override
	protected void loadData(PlatFormData data) throws JSONException {
		data.put("rootName", PrivilegeManager.getInstance().getRootManagerName());
		data.put("rootPassword", PrivilegeManager.getInstance().getRootManagerPassword());
	}


	@Override
	protected void store(PlatFormData data) throws Exception {
		PrivilegeManager.getInstance().setRootManagerName(data.getString("rootName"));
		// Both setters run before the single write, so the name and password are persisted
		// together.
		PrivilegeManager.getInstance().setRootManagerPassword(data.getString("rootPassword"));
		Env currentEnv = FRContext.getCurrentEnv();
		currentEnv.writeResource(PrivilegeManager.getInstance());
		
	}


}
