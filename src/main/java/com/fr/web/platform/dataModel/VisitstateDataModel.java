/*
 * Publishes seven access-logging flags from the LogConfig, or nothing when no LogConfig exists.
 * store applies only the error-logging flag, then writes ConfigManager through the current Env.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.ConfigManager;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.LogConfig;
import com.fr.json.JSONException;

public class VisitstateDataModel extends ServerDataModel {
	
	@Override
	protected void loadData(PlatFormData data) throws JSONException {
		LogConfig log = ConfigManager.getInstance().getLogConfig();
		if(log != null) {
			
			data.put("recordExe4page", log.isRecordExe4page());
			data.put("recordExe4view", log.isRecordExe4view());
			data.put("recordExe4form", log.isRecordExe4form());
			data.put("recordExe4write", log.isRecordExe4write());
			data.put("recordExp", log.isRecordExp());
			data.put("recordPrt", log.isRecordPrt());
			data.put("recordErr", log.isRecordErr());
			
		}
		
	}

	@Override
	protected void store(PlatFormData data) throws Exception {
		// recordErr changes only when its key holds a non-null value, but the configuration is
		// written either way; a missing key makes getString throw.
		if(data.getString("recordErr")!=null) {
			ConfigManager.getInstance().getLogConfig().setRecordErr(data.getBoolean("recordErr"));
		}
		Env currentEnv = FRContext.getCurrentEnv();
		currentEnv.writeResource(ConfigManager.getInstance());
	}
	


}
