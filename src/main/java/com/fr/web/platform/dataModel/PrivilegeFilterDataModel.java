/*
 * Publishes the ID of the current privilege filter under "rType", or -1 when no filter is set;
 * store writes nothing back.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;

public class PrivilegeFilterDataModel extends AbstractPlatformDataModel {

	@Override
	protected void loadData(PlatFormData data) throws JSONException {
		PrivilegeFilter basePrivilege = PrivilegeManager.getInstance().getPrivilegeFilter();
		
		int id = basePrivilege == null ? -1 : basePrivilege.getID();
		try {
			data.put("rType",id);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e.getCause());
		}
	
	}

	@Override
	protected void store(PlatFormData data) throws Exception {

	}

}
