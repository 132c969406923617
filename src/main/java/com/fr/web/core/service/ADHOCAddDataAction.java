/*
 * Creates or updates a named ADHOC data set from the JSON in the namedata parameter. The JSON must
 * carry a non-empty text, the new name, and a non-empty oldName. oldName selects an existing data
 * set to update; otherwise a new one is built from the type field. Replies are plain strings:
 * false for a missing name, datasource name repeated for a rename clash, and success otherwise.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.data.impl.ADHOCNamedTableData;
import com.fr.data.impl.ADHOCSQLTableData;
import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCAddDataAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "add_ac_data";
	}

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
	            throws Exception {
		String nameData = WebUtils.getHTTPRequestParameter(req, "namedata");
        JSONObject jo = new JSONObject(nameData);
        String newName = null;
        String oldName = null;
        if(jo.get("text") != null){
            newName = jo.getString("text");
        }
		// Both names are required even for a new data set; then oldName is simply a name with no
		// entry yet.
		if(StringUtils.isEmpty(newName)){//如果名字为空
			WebUtils.printAsString(res, "false");
			return;
		}
        if(jo.has("oldName")){
        	oldName = jo.getString("oldName");
        }
		
		if(StringUtils.isEmpty(oldName)){
			WebUtils.printAsString(res, "false");
			return;
		}	
		
        ADHOCTableData ac = DatasourceManager.getInstance()
                    .getADHOC(oldName);
        
        // Without a type field nothing is stored or written, yet the reply is still success.
        if(jo.get("type") != null){
        	DatasourceManager dm = DatasourceManager.getInstance();
        	if(ac == null){//新添数据集
	            // The type code picks the concrete class, either the SQL variant or the
	            // named-table variant.
	            if(jo.getInt("type") == ADHOCSQLTableData.TYPE) {
	                ac = new ADHOCSQLTableData();
	            }else if(jo.getInt("type") == ADHOCNamedTableData.TYPE) {
	                ac = new ADHOCNamedTableData();
	            }
        	}else{//修改数据集
        		//如果名字更改了,验证新名字是否已存在
        		if(!newName.equals(oldName) && dm.getADHOC(newName) != null){
    				WebUtils.printAsString(res, "datasource name repeated");
    				return;
        		}
                // The old entry is removed before the new one is put, so a rename leaves only the
                // new name, and parseJSON then updates the existing object.
                dm.removeADHOC(oldName);
        	}
            ac.parseJSON(jo);
            dm.putADHOC(newName, ac);
            // The whole manager is persisted after each change.
            FRContext.getCurrentEnv().writeResource(dm);
        }
        WebUtils.printAsString(res, "success");
    }
}
