/*
 * Publishes the deployment type and the current Env's path for display; store writes nothing.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.json.JSONException;

public class ResourcePathDataModel extends ServerDataModel{

	@Override
	protected void loadData(PlatFormData data) throws JSONException {
		Env currentEnv = FRContext.getCurrentEnv();
		String info;
		// A packaged deployment leaves the prefix empty; otherwise the localized "not-war" text is
		// put before the "war-deploy" text.
		if (currentEnv.isPackDeploy())
			info = "";
		else {
			// 非War部署
			info = Inter.getLocText("not-war") ;
		}
		// War部署模式
		data.put("deploy_type",info + Inter.getLocText("war-deploy") );
		data.put("resource_path", currentEnv.getPath());
	
	}
	
	@Override
	protected void store(PlatFormData data) throws Exception {
		// 模版没有输入端无需存储
		
	}


}
