package com.fr.bi.report.data.target.cal;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.cal.BIFormulaCalculatorTargetKey;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.ParseJSON;

import java.io.Serializable;

/**
 * A target computed by a formula over the other targets: "expression" is a list of blocks, each a
 * target name or a piece of the formula text.
 */
public class BIFormulaCalculateTarget extends BICalculateTarget {

	private Block[] expression = new Block[0];

	public void parseJSON(JSONObject jo, long userId) throws Exception {
		super.parseJSON(jo, userId);
		if (jo.has("expression")) {
			JSONArray ja = jo.getJSONArray("expression");
			// Without "expression" the blocks stay as they were, which is empty on a fresh target.
			expression = new Block[ja.length()];
			for (int i = 0; i < expression.length; i++) {
				expression[i] = new Block();
				expression[i].parseJSON(ja.getJSONObject(i));
			}
		}
	}

	public BITargetKey createSumaryKey() {
		// The key gets this block array itself and the target map shared by the widget's targets.
		return new BIFormulaCalculatorTargetKey(expression, getName(), targetMap);
	}

	/**
	 * One block of a formula: {"value": text, "is_target": whether the text names a target}.
	 */
	public static class Block implements ParseJSON, Serializable {

		private static final long serialVersionUID = 4395287716529401175L;
		private String value;
		private boolean target;

		public Block() {
		}

		public Block(String value, boolean target) {
			this.value = value;
			this.target = target;
		}

		public String getValue() {
			return value;
		}

		public boolean isTarget() {
			return target;
		}

		public void parseJSON(JSONObject jo) throws Exception {
			// A missing "value" gives null. "is_target" defaults to false, so a block is formula
			// text unless it is marked as a target.
			value = jo.has("value") ? jo.getString("value") : null;
			target = jo.has("is_target") && jo.getBoolean("is_target");
		}

		public JSONObject createJSON() throws JSONException {
			JSONObject jo = new JSONObject();
			jo.put("value", value);
			jo.put("is_target", target);
			return jo;
		}

		public int hashCode() {
			return (value == null ? 0 : value.hashCode()) * 31 + (target ? 1 : 0);
		}

		public boolean equals(Object obj) {
			// Both fields count, here and in hashCode, so the same text as a target and as plain
			// text are unequal.
			return obj instanceof Block && target == ((Block) obj).target && ComparatorUtils.equals(value, ((Block) obj).value);
		}
	}
}
