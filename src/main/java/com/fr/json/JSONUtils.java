/*
 * Maps special JSON values back to Java objects. A JSONObject with a Long __time__ becomes a Date,
 * and one with a String attach_id is looked up reflectively through
 * AttachmentSource.getAttachment. JSONObject.NULL becomes Primitive.NULL, and anything else is
 * returned unchanged.
 */
package com.fr.json;

import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;

import java.util.Date;

public class JSONUtils {
	/**
	 * 解头Object
	 * 
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	public static Object objectDecode(Object value) throws JSONException {
		Object obj = value;
		if (value instanceof JSONObject) {
			JSONObject jo = (JSONObject) value;
			// __time__ takes precedence over attach_id; a time that is not a Long leaves the
			// object as it is.
			if (jo.has("__time__")) {
				Object time = jo.get("__time__");
				if (time instanceof Long) {
					obj = new Date((Long) time);
				}
			} else if (jo.has("attach_id")) {
				Object attach_id = jo.get("attach_id");
				if (attach_id instanceof String) {
					obj = StableUtils.invokeMethod(
							"com.fr.cache.AttachmentSource",
							"getAttachment",
							new Class[] { String.class },
							new Object[] {attach_id });
				}
			}
		} else if (JSONObject.NULL.equals(value)) {
			obj = Primitive.NULL;
		}
		return obj;
	}
}
