/*
 * Loads nothing. store switches privilege control to a BasePrivilegeFilter: it installs one
 * instance in PrivilegeManager and registers a separate new instance with PrivilegeFilterRegister.
 * It then writes PrivilegeManager through the current Env.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.BasePrivilegeFilter;

public class UsernamePasswordControlDataModel extends AbstractPlatformDataModel {

	@Override
	protected void loadData(PlatFormData data) throws JSONException {
		// 模版无输入端 无需加载

	}

	@Override
	protected void store(PlatFormData data) throws Exception {
		PrivilegeManager.getInstance().setPrivilegeFilter(new BasePrivilegeFilter());
		PrivilegeFilterRegister.registPrivilegeFilter(new BasePrivilegeFilter());
		Env currentEnv = FRContext.getCurrentEnv();
		currentEnv.writeResource(PrivilegeManager.getInstance());

	}

}
