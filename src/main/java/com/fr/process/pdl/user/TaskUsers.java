/*
 * Lists the users of a manual task: fixed ids plus an optional formula. executeUserID puts the
 * fixed ids and then every id the formula yields into an insertion-ordered set, so duplicates drop
 * out and fixed ids come first. Formula results are flattened from arrays and collections, numbers
 * and numeric text are accepted, and other text is logged and skipped. XML stores the ids
 * comma-joined in one "users" attribute; JSON stores them as an array.
 */
package com.fr.process.pdl.user;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.XMLJson;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 人工任务的处理用户: 固定的用户id, 以及一个以流程变量计算出用户id的公式(如"=$processStarter").
 */
public class TaskUsers implements XMLJson {
	public static final String XML_TAG = "TaskUsers";

	/**
	 * Never null here: the constructor maps a null argument to an empty array.
	 */
	private long[] userIDs = new long[0];
	private String formula;

	public TaskUsers() {
	}

	public TaskUsers(long[] userIDs, String formula) {
		this.userIDs = userIDs == null ? new long[0] : userIDs;
		this.formula = formula;
	}

	public long[] getUserIDs() {
		return userIDs;
	}

	public String getFormula() {
		return formula;
	}

	/**
	 * 处理该任务的用户id, 去掉重复; 公式结果可以是数字, 数字文本或它们的数组.
	 *
	 * @param executor 流程执行器
	 * @return 用户id
	 * @throws Exception 公式计算错误
	 */
	public long[] executeUserID(ProcessExecutor executor) throws Exception {
		// Example: fixed ids {3,5} and a formula yielding [5,"7"] give [3,5,7], with 5 kept once
		// at its first position.
		Set ids = new LinkedHashSet();
		for (int i = 0; i < userIDs.length; i++) {
			ids.add(new Long(userIDs[i]));
		}
		if (StringUtils.isNotBlank(formula)) {
			// Formula errors propagate to the caller; no ids are returned in that case.
			addUserID(ids, FormulaUtils.executeFormula(executor, formula));
		}
		long[] result = new long[ids.size()];
		Iterator it = ids.iterator();
		for (int i = 0; it.hasNext(); i++) {
			result[i] = ((Long) it.next()).longValue();
		}
		return result;
	}

	private static void addUserID(Set ids, Object value) {
		// Recursion flattens nested arrays and collections to any depth.
		if (value instanceof FArray) {
			for (Iterator it = ((FArray) value).iterator(); it.hasNext(); ) {
				addUserID(ids, it.next());
			}
		} else if (value instanceof Collection) {
			for (Iterator it = ((Collection) value).iterator(); it.hasNext(); ) {
				addUserID(ids, it.next());
			}
		} else if (value instanceof Number) {
			// longValue truncates, so 2.9 becomes 2.
			ids.add(new Long(((Number) value).longValue()));
		} else if (value != null && StringUtils.isNotBlank(value.toString())) {
			try {
				// Text is trimmed first, so " 12 " gives 12; blank text never reaches here.
				ids.add(new Long(Long.parseLong(value.toString().trim())));
			} catch (NumberFormatException e) {
				FRContext.getLogger().error("Not a user id: " + value);
			}
		}
	}

	/**
	 * {1,2} becomes "1,2"; an empty array becomes "".
	 */
	private static String ids2String(long[] ids) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(ids[i]);
		}
		return sb.toString();
	}

	private static long[] string2IDs(String str) {
		// Blank or absent text gives an empty array; any part that is not a number, including an
		// empty one as in "1,,2", makes parseLong throw.
		if (StringUtils.isBlank(str)) {
			return new long[0];
		}
		String[] parts = str.split(",");
		long[] ids = new long[parts.length];
		for (int i = 0; i < parts.length; i++) {
			ids[i] = Long.parseLong(parts[i].trim());
		}
		return ids;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// Both fields are reset from the attributes: missing users gives an empty array and a
			// missing formula gives null.
			userIDs = string2IDs(reader.getAttrAsString("users", null));
			formula = reader.getAttrAsString("formula", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("class", getClass().getName())
				.attr("users", ids2String(userIDs)).attr("formula", formula).end();
	}

	public void parseJSON(JSONObject jo) throws JSONException {
		// JSON errors go to the caller here, unlike the transition classes, which log them.
		if (jo.has("users")) {
			JSONArray ja = jo.getJSONArray("users");
			userIDs = new long[ja.length()];
			for (int i = 0; i < userIDs.length; i++) {
				userIDs[i] = ja.getLong(i);
			}
		}
		if (jo.has("formula")) {
			formula = jo.getString("formula");
		}
	}

	public JSONObject createJSON() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("class", getClass().getName());
		JSONArray ja = new JSONArray();
		for (int i = 0; i < userIDs.length; i++) {
			ja.put(userIDs[i]);
		}
		jo.put("users", ja);
		// The formula key is written only when a formula is set.
		if (formula != null) {
			jo.put("formula", formula);
		}
		return jo;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof TaskUsers)) {
			return false;
		}
		TaskUsers u = (TaskUsers) obj;
		return java.util.Arrays.equals(userIDs, u.userIDs) && ComparatorUtils.equals(formula, u.formula);
	}

	public int hashCode() {
		// Hashes the ids only; equals compares both ids and formula, so the two agree.
		return java.util.Arrays.hashCode(userIDs);
	}
}
