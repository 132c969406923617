package com.fr.json;

/**
 * An object that writes its own JSON text: JSONObject and JSONArray put the text returned here
 * as it is, without quoting it (a function, for example).
 */
public interface JSONString {

	/**
	 * The text is put in unquoted and unchecked, so it alone decides whether the output parses.
	 */
	public String toJSONString();
}
