/*
 * Holds the summary type and chart style shared by all summary targets. Its static factory builds
 * the concrete target from the JSON type code and parses it. Subclasses call this parseJSON first,
 * through super, before reading their own fields.
 */
package com.fr.bi.report.data.target;

import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.BIStyleTarget;
import com.fr.bi.report.data.target.cal.BICalculateTarget;
import com.fr.json.JSONObject;

import java.util.Map;

public abstract class BISumaryTarget extends BIStyleTarget implements BIKeyTarget{

	/**
	 * Null when the summary key is absent. Subclasses then treat the target as a sum.
	 */
	private String sumaryType;
	/**
	 * Stays 0 when style_of_chart is absent.
	 */
	private int chartType;
	
	@Override
	public void parseJSON(JSONObject jo, long userId) throws Exception {
		super.parseJSON(jo, userId);
        if (jo.has("summary")) {
            sumaryType=jo.getString("summary");
        }
        if (jo.has("style_of_chart")) {
        	chartType=jo.getInt("style_of_chart");
        }
	}

    public String getSuamryType(){
        return sumaryType;
    }
    
    public int getChartType() {
		return chartType;
	}
    
    public static BISumaryTarget parseTarget(JSONObject jo, String sessionId, long userId) throws Exception {
		int type = jo.getInt("type");
		switch (type) {
		case BIConstant.TARGET.NUMBER:
			BINumberTarget dtarget = new BINumberTarget();
			dtarget.parseJSON(jo, userId);
			return dtarget;
		case BIConstant.TARGET.TIMEDELTRA:
			BITimeDeltraTarget tdt=new BITimeDeltraTarget();
			tdt.parseJSON(jo, userId);		
			return tdt;
		case BIConstant.TARGET.CALCULATOR:
			// Only the calculator branch uses sessionId, handing the whole parse to the calculator
			// class.
			return BICalculateTarget.parseTarget(jo, sessionId, userId);
		case BIConstant.TARGET.COUNTER:
			BICounterTarget ct=new BICounterTarget();
			ct.parseJSON(jo, userId);		
			return ct;
		}
		// An unrecognized type code yields null rather than an exception.
		return null;
	}
    
    public void setTargetMap(Map targetMap) {
    }
}
