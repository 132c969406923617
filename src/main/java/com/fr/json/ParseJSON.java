/*
 * Declares filling an object's state from a JSONObject, allowing any exception.
 */
package com.fr.json;

/**
 * 从json字符串转对象
 *
 */
public interface ParseJSON {

	public void parseJSON(JSONObject jo) throws Exception;
}
