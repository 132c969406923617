package com.fr.bi.report.data.target.cal;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.cal.configuration.BIRankCalTargetKey;
import com.fr.bi.cube.engine.calculator.key.cal.configuration.sumary.BIAvgOfAllKey;
import com.fr.bi.cube.engine.calculator.key.cal.configuration.sumary.BIMaxOfAllKey;
import com.fr.bi.cube.engine.calculator.key.cal.configuration.sumary.BISumOfAllKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A target computed from the other targets of its widget rather than read from a table. JSON:
 * {"type": 2, "name", "cal_type": 0 formula ("expression": blocks) or 1 configuration ("cal_value":
 * 0 a figure of all values ("summary": "sum", "avg" or "max"), 3 rank ("rank_type": 0 ascending, 1
 * descending); "cal_target": the name of the target it is computed from; "start_group": the depth
 * of the groups the values are taken in)}.
 */
public abstract class BICalculateTarget extends BISumaryTarget {

	/**
	 * Target name to the key its values are kept under, for the targets of the same widget.
	 */
	protected Map targetMap = new HashMap();

	public static BISumaryTarget parseTarget(JSONObject jo, String sessionId, long userId) throws Exception {
		// Without "cal_type" the target is a formula. Only CONFIGURATION picks
		// ConfigurationTarget, and any other value gives a formula.
		int calType = jo.has("cal_type") ? jo.getInt("cal_type") : BIConstant.TARGET.CAL.FORMULA;
		BICalculateTarget target = calType == BIConstant.TARGET.CAL.CONFIGURATION ? (BICalculateTarget) new ConfigurationTarget() : new BIFormulaCalculateTarget();
		target.parseJSON(jo, userId);
		return target;
	}

	/**
	 * This replaces the map object. Keys created before the call keep the map they were given.
	 */
	public void setTargetMap(Map targetMap) {
		this.targetMap = targetMap;
	}

	/**
	 * A rank or a figure of all the values of another target.
	 */
	private static class ConfigurationTarget extends BICalculateTarget {
		private int calValue;
		private String calTarget;
		private int startGroup;
		private int rankType;

		public void parseJSON(JSONObject jo, long userId) throws Exception {
			super.parseJSON(jo, userId);
			// The defaults are sum of all, no source target, group depth 0 and ascending rank.
			calValue = jo.has("cal_value") ? jo.getInt("cal_value") : BIConstant.TARGET.CALVALUE.SUMOFALL;
			calTarget = jo.has("cal_target") ? jo.getString("cal_target") : null;
			startGroup = jo.has("start_group") ? jo.getInt("start_group") : 0;
			rankType = jo.has("rank_type") ? jo.getInt("rank_type") : BIConstant.TARGET.CALVALUE.RANKTPYE.ASC;
		}

		public BITargetKey createSumaryKey() {
			// Rank comes first. Otherwise the summary type picks avg or max, and any other type,
			// null included, falls back to sum.
			if (calValue == BIConstant.TARGET.CALVALUE.RANK) {
				// The key is given the map object held at the time of this call.
				return new BIRankCalTargetKey(getName(), calTarget, targetMap, startGroup, rankType);
			}
			if ("avg".equals(getSuamryType())) {
				return new BIAvgOfAllKey(getName(), calTarget, targetMap, startGroup);
			}
			if ("max".equals(getSuamryType())) {
				return new BIMaxOfAllKey(getName(), calTarget, targetMap, startGroup);
			}
			return new BISumOfAllKey(getName(), calTarget, targetMap, startGroup);
		}
	}
}
