package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helpers of the general part: loading classes by name and reading a map out of a JSON text.
 */
public class GeneralUtils {

	private GeneralUtils() {
	}

	/**
	 * The class of a name, looked for first by the class loader of the current thread (the web
	 * application's) and then by the loader of this class.
	 */
	public static Class classForName(String className) throws ClassNotFoundException {
		if (className == null) {
			throw new ClassNotFoundException("null");
		}
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader != null) {
			try {
				// true initialises the class, running its static code.
				return Class.forName(className, true, loader);
			} catch (ClassNotFoundException e) {
				// looked for again below
			}
		}
		// Uses the loader of this class. An error other than ClassNotFoundException from the first
		// try is not caught and never reaches here.
		return Class.forName(className);
	}

	/**
	 * The names and values of a JSON object text as a map; an empty map for a blank text.
	 */
	public static Map jsonString2Map(String jsonString) throws JSONException {
		// A HashMap, so the order of the JSON keys is lost; nested objects and arrays stay JSON
		// values.
		Map map = new HashMap();
		if (StringUtils.isBlank(jsonString)) {
			return map;
		}
		JSONObject jo = new JSONObject(jsonString);
		for (Iterator it = jo.keys(); it.hasNext(); ) {
			String key = (String) it.next();
			map.put(key, jo.get(key));
		}
		return map;
	}
}
