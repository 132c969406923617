/*
 * Base for named targets and dimensions; parseJSON keeps the current name, null by default, when
 * the JSON has no "name".
 */
package com.fr.bi.report.data;

import com.fr.json.JSONObject;

/**
 *	指标和维度的多态实现类
 */
public abstract class BITargetAndDimension implements BINameTargetAndDimension{
	private String name;
	
	@Override
	public void parseJSON(JSONObject jo, long BDUID) throws Exception {
		if(jo.has("name")){
			this.name = jo.getString("name");
		}
	}
	
	public String getName(){
		return name;
	}
	
	protected void setName(String name){
		this.name = name;
	}
}
